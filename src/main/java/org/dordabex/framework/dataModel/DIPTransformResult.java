package org.dordabex.framework.dataModel;

/**
 * Holds results of DIP transform transaction
 */

public class DIPTransformResult
{
  /**
   * Stays null until setDIPackage is called, which callers read as no successful transform.
   */
  private DIPackage m_dip = null;


  // Get DIPackage if transaction successful
  //
  public DIPackage getDIPackage()
  {
    return(m_dip);
  }


  /**
   * Sets DIPackage if success
   *
   */
  public void setDIPackage(DIPackage dip)
  {
    m_dip = dip;
  }

}
