/*
 * Declares the ingest operations offered for an archival package: creating an object, adding,
 * replacing or removing a version, replacing its metadata and validating it. Each operation takes
 * the whole package and returns an IngestResult or throws FrameworkException.
 */
package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IngestResult;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

 public interface AIPIngestor extends FrameworkComponent
{
	public IngestResult createObject(AIPackage aiPackage)
		throws FrameworkException;
	
    public IngestResult addVersion(AIPackage aip)
        throws FrameworkException;
	
    public IngestResult replaceVersion(AIPackage aip)
        throws FrameworkException;
           
    public IngestResult replaceMetadata(AIPackage aip)
        throws FrameworkException;
            
    public IngestResult removeVersion(AIPackage aip)
        throws FrameworkException;
    
    public IngestResult validateObject(AIPackage aip)
        throws FrameworkException;
    
}
