package org.dordabex.framework.dataManagement;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.w3c.dom.Document;

/**
* This manager provides style sheets from a remote profile xml documents.
*/

public class StyleSheetManager_METS_PROFILE implements StyleSheetManager
{
    private Framework m_framework;
    private String m_profileBaseURL;
    private Hashtable m_styleSheets = new Hashtable(20); // caches style sheets


    /**
     * This method is used to initialize the component.
     *
     */
    public void initialize(Framework fw )
    {
        m_framework = fw;
        // Joined directly to the lowercased profile name. For example, profile "Foo" reads
        // "<base>foo.profile.xml", so the base must end with its own separator.
        m_profileBaseURL = fw.getProperty("styleSheetManager_METS_PROFILE.profileBaseURL");
    }


    /**
     * This method is used to get a style sheet by its profileName
     *
     * @param profileName is the name of the profile listing the style sheet
     * @return an instance of the style sheet (a Template object)
     * @exception FrameworkException thrown if the profile or style sheet is missing or invalid
     */
    public synchronized Templates getStyleSheet(String profileName, String styleSheetGroup)
    throws FrameworkException
    {
        try
        {
          // get the name we will use for this file
          String cacheKey = profileName.toLowerCase() + "." + styleSheetGroup;

          // see if we already have it in cache
          Templates stylesheet = (Templates) m_styleSheets.get(cacheKey);
          if (stylesheet != null)
          {
            return stylesheet;
          }//if

          // open the profile and get the style sheet URL from it
          URL profileURL = new URL(m_profileBaseURL+profileName.toLowerCase()+".profile.xml");
          InputStream profileStream = profileURL.openStream();
          Document profileDoc = DOMParser.doParse(profileStream);
          // Selects the URI of each tool with a descendant ID attribute equal to styleSheetGroup.
          // The group is placed inside single quotes, so it must not contain one.
          String[] tools = DOMParser.findValues(profileDoc.getDocumentElement(),"tool/URI[..//@ID='"+styleSheetGroup+"']");
          if (tools.length < 1)
          {
            m_framework.getLogger().logMessage("StyleSheetManager_METS_PROFILE: No style sheet for profile: "+profileName+" Type: "+styleSheetGroup,10);
            // A missing entry returns null instead of throwing, and nothing is cached. The profile
            // is therefore fetched and parsed again on every such call, and callers must handle
            // null.
            return null;
          }
          // When several tools match, only the first URI is used.
          String name = tools[0];
          m_framework.getLogger().logMessage("StyleSheetManager_METS_PROFILE: Caching style sheet for profile: "+profileName+" Type: "+styleSheetGroup+ " URL: "+name,10);

          // now load the style sheet
          StreamSource source = new StreamSource(name);
          // The system id lets relative includes and imports in the style sheet resolve against
          // its own URL.
          source.setSystemId(name);
          TransformerFactory factory = TransformerFactory.newInstance();
          stylesheet = factory.newTemplates(source);
          m_styleSheets.put(cacheKey,stylesheet);
          return stylesheet;
        }//try

        catch (Exception e)
        {
          String message = "Failed to get a style sheet for profile: "+profileName+" Type: "+styleSheetGroup+" Exception: "+e;
          m_framework.getLogger().logError("StyleSheetManager_METS_PROFILE: "+message, 0);
          throw new FrameworkException(1100,message);
        }
    }


}
