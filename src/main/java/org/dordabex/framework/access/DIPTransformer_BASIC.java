package org.dordabex.framework.access;

import org.dordabex.framework.dataModel.DIPTransformResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 *  Basic (in terms of functionality) implementation for transforming DIPs.
 */
public class DIPTransformer_BASIC implements DIPTransformer
{

	/**
	 *  This Framework instance for global access.
	 */
	private Framework m_framework;


	/**
	 *  Initialize the object for processing.
	 *
	 * @param  fw  Framework instance for facility access
	 */
	public void initialize(Framework fw)
	{
		m_framework = fw;
	}


	/**
	 *  Transform the input DIPs.
	 *
	 * @param  dip                    DIP object to be transformed
	 * @return                        Result of transformation
	 * @exception  FrameworkException  Non-recoverable error
	 */
	public DIPTransformResult transform(DIPackage dip)
		throws FrameworkException
	{
		// Returns the package as it was passed in.
		DIPTransformResult dipTransformResult = new DIPTransformResult();
		dipTransformResult.setDIPackage(dip);
		return dipTransformResult;
	}
}
