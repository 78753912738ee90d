/*
 * Validates each component file of a package by having Jhove parse it, and stops at the first
 * component Jhove cannot identify. initialize must run first, because validate uses the framework
 * for logging and to build the Jhove instance. On success, or when the package is flagged to skip
 * validation, the package is returned wrapped in an AIPValidatorResult. Every failure becomes a
 * FrameworkException with code 210 naming the current component's URL.
 */
package org.dordabex.framework.ingest;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Iterator;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Jhove;

/**
 * This object uses Jhove to perform component validation
 */

public class AIPValidator_Component
    implements AIPValidator
{

    private Framework m_framework;
    /**
     * Holds the URL of the component being checked so the catch blocks can name it; it keeps its
     * value between calls.
     */
    private String url;

    public void initialize(Framework fw)
    {	
        m_framework = fw;
    }

    public AIPValidatorResult validate(AIPackage aip)
        throws FrameworkException
    {

		try {
            // When the skip flag is set, no Jhove instance is created and no component is read.
            if (aip.getObjectFileDontValidate()) {
                m_framework.getLogger().logMessage("AIPValidator_Component: Skipping component validation.", 10);
                return new AIPValidatorResult(aip);
            }

			//define Jhove here to catch errors
			Jhove jhove = new Jhove(m_framework);

			//Obtain components
			Hashtable components = aip.getComponents();
			Iterator iterator = components.values().iterator();
	    	// Passed to every ParseObject call and stays false throughout this method.
	    	boolean shortCheck = false;
		 	while (iterator.hasNext ()) {
				IPComponent ipcomponent = (IPComponent)iterator.next();
				// URI.toURL fails for a URI that is not absolute or has no URL handler; that
				// failure lands in the generic catch below.
				url = ipcomponent.getURI().toURL().toString();
				// A false return means the component was not identified. The exception is thrown
				// at once, so later components are not checked.
				if (!jhove.ParseObject(ipcomponent, shortCheck)) {
					m_framework.getLogger().logError("AIPValidator_Component: Could not identify object: " + 
					url, 3);
					throw new FrameworkException(210, "AIPValidator_Component: Could not identify object: " +
					url);
				} else {
					m_framework.getLogger().logMessage("AIPValidator_Component: Success in identifing object: " + 
					url, 10);
				}
			}

            return new AIPValidatorResult(aip);

		} catch (org.dordabex.framework.utility.FrameworkException fe) {
			// Caught first so the identification failure above keeps its own message instead of
			// being rewrapped by the generic branch.
			throw fe;
		} catch (java.io.FileNotFoundException e) {
            // Reached only when Jhove or the URL conversion throws FileNotFoundException; the
            // missing file gets its own message.
            m_framework.getLogger().logError("AIPValidator_Component: Could not find component: " + 
         		url, 3);
			throw new FrameworkException(210, "AIPValidator_Component: Could not find component: " +
            url);
		} catch (Exception e) {
            m_framework.getLogger().logError("AIPValidator_Component: Could not validate object component: " + 
				url, 3);
			throw new FrameworkException(210, "AIPValidator_Component: Could not validate object component: " +
            url);
		}
	}
	
	public String getValidatorName()
	{
		return "AIPValidator_Component";
	}
}
