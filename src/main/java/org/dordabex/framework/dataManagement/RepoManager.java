package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoManResult;
import org.dordabex.framework.utility.FrameworkComponent;

/**
 * This interface is implemented by components that can submit a storeRequest
 * into an Archive Repository Engine
 *
 */

public interface RepoManager extends FrameworkComponent {
    /**
     *  Add an object to an Archive Repository
     */
    public RepoManResult addObject(AIPackage repoReq) throws Exception;

    /**
     *  Add a new version to an existing object in an Archive Repository
     */
    public RepoManResult addVersion(AIPackage repoReq) throws Exception;

    /**
     * Similar to add head request but only does a skeletal verification
     * since there is no content
     */
    public RepoManResult verifyVersion(AIPackage repoReq) throws Exception;

    /**
     *  remove the highest version
     */
    public RepoManResult removeVersion(AIPackage repoReq) throws Exception;

    /**
     *  replace the content of a metadata chunk
     */
    public RepoManResult replaceMetadata(AIPackage repoReq) throws Exception;


    /**
     *  replace the Dublin Core Chunk
     */
    public RepoManResult replaceDublinCore(AIPackage repoReq) throws Exception;

    /**
     *  add image derivatives
     */
    public RepoManResult addImageDerivatives(AIPackage repoReq) throws Exception;

    /**
     *  remove an object.
     */
    public RepoManResult removeObject(AIPackage repoReq) throws Exception;

    /**
     * get the object id for an access group and alternate object identifier
     */
    public ObjectID getObjectID(String accessGroupID,String altObjectID) throws Exception;

    /**
     * get the highest version number for an objectID
     */
    public int getCurrentVersionID(ObjectID objectID) throws Exception;


    /**
     * checks to see if the object exists
     */
    public boolean objectExists(ObjectID objectID) throws Exception;



}
