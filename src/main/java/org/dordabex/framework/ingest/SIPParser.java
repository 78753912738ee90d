package org.dordabex.framework.ingest;

import org.dordabex.framework.dataManagement.IDManager_ARK;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.SIPParseResult;
import org.dordabex.framework.dataModel.SIPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;

public abstract class SIPParser implements FrameworkComponent
{
  // Nothing to initialize.

  public void initialize(Framework fw) {
  }

  // Parse the request package and return the sip parse result.

  public abstract SIPParseResult parse(SIPackage sipRequest) throws FrameworkException;

  // Create the standard parts of an AIPackage that all services share.

  public static AIPackage createAIP(SIPackage sipRequest, Framework fw)
      throws FrameworkException
  {
    Logger logger = fw.getLogger();
    // The package is always built with a null document; filling it in is left to the caller.
    Document AIPDocument = null;
    AIPackage aiPackage = new AIPackage(sipRequest.getService(), 
                                        sipRequest.getAgreementID(), 
                                        sipRequest.getCollectionID(),
                                        sipRequest.getAccessGroupID(),
                                        AIPDocument);
    aiPackage.setSubmitterID(sipRequest.getSubmitterID());

    // Object ID is optional, but a real ID if we can find it.  
    // Do a little clean up first.

    ObjectID objectID = sipRequest.getObjectID();
    String altObjectID = sipRequest.getAltObjectID();
    // An empty or null altObjectID becomes "", so the checks below never see null.
    if( StringUtil.isEmpty(altObjectID) ) {
      altObjectID = "";
    }
    // The cast assumes the framework's ID manager is an IDManager_ARK; any other kind throws
    // ClassCastException.
    IDManager_ARK idm = (IDManager_ARK) fw.getIDManager();

    // If we actually have a parsed objectID then use it.

    if( objectID == null ) {

      // So there's no objectID.  Is there an altObjectID that looks like an objectID?

      if( StringUtil.isNotEmpty(altObjectID) ) {
        // The alt ID is recorded first, so it is kept whenever it fails either ARK check.
        aiPackage.setAltObjectID(altObjectID);
        // isID is checked before isValidID, so a value with no ARK signature never reaches format
        // validation and is logged under its own message.
        if( !idm.isID(altObjectID) ) {

          // Doesn't look like an object id at all so don't use it.

          logger.logMessage("SIPParser: altObjectID does not have ARK signature: " + altObjectID,10);

        } else if( !idm.isValidID(altObjectID) ) {

          // Looks like an object id but not a valid ARK so don't use it.

          logger.logMessage("SIPParser: altObjectID does not have valid ARK format: " + altObjectID,10);

        } else {

          // Looks like a valid objectID so use it.

          aiPackage.setObjectID(new ObjectID(altObjectID));
          // Once the alt ID is promoted to the object ID it is cleared, so the same value is never
          // kept as both.
          aiPackage.setAltObjectID("");
        }
      }
    } else {

      // We have a good parsed objectID so use it.

      aiPackage.setObjectID(objectID);
      if( StringUtil.isNotEmpty(altObjectID) ) {
        aiPackage.setAltObjectID(altObjectID);
      }
    }

    return (aiPackage);
  }
}
