package org.dordabex.framework.textIndex;

import org.dordabex.framework.dataModel.IndexTransformData;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;

/**
   Index transformer. Given a document return another document transformed
   per a transform defined by the implementor.
  
   Note that the index profile will be available to the IndexTransform.

*/

public abstract class IndexTransform
{

  /**
   * Set by initialize; subclasses can rely on it being non-null once initialize has returned.
   */
  protected Framework m_framework = null;
  protected String m_profile = null;

  /**
   Constructor
  */

  public IndexTransform ()
  {
  }

  /**
   Initialize the transformer.
   
   Set the Framwork
  */

  public void initialize (Framework fw) 
  {
    // The field is assigned before the check, so a null Framework leaves it null and raises status
    // 131.
    m_framework = fw;
    if (m_framework == null)
    {
        throw new FrameworkRuntimeException (131,
                                "IndexTranform: no Framework provided");
    }
  }


  /**
   * The profile may be set at any time and may be null.
   */
  public void setProfile (String profile)
  {
    m_profile = profile;
  }


 /**
 * @param indexTransformData
 * @throws FrameworkException
*/

  public abstract void transform (IndexTransformData 
                                  indexTransformData)
    throws FrameworkException;

  public abstract String getTransformName ();
    
}
