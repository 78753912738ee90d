package org.dordabex.framework.profile;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.w3c.dom.Document;

/**
 * A DataLayer (Profile) is a package tailored to a specific kind of Object.  It is interpreted by the Framework to
 * mean that there is a class and XML description of the Object. It can also be interpreted as having methods
 * to handle ingestion, access and administration, if any.  In all its forms, it describes
 * what Objects look like, that is, their XML structure. Here it is mostly used to discuss the XML
 * schemas and stylesheets that can be used to ensure that an XML document is valid and
 * that stylesheets will work on it.
 *
 * This is an abstract class. Inherit from it to create the desired Data Layer (Profile).
 *
 *
 */
public abstract class Profile
{

  /**
   * Framework object is passed to the profile and contains everything the profile needs.
   */
  protected Framework m_framework;

  /**
   * Stores the Framework for use by the profile.
   */
  public void initialize(Framework fw)
  {
	// Subclasses that override initialize must call this, or m_framework stays null and any
	// logging through it fails.
	m_framework = fw;
  }

  /**
   * Placeholder that ignores its argument and always returns the fixed text "To be written", never
   * a real stylesheet name or path.
   */
  public static String getStylesheet(String profile) throws FrameworkException
  {
    String stylesheet = new String("To be written");
    return stylesheet;
  }

  /**
   * Meant to apply a stylesheet to a DOM document; not yet implemented
   * and always returns null.
   */
  public static Document applyStylesheet(Document dom, String stylesheet) throws FrameworkException
  {
    // No transformation happens yet; callers always get null back and must cope with that.
    Document outputDOM = null;

    return outputDOM;
  }
}
