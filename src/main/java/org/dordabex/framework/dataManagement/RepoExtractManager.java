package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Repository access for objects, their components and previews, by ObjectID with a DIP type,
 * version, component ID or preview ID.
 */
public interface RepoExtractManager extends FrameworkComponent
{
    public RepoExtractResult getComponent (ObjectID objectID, int versionid, String componentID)
    throws FrameworkException;

    public RepoExtractResult getComponent (ObjectID objectID, String componentID)
    throws FrameworkException;

    public RepoExtractResult getComponents (ObjectID objectID, int dipType)
    throws FrameworkException;

    /**
     * Of a given version: versionid selects the version whose components are returned.
     */
    public RepoExtractResult getComponents
            (ObjectID objectID, int dipType, int versionid)
    throws FrameworkException;

    public RepoExtractResult getObject (ObjectID objectID, int dipType)
    throws FrameworkException;

    public RepoExtractResult getObject (ObjectID objectID, int dipType, int versionid)
    throws FrameworkException;

    public RepoExtractResult getObjects (ObjectID[] objectIDs, int dipType)
    throws FrameworkException;

    public RepoExtractResult getObjectPreview (ObjectID objectID, String objectPreviewID)
    throws FrameworkException;

    public RepoExtractResult getObjectPreview
    (ObjectID objectID, int versionid, String objectPreviewID)
    throws FrameworkException;
}
