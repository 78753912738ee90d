package org.dordabex.framework.dataModel;

import org.w3c.dom.Document;

/**
 * Holds Dublin Core information for an object
 *
 */
public class DublinCore
{

  public ObjectID objectID;
  public String label;
  public String type;
  public String parent;
  
  
  /**
   * Never assigned in this class, so both getters return null.
   */
  private Document m_qualifiedDublinCore;
  
  // Sets Dublin Core XML document
  //
  public void setXML(Document dcXMLIn, String dcXMLType)
  {
    // not implemented yet.
  }

  /**
   * Gets Dublin Core Indexed XML document
   * @param    none
   * @return             XML document containing Qualified Dublin Core
   */
  public Document getIndexXML()
  {
    return(m_qualifiedDublinCore);
  }
 
  /**
   * Gets Dublin Core Qualified XML document
   * @param    none
   * @return             XML document containing Qualified Dublin Core
   */
  public Document getQdcXML()
  {
    return m_qualifiedDublinCore;
  }
 
  
    
  /**
   * Converts Dublin Core Qualified document back to ERC-1 format
   * @param    none
   * @return             ERC-1 in String format
   */
  public String toERC1()
  {
    // Both ERC conversions return the type field unchanged.
    return(type);
  }
  
  
  /**
   * Converts Dublin Core Qualified document back to ERC-2 format
   * @param    none
   * @return             ERC-2 in String format
   */
  public String toERC2()
  {
    return(type);
  }


}
