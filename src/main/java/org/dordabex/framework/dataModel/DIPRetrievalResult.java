package org.dordabex.framework.dataModel;

import java.util.Properties;
import java.util.Vector;

/**
 * Holds results of DIP retrieval
 */

public class DIPRetrievalResult
{
  private Vector m_dips          = new Vector(10);
  private Properties m_properties     = new Properties();


  /**
   * Retrieve DIPs
   * @param None
   *
   * @return
   * DIPackage[]:  all DIPackages - empty array if none
   */
  public DIPackage[] getDips()
  {
    // A zero-length typed array makes toArray allocate a correctly sized DIPackage[]; the result
    // is a new array, so callers cannot alter the stored list through it.
    DIPackage[] dummy = new DIPackage[0];

    return((DIPackage[])m_dips.toArray(dummy));
  }


  /**
   * Retrieve DIPacakge
   * @param None
   *
   * @return
   * DIPackage:  returns first DIPackage - returns null if none
   */
  public DIPackage getDip()
  {
    // An empty result yields null rather than an exception from elementAt(0).
    if(m_dips.size() == 0)
        return(null);

      return((DIPackage)m_dips.elementAt(0));
   }

   /**
    * Add DIPackage
    * @param dip DIPackage to add
    */

  public void addDip(DIPackage dip)
  {
    // Null and duplicate packages are appended as-is; order of addition is the order getDips
    // returns.
    m_dips.addElement(dip);
  }


  /**
   * Get result properties
   *
   */
  public Properties getProperties()
  {
    // Returns the live Properties, so changes by the caller are seen by getProperty.
    return(m_properties);
  }


 /**
  * Retrieves result property
  * @param key
  * @return
  * string of property value.  If none found, null.
  */
  public String getProperty(String key)
  {
    if(m_properties == null)
      return(null);

      return(m_properties.getProperty(key));
  }

  /**
   * Sets result property - empty keys or values are ignored
   */
  public void setProperty(String key, String value)
  {
    if(m_properties == null)
      return;

    if(key == null  ||  key.length() == 0)
      return;

    // Empty values are dropped, so an existing value for the key is kept rather than cleared.
    if(value == null ||  value.length() == 0)
      return;

    m_properties.setProperty(key, value);
  }

}
