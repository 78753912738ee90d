/*
 * Abstract base for ingest handlers; initialize must run first because every method reads the
 * framework reference it stores. Parse turns a submission into an archival package through the
 * parser registered for its metadata format. Validate then runs the core envelope check and every
 * validator registered for the package's profile, unless the leniency option turns validation off.
 * Subclasses implement handle and Ingest and can use authenticateUser, componentCheck and
 * removeTempFiles as helpers. Failures are logged; FrameworkException is rethrown as is, while
 * other exceptions are wrapped with code 1100, or 210 in componentCheck.
 */
package org.dordabex.framework.ingest;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.dordabex.framework.dataManagement.FileManager;
import org.dordabex.framework.dataManagement.RepoExtractManager;
import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.dataModel.SIPParseResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.OptionUtil;
import org.dordabex.framework.utility.StringUtil;

public abstract class IngestHandler implements FrameworkComponent {


	protected Framework     m_framework;
    /**
     * Stays null if the framework throws while supplying it, and removeTempFiles then fails with
     * code 1100 as soon as a package has a local file to release.
     */
    protected FileManager   m_fileManager;

	public IngestHandler(){
	}

    public void initialize(Framework fw) 
    {
        m_framework = fw;
        // The failure is swallowed so that a handler without a file manager can still be
        // initialized.
        try {
            m_fileManager = fw.getFileManager();  
        } catch (Exception e) {}
    }
    

	public AIPackage Parse( SIPackage sip )
    	throws FrameworkException
	{
		try
		{
			String metadataFormat = sip.getMetadataFormat();

			SIPParser parser = m_framework.getSIPParser(metadataFormat);
            m_framework.getLogger().logMessage("IngestHandler: Obtained registered SIPParser. Format: " + metadataFormat + " Object: " + parser, 10);
            
            // The parser is initialized on every call, right before parse, with the same framework
            // this handler holds.
            parser.initialize(m_framework);
            SIPParseResult pr = parser.parse(sip);
			AIPackage aip = pr.getAIP();

            return aip;
		}
        catch ( FrameworkException fe )
        {
            m_framework.getLogger().logError("IngestHandler: Failed to parse SIP object: "
                        + sip.getObjectID(), 0);
            throw fe;
        }
		catch (Exception e)
	    {
           m_framework.getLogger().logError("IngestHandler: Failed to parse SIP object: "
                        + sip.getObjectID() , 0);    
			throw new FrameworkException(1100, e.getMessage());
		}
	}


	/**
	 * Returns either the validated package or, when validation is switched off, the input package
	 * untouched.
	 */
	public AIPackage Validate( AIPackage aip )
	    throws FrameworkException
	{
		try
		{
            // OptionUtil allows configurable levels of validation
            
           // get the property string to use for leniency value
                        String leniencyOption = "validation.leniency.general";
            // now give the util the string and see if it's enabled       
            boolean overallValid = OptionUtil.testOptionThreshold( leniencyOption , "validation.threshold.core.off", m_framework, null );
            // and use that value to run validation or not ...
            if (overallValid == true)
            {
                // The core envelope check runs before any profile validator and throws on failure,
                // so no profile validator runs after a failed envelope.
                AIPValidatorCore core = new AIPValidatorCore();
                core.initialize(m_framework);
                core.validateEnvelope(aip);

    			String profile = aip.getProfile();

    			AIPValidator[] validator = m_framework.getAIPValidators(profile);
                m_framework.getLogger().logMessage("IngestHandler: Obtained resistered AIP Profile for profile: " + profile + ".  Object: " + validator, 10);

    		    AIPValidatorResult r = new AIPValidatorResult(aip);
    		    for ( int i=0; i<validator.length; i++)
    		    {
                    m_framework.getLogger().logMessage("IngestHandler: validate using: " + validator[i].getValidatorName(), 10);
    		        // Each validator receives the original package rather than the previous
    		        // result's, and r is overwritten each pass, so only the last validator's
    		        // result is returned. With no validators, r still wraps the input package.
    		        r = validator[i].validate(aip);
    		    }

                m_framework.getLogger().logMessage("IngestHandler: AIP validated: " + r.getAIP(),  10);
    			return r.getAIP();
            } else {
                m_framework.getLogger().logMessage("IngestHandler: core validation omitted", 5);
                return aip;
            }
		}
        catch ( FrameworkException fe )
        {
            m_framework.getLogger().logError("IngestHandler: Failed to validate AIP object: "
                        + aip.getObjectID(), 0);
            throw fe; 
        }
		catch (Exception e)
	    {
           m_framework.getLogger().logError("IngestHandler: Failed to validate AIP object: "
                        + aip.getObjectID() , 0);    
			throw new FrameworkException(1100, e.getMessage());
		}
	}


	/**
	 * Returns true only when checkUser accepts the credentials and the submitter's role in the
	 * access group matches, ignoring case, one of the comma-separated names in
	 * IngestHandler.validGroupRoles. For example, the property "owner,editor" with role "Editor"
	 * gives true. Because the list is split on bare commas, "owner, editor" yields " editor",
	 * which does not match "editor".
	 */
	protected boolean authenticateUser( SIPackage sip )
        throws FrameworkException
	{
		try
		{
			org.dordabex.framework.security.SecurityManager sec = m_framework.getSecurityManager();

			boolean valid = sec.checkUser( sip.getSubmitterID(), sip.getAuthCode() );

			//Check that the user has a valid role for the groupID.
			boolean validRole = false;
			String role = sec.getGroupRole(sip.getSubmitterID(), sip.getAccessGroupID());

			String validRoleS = m_framework.getProperty("IngestHandler.validGroupRoles");
			String[] validRoles = validRoleS.split(",");
			for(int i=0; i<validRoles.length; i++) {
			   // After the first match, later entries are not compared, so the flag never goes
			   // back to false.
			   if(!validRole) validRole = role.equalsIgnoreCase(validRoles[i]);
			}
			return (valid&&validRole);
		}
        catch ( FrameworkException fe )
        {
            m_framework.getLogger().logError("IngestHandler: Error in attempting to authenticate user: "
                        + sip.getSubmitterID(), 0);
            throw fe;     
        }
		catch (Exception e)
	    {
			m_framework.getLogger().logError("IngestHandler: Error in attempting to authenticate user: "
                        + sip.getSubmitterID(), 0);  
			throw new FrameworkException(1100, e.getMessage());
		}
	}

	/**
	 * Compares the package's components with the stored object's components. The counts must be
	 * equal, and every new component's URI and name must appear among the stored ones. Returns
	 * false on the first mismatch, logging its cause.
	 */
	protected boolean componentCheck(AIPackage aip) throws FrameworkException
	{
		try {
		    Logger logger = m_framework.getLogger();
		    RepoExtractManager engine = m_framework.getRepoExtractManager();

		    ObjectID oid;
		    // The package's own object ID is preferred; otherwise it is looked up from the access
		    // group and alternate ID, and the check fails when that lookup finds nothing.
		    if(aip.getObjectID() != null) {
            	oid = aip.getObjectID();
    	    } else {
    	        //get oid from repoMan
                RepoManager repoMan = m_framework.getRepoManager();
        	    oid = repoMan.getObjectID(aip.getAccessGroupID(), aip.getAltObjectID());
        	    if(oid == null) {
        	       logger.logError("componentCheck: Could not determine objectID from altObjectID and accessGroupID.", 0);
        	       return false;
        	    }
    	    }

    	    RepoExtractResult res = engine.getComponents(oid, 2);
    	    Vector oldComps = res.getDip().getComponents();

    	    //Load old components into hashtables for uri/name lookup
    	    Hashtable oldUri = new Hashtable();
    	    // Both hashtables serve as sets; only key presence is tested, and the stored value is
    	    // never read.
    	    Hashtable oldNames = new Hashtable();
    	    for(int i=0; i<oldComps.size(); i++) {
    	        IPComponent ipc = (IPComponent) oldComps.elementAt(i);
                oldUri.put(ipc.getURI().toURL().toString(), "1");
                oldNames.put(ipc.getName(), "1");
    	    }

    	    // the Hashtable's enumeration also implements Iterator
    	    Iterator newComps = (Iterator) aip.getComponents().elements();

			// The count check runs before any per-component lookup, so a differing count fails
			// without naming a component.
			if(oldComps.size() != aip.getComponents().size()) {
			    logger.logError("componentCheck: Quantity of new components not consistent with old.", 0);
			    return false;
			}

			String newUri, newName, newExt;
	    	while(newComps.hasNext()) {
	            IPComponent ipc = (IPComponent)newComps.next();
	            newUri = ipc.getURI().toURL().toString();
	            newName = ipc.getName();
	            newExt  = ipc.getExtension();

                // For example, name "page1" with extension "jpg" or ".jpg" becomes "page1.jpg".
                // Stored names are used as is, so they must already include the extension to
                // match.
                if(StringUtil.isNotEmpty(newExt)) {
                if(newExt.startsWith(".")) {
                    newName = newName+newExt;
                } else {
                    newName = newName + "." +newExt;
                }
                }

	            if( (oldUri.get(newUri)) == null ) {
	                logger.logError("componentCheck: Failed to find URI: "+newUri, 0);
	                return false;
	            }
	            if( (oldNames.get(newName)) == null ) {
	                logger.logError("componentCheck: Failed to find component name: "+newName, 0);
	                return false;
	            }
	        }
	        logger.logMessage("ReplaceMetadata:componentCheck: All components are consistent: "+oid.toString(), 0);
	        return true;
		} catch (Exception e) {
		    m_framework.getLogger().logError("componentCheck: Failed component consistency check: " + e.getMessage(), 0);
		    // Every exception, including a FrameworkException from the lookups above, is rethrown
		    // with code 210.
		    throw new FrameworkException(210, "componentCheck: Failed component consistency check: " + e.getMessage());
		}
	}

    // Remove any left-over temporary file
    protected void removeTempFiles(AIPackage aip)
        throws FrameworkException
    {
        try {
            Vector componentLocalFile = aip.getComponentLocalFile();
            for (Enumeration e = componentLocalFile.elements(); e.hasMoreElements();) {
                File localFile = (File) e.nextElement();
                // Each local file recorded for the package is handed back to the file manager; the
                // first failure stops the loop and is rethrown with code 1100.
                m_fileManager.releaseTempFile(localFile);
            }
        } catch (Exception e) {
            m_framework.getLogger().logError("IngestHandler.removeTempFiles(): Error in attempting to remove temp file: ", 0);  
            throw new FrameworkException(1100, e.getMessage());
        }
    }
    
    
	/**
	 * Subclasses decide what happens to an already validated package; the validating handler calls
	 * validateObject instead of storing anything.
	 */
	public abstract IngestResult Ingest(AIPackage aip)
        throws FrameworkException;


	/**
	 * Entry point for a submitted package; implementations are expected to authenticate, parse and
	 * validate before calling Ingest.
	 */
	public abstract IngestResult handle(SIPackage sip)
		throws FrameworkException;
}
