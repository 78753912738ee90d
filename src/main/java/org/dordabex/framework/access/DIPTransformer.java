package org.dordabex.framework.access;

import org.dordabex.framework.dataModel.DIPTransformResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 *  Interface for all DIPTransformer objects.
 */
public interface DIPTransformer extends FrameworkComponent
{
	/**
	 *  Transform the input DIPs.
	 *
	 * @param  dip                    DIP object to be transformed
	 * @return                        Result of transformation
	 * @exception  FrameworkException  Non-recoverable error
	 */
	DIPTransformResult transform(DIPackage dip)
		throws FrameworkException;
}
