/*
 * Holds everything needed to build a DIP for one object and version without an AIP: a type code,
 * the object and version IDs, the components, digital-ID and version property sets, Dublin Core in
 * row, XML and DOM form, and two archive property sets. Most string getters read a fixed key from
 * either the digital-ID set or the version set, and return null while that set is unassigned. The
 * dump methods build diagnostic strings from the same state. getAip copies the object ID, SIP
 * metadata, Dublin Core DOM, components and digital IDs into a new AIPackage.
 */
package org.dordabex.framework.dataModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Holds object information needed to build a DIP without an AIP
 */

public class DIPackage
{
  /**
   * Type codes for m_dipType; the constructor and setDIPType store any int without checking it
   * against these, and the private constructor leaves -1.
   */
  public static final int DIP_FULL                = 1;
  public static final int DIP_META                = 2;
  public static final int DIP_SUMMARY             = 3;
  public static final int DIP_ARCHIVE             = 4;
  public static final int DIP_COMPONENT           = 5;
  public static final int DIP_COMPONENTS          = 6;
  
  /**
   * Components are kept twice: the Vector keeps insertion order and holds every component, while
   * the Hashtable holds only named ones for lookup by name.
   */
  private Vector m_components                     = new Vector(100);
  private Hashtable m_componentsHash              = new Hashtable(100);
  private int m_dipType                           = -1;
  private Properties m_digitalIds                 = null;
  private ArchiveProperties m_objectArchiveProperties    = null;
  private ArchiveProperties m_versionArchiveProperties   = null;
  private Document m_metadata;
  private Properties m_version                    = null;
  private Properties[] m_dcRows                   = null;
  private String m_dcXML                          = null;
  private Document m_dcDOM                        = null;
  private ObjectID m_objectID                     = null;
  private int m_versionID                         = -1;
  
  
  // Empty constructor for empty DIP with nothing to build
  //
  private DIPackage() {}


  // Constructor for DIPackage
  //
  public DIPackage(int dipType, ObjectID objectID,  int versionID)
  {
    m_dipType   = dipType;
    m_objectID  = objectID;
    m_versionID = versionID; 
  }
  
  
  /**
   * Add IPComponent to DIP
   * @param     ipComponent component to add 
   * 
   * @return  none
   */
  public void addComponent(IPComponent ipComponent)
  {
    // Added to the Vector before the name check so an unnamed component can still be reached by
    // index and is still dumped.
    m_components.addElement(ipComponent);
    
    // if name not set, 
    //    done.  Not a problem as m_components set 
    // 
    String componentName = ipComponent.getName();
    if(componentName == null)
      return;
    
    // A second component with the same name replaces the first in the Hashtable, but both stay in
    // the Vector.
    m_componentsHash.put(componentName, ipComponent);
  }
  
    /**
   * Dump DigitalId
   * @param   None
   * @return    String on DigitalId 
   */
  public String dumpDigitalId()
  {
    // With no digital-ID set this gives "(empty)", without the "DigitalId" prefix.
    return(dumpProperties("DigitalId", m_digitalIds));
  }

  
  /**
   * Dump Components
   * @param   None
   * @return    String of all components 
   */
  public String dumpComponents(boolean doStream)
  {
    int cnt = m_components.size();
    StringBuffer buf = new StringBuffer(1000);
    IPComponent component = null;

    for(int i = 0;  i < cnt; i++)
    {
      component = (IPComponent)m_components.elementAt(i);
      
      // For example, the first component gives "Component(0): [" followed by its dump, its stream
      // dump only if doStream is true, and "] ".
      buf.append("Component(" + i + "): [");
      buf.append(component.dump());
      
      if(doStream)
        buf.append(component.dumpStream());

      buf.append("] ");
    }

    return(buf.toString());
  }


  /**
   * Dump DC XML
   * @param   None
   * @return    String of DC XML 
   */
  public String dumpDublinCore()
  {
    String resp = getDcXML();
    if(resp == null)
      resp =  "(none)";

    // With no XML set the result is "DublinCore:[(none)]".
    return(new String("DublinCore:[" + resp + "]"));
  }
  
    /**
   * Dump Version
   * @param   None
   * @return    String on Version 
   */
  public String dumpVersion()
  {
    return(dumpProperties("Version", m_version));
  }
  
  /**
   * Reads the accessgroupid key; this and the other digital-ID getters below go through
   * getDigitalId, so they yield null until setDigitalIds has been called.
   */
  public String getAccessGroupID()
  {
    return(getDigitalId("accessgroupid"));
  }
  
  public String getAipMetadata()
  {
    return(getVersion("aip_metadata"));
  }

  public String getAgreementID()
  {
    return(getDigitalId("agreementid"));
  }
  
  public String getAlternativeObjectID()
  {
    return(getDigitalId("altobjectid"));
  }
  
  
  public String getCollectionID()
  {
    return(getDigitalId("collectionid"));
  }

  
  public Vector getComponents()
  {
    return(m_components);
  }

  
  public IPComponent getComponent(int index)
  {
    // An index at or past the end returns null rather than throwing.
    if(index >= m_components.size())
      return(null);
    
    return((IPComponent)m_components.elementAt(index));
  }

   public IPComponent getComponent(String name)
  {
    if(name == null)
      return(null);
    
    // Only components that had a name when added can be found; with duplicate names this returns
    // the one added last.
    return((IPComponent)m_componentsHash.get(name));
  }

  public Properties[] getDcRows()
  {
    return(m_dcRows);
  }

  public String getDcXML()
  {
    return(m_dcXML);
  }

  public Document getDcDOM()
  {
    return(m_dcDOM);
  }

  public Properties getDigitalIds()
  {
    return(m_digitalIds);
  }
  
  public String getDigitalId(String key)
  {
    if(m_digitalIds == null)
      return(null);
    
    return(m_digitalIds.getProperty(key));
  }

  public int getDIPType()
  {
    return(m_dipType);
  }
  
  public Document getMetaData() {
      return m_metadata;
  }
  
  public ArchiveProperties getObjectArchiveProperties()
  {
    return(m_objectArchiveProperties);
  }

  public ObjectID getObjectID()
  {
    return(m_objectID);
  }

  public String getObjectIDString()
  {
    if(m_objectID == null)
      return(null);
    
    return(m_objectID.toString());
  }

  public String getProducerID()
  {
    return(getDigitalId("producerid"));
  }
  
  public String getProfileName()
  {
    return(getVersion("profilename"));
  }
  
  
  public String getService()
  {
    return(getDigitalId("serviceid"));
  }
  
  public String getSipMetadata()
  {
    return(getVersion("sip_metadata"));
  }
  
  public String getSipFormat()
  {
    return(getVersion("sipformat"));
  }
  
  public Properties getVersion()
  {
    return(m_version);
  }
  
  public String getVersion(String key)
  {
    // Shared by the version-based getters such as getProfileName and getSipFormat, so they all
    // yield null until setVersion has been called.
    if(m_version == null)
      return(null);
    
    return(m_version.getProperty(key));
  }

  public ArchiveProperties getVersionArchiveProperties()
  {
    return(m_versionArchiveProperties);
  }

  public int getVersionID()
  {
    return(m_versionID);
  }

  public void setDcRows(Properties[] in)
  {
    m_dcRows = in;
  }

  public void setDcXML(String in)
  {
    m_dcXML = in;
  }

  public void setDcDOM(Document in)
  {
    m_dcDOM = in;
  }
  

  public void setDigitalIds(Properties in)
  {
    m_digitalIds = in;
  }

  public void setDIPType(int in)
  {
    m_dipType = in;
  }
  
    
  public void setObjectArchiveProperties(ArchiveProperties in)
  {
    m_objectArchiveProperties = in;
  }

 public void setVersionArchiveProperties(ArchiveProperties in)
  {
    m_versionArchiveProperties = in;
  }
  
  public void setVersion(Properties in)
  {
    m_version = in;
  }

  public void setVersionID(int in)
  {
    m_versionID = in;
  }
  
  
  /**
  * Dump properties set
  * @param     msg       message prefix to add
  * @param     properties  properties set to dump
  * 
  * @return string of properties set
  */
  private String dumpProperties(String msg, Properties properties)
  {
    // A null set gives "(empty)" with no msg prefix.
    if(properties == null)
      return("(empty)");
    
    Enumeration e = properties.propertyNames();
    String propName = null;
    String propValue = null;
    StringBuffer buf = new StringBuffer(200);
    
    buf.append(msg + ":[");
    // Keys come in Enumeration order, not sorted; for msg "Version" and one entry a=1 the result
    // is Version:[ a="1" ].
    while(e.hasMoreElements())
    {
      propName = (String)e.nextElement();
      propValue = properties.getProperty(propName);

      // getProperty returns null for an entry whose value is not a String, so such entries are
      // left out.
      if(propValue != null)
        buf.append(" " + propName + "=\"" + propValue + "\" ");
    }
    buf.append("]");
    
    return(buf.toString());
  }
  
    /**
   * Gets AIPackage built from this dip
   * @param     none
   * @return AIP Package - null on failure
   */
  public AIPackage getAip()
  {

    AIPackage aip = new AIPackage();
    try
    {
      aip.setObjectID(getObjectID());
      // The SIP metadata comes from the version set's sip_metadata key, with an empty string as
      // the second argument.
      aip.setSip(getVersion("sip_metadata") ,"");
      aip.setDublinCore(getDcDOM());
      
      // add components
      Vector dipComponents = getComponents();

      if(dipComponents != null)
      {
        // Components are keyed by name again in a new Hashtable; an unnamed component makes
        // Hashtable.put throw a NullPointerException, which ends in the catch below.
        Hashtable aipHash = new Hashtable();

        String name = null;
        for(int i = 0; i < dipComponents.size(); i++)
        {
          IPComponent ipComponent = (IPComponent)dipComponents.elementAt(i);
          name = ipComponent.getName();

          aipHash.put(name, ipComponent);
        }

        aip.setIPComponents(aipHash);
      }

      Properties ids  = getDigitalIds();
      aip.setDigitalIDs(ids);

      return(aip);
    }catch(Exception ex)
    {
      // Any exception while filling the AIP gives null, so callers must check the result.
      return(null);
    }

  }


}
