package org.dordabex.framework.dataManagement;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Repository access for objects, their components and previews, by ObjectID with a document index,
 * component ID or paging.
 */
public interface RepoExtractManager extends FrameworkComponent
{
    public RepoExtractResult getComponent (ObjectID objectID, int docindex, String iid)
    throws FrameworkException;

    public RepoExtractResult getComponent (ObjectID objectID, String iid)
    throws FrameworkException;

    public RepoExtractResult getComponents (ObjectID objectID, int docindex)
    throws FrameworkException;

    /**
     * Paged variant: pageIndex and pageSize select a slice of an object's components.
     */
    public RepoExtractResult getComponents
            (ObjectID objectID, int pageIndex, int pageSize)
    throws FrameworkException;

    public RepoExtractResult getObject (ObjectID objectID, int docindex)
    throws FrameworkException;

    public RepoExtractResult getObject (ObjectID objectID, int docindex, int startoff)
    throws FrameworkException;

    public RepoExtractResult getObjects (ObjectID[] objectIDs, int docindex)
    throws FrameworkException;

    public RepoExtractResult getObjectPreview (ObjectID objectID, String chunkID)
    throws FrameworkException;

    public RepoExtractResult getObjectPreview
    (ObjectID objectID, int docindex, String chunkID)
    throws FrameworkException;
}
