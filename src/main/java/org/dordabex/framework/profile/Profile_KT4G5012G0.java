package org.dordabex.framework.profile;

import org.dordabex.framework.access.DIPTransformer;
import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPTransformResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.ingest.AIPValidator;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 * A noddy profile class to get the framework to compile and run
 * with some fake "new" functionality.
 *
 */
public class Profile_KT4G5012G0 extends Profile implements AIPValidator, DIPTransformer
{
  public void initialize(Framework fw)
  {
	// Calls the base so m_framework is set; validate's error paths log through it.
	super.initialize(fw);
  }
  /**
   * Returns an AIPValidatorResult for the given AIP; every AIP is accepted.
   */
  public AIPValidatorResult validate(AIPackage aiPackage) throws FrameworkException
  {
	try{
	  // Validation is hard-wired to pass, so the failure branch below never runs while this stays
	  // true.
	  final boolean  bAIPValid = true;
	  if(bAIPValid == false)
	  {
		throw new FrameworkException(210,"AIP " + aiPackage.getObjectID().toString() + " failed the structural validity check");
	  }

	  //  If everything's OK then build a result package
	  AIPValidatorResult aipValidatorResult  = new AIPValidatorResult(aiPackage);

	  return aipValidatorResult;

	}
	catch(FrameworkException fe)
	{
	  // Logs and rethrows unchanged so the caller still sees the original error code.
	  m_framework.getLogger().logError("AIPValidator_KT4G5012G0: Failed to validate object: "+ aiPackage.getObjectID(), 0);
	  throw fe;

	}
	catch (Exception e)
	{
	  m_framework.getLogger().logError("AIPValidator_KT4G5012G0: Failed to validate object: "+ aiPackage.getObjectID(), 0);
	  // Any other exception is wrapped under code 210, keeping only its message and not the stack.
	  throw new FrameworkException(210, e.getMessage());
	}
  }

  /**
   * Returns a DIPTransformResult that simply wraps the given DIP unchanged.
   */
  public DIPTransformResult transform(DIPackage dip) throws FrameworkException
  {
	// No transformation is done; the result carries the same DIP instance that was passed in.
	DIPTransformResult dipTransformResult = new DIPTransformResult();
	dipTransformResult.setDIPackage(dip);
	return dipTransformResult;
  }

  /**
   * Returned by the validator; keep it in step with the class name if either changes.
   */
  public String getValidatorName()
  {
	return "Profile_KT4G5012G0";
  }
}
