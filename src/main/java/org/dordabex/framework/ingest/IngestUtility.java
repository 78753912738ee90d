/*
 * Converts a RepoManResult into an IngestResult, carrying over its object ID, alternate object ID
 * and version ID.
 */
package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.dataModel.RepoManResult;

public class IngestUtility
{
    public static IngestResult RepoResult2IngestResult(RepoManResult repoManResult)
    {
        IngestResult ir=new IngestResult(repoManResult.getObjectID());
        ir.setAltObjectID(repoManResult.getAltObjectID());
        ir.setVersionID(repoManResult.getVersionID());
        return ir;
    }
}
