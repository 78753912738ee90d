/*
 * Contract for one validation step over an archival package: validate returns a result or throws
 * FrameworkException, and getValidatorName labels the step.
 */
package org.dordabex.framework.ingest;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

public interface AIPValidator
    extends FrameworkComponent
{

    public AIPValidatorResult validate(AIPackage aip)
        throws FrameworkException;
        
    public String getValidatorName();

}
