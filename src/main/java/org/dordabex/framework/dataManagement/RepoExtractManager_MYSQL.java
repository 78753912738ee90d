package org.dordabex.framework.dataManagement;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataModel.ArchiveProperties;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.DataManResult;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.XMLUtil;
import org.w3c.dom.Document;

/**
 * Class to handle the extraction of objects from the digital object repository
 *
**/
public class RepoExtractManager_MYSQL implements RepoExtractManager
{
  private String m_url;
  private String m_user;
  private String m_password;
  private static int objectCounter = 0;

  protected DataManagerMYSQL mysql = null;
  protected Framework m_fw = null;

  public void initialize(Framework fw) {
    m_fw = fw;
    try {
      mysql = new DataManagerMYSQL(fw,"repoExtractManager_MYSQL");
    }
    catch (FrameworkException fe) {
       mysql = null;
    }
    catch (Exception ex) {
       mysql = null;
    }
  }
/**
 * Returns a RepoExtractResult containing a single IP component of the
 * current version of an object.
 *
 * @param objectID object identifier
 * @param componentID component identifier
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getComponent(ObjectID objectID,
                               String componentID) throws FrameworkException {
  String objectid = objectID.toString();
  int versionid = getCurrentVersionID(objectid);
  // Both 0 and negative values mean the object could not be resolved, whether missing or because
  // the lookup failed.
  if (versionid <= 0) throwError(110,"Object does not exist");

  return getComponent(objectID,versionid,componentID);

}
/**
 * Returns a RepoExtractResult containing a single IP component of the
 * given version of an object.
 *
 * @param objectID object identifier
 * @param versionid version identifier
 * @param componentID component identifier
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getComponent(ObjectID objectID,
                                      int versionid,
                               String componentID) throws FrameworkException {
   RepoExtractResult result = new RepoExtractResult();

   // IP package of just the component
   String objectid = objectID.toString();
   // The dip type is fixed at 6 for single-component results, whatever dip type the caller works
   // with elsewhere.
   DIPackage dip = new DIPackage(DIPackage.DIP_COMPONENTS,objectID,versionid);
   result.addDip(dip);

   // get the ip
   IPComponent ip = getIPComponent(objectID,versionid,componentID);
   if (ip == null) throwError(112,"Component does not exist");
   dip.addComponent(ip);

   // return the dip
   return result;
}
/**
 * Returns a DIPackage containing an object with all components
 *
 * @param objectID object identifier
 * @param dipType type of DIP requested
 *
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getComponents(ObjectID objectID,int dipType) throws FrameworkException
{
  String objectid = objectID.toString();
  int versionid = getCurrentVersionID(objectid);
  if (versionid <= 0) throwError(110,"Object does not exist");

  return getComponents(objectID,dipType,versionid);
}
/**
 * Returns a DIPackage containing an object with all components
 *
 * @param objectID object identifier
 * @param dipType type of DIP requested
 * @param versionid version identifier
 *
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getComponents(ObjectID objectID,int dipType,int versionid) throws FrameworkException
{
  boolean returnIOStream = false;

  // IP package of the components
  RepoExtractResult result = new RepoExtractResult();
  String objectid = objectID.toString();
  // The dip type stored is always 6; dipType only decides whether streams are attached, with 1
  // attaching them and every other value not.
  DIPackage dip = new DIPackage(DIPackage.DIP_COMPONENTS,objectID,versionid);
  result.addDip(dip);

  // get the IP components
  switch (dipType) {
    case DIPackage.DIP_FULL:
      returnIOStream = true;
      break;
    case DIPackage.DIP_META:
      returnIOStream = false;
      break;
    default:
      returnIOStream = false;
      break;
  }
  getIPComponents(dip,objectid,versionid,returnIOStream);

  // return the dip
  return result;
}
/**
 * Returns a DIPackage containing components of an object.  The default version
 * will be returned.
 *
 * @param objectID object identifier
 * @param dipType type of DIP requested
 *
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getObject(ObjectID objectID,int dipType)
                                                    throws FrameworkException
{
  return getObject(null,objectID,dipType,0);
}
/**
 * Returns a DIPackage containing components of an object.  The current version
 * is used when versionid is not positive.
 *
 * @param objectID object identifier
 * @param dipType type of DIP requested
 * @param versionid version identifier
 *
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getObject(ObjectID objectID,int dipType,int versionid)
                                                    throws FrameworkException
{
   return getObject(null,objectID,dipType,versionid);
}
/**
 * Returns a DIPackage containing components of an object.  The current version
 * is used when versionid is not positive.
 *
 * @param result RepoExtractResult object to append to (or null)
 * @param objectID object identifier
 * @param dipType type of DIP requested
 * @param versionid version identifier
 *
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getObject(RepoExtractResult result,
                                   ObjectID objectID,
                                   int dipType,
                                   int versionid)
                                                      throws FrameworkException
{

  if (objectID == null || objectID.toString().length() == 0) {
     throwError(110,"object id does not exist");
  }
  String objectid = objectID.toString();

  // determine the version id
  if (versionid <= 0) {
    // A failed lookup in getCurrentVersionID returns 0 and an object with no versions gives a
    // non-positive max, so versionid can stay at 0 or below; the table readers skip or reject that
    // as noted in each.
    versionid = getCurrentVersionID(objectid);
  }

  if (result == null) result = new RepoExtractResult();

  // create the dip and populate it...
  DIPackage dip = new DIPackage(dipType,objectID,versionid);
  result.addDip(dip);

  // Types 1 and 2 differ only in whether content streams are attached; types 3 and 4 carry
  // metadata without the version row or components.
  switch (dipType) {
    case DIPackage.DIP_FULL:
        getDublinCoreTable(dip,objectid,versionid);
        getDigitalIdsTable(dip,objectid);
        // Dublin core must be read before archive properties, which copy its XML, and components
        // before archive properties, which count them.
        getVersionTable(dip,objectid,versionid);
        getIPComponents(dip,objectid,versionid,true);
        getArchiveProperties(dip,objectid,versionid);

        break;
    case DIPackage.DIP_META:
        getDublinCoreTable(dip,objectid,versionid);
        getDigitalIdsTable(dip,objectid);
        getVersionTable(dip,objectid,versionid);
        getIPComponents(dip,objectid,versionid,false);
        getArchiveProperties(dip,objectid,versionid);

        break;
    case DIPackage.DIP_SUMMARY:
        getDublinCoreTable(dip,objectid,versionid);
        getDigitalIdsTable(dip,objectid);
        getArchiveProperties(dip,objectid,versionid);

        break;
    case DIPackage.DIP_ARCHIVE:
        getDublinCoreTable(dip,objectid,versionid);
        getDigitalIdsTable(dip,objectid);
        getArchiveProperties(dip,objectid,versionid);

        break;
    default:
       throwError(1001,
                    "RepoExtractManager-getObject: invalid dipType=" + dipType);
       break;

  }

  return result;
}
/**
 * Returns a DIPackage containing components of an object.  The default version
 * will be returned.
 *
 * @param objectIDs array object identifier
 * @param dipType type of DIP requested
 *
 * @return RepoExtractResult
 *
 */
public RepoExtractResult getObjects(ObjectID[] objectIDs,int dipType) throws FrameworkException {
  RepoExtractResult result = null;

  if (objectIDs == null || objectIDs.length == 0) {
     throwError(110,"RepoExtractManager getObjects: object id does not exist");
  }
  ObjectID objectID = null;

  for (int i=0;i<objectIDs.length;i++) {
      objectID = objectIDs[i];
      try {
       // The same result is passed along so every object adds its dip to one RepoExtractResult.
       result = getObject(result,objectID,dipType,0);
      }
      catch (FrameworkException fe){
        m_fw.getLogger().logMessage("RepoExtractManager: FrameworkException while processing:" +
                              objectID + ":" + fe.toString(),3);

      }
      catch (Exception ex) {
        // Only non-framework errors stop the whole batch.
        throw new FrameworkException(ex);
      }
  }

  return result;
}

/**
 * Read the ArchiveProperties and collate them.
 * @param dip DIPackage
 * @param objectid a <code>String</code> value
 * @param versionid a <code>int</code> value
 * @exception FrameworkException if an error occurs
 */
private void getArchiveProperties(DIPackage dip,String objectid,int versionid)
                                                      throws FrameworkException {
  if (objectid == null) {
    throwError(1001,
               "RepoExtractManager-getAdminProperties: missing whereProp");
  }

  try {
    // check input
    testMysql();
    ArchiveProperties archiveProp = new ArchiveProperties(new ObjectID(objectid));
    // Must run after getDigitalIdsTable has set the digital ids on the dip; every dipType case
    // calls that table first.
    archiveProp.setProperties(null,dip.getDigitalIds());
    dip.setObjectArchiveProperties(archiveProp);

    // Objects without a version still get object archive properties built from the digital ids,
    // but no version counts or version properties.
    if (versionid <= 0) return;  // no versions, stop here.
    // Object properties
 	  Properties whereProp = new Properties();
    whereProp.setProperty("objectid",objectid);
    Vector arr = new Vector(100);
      arr.addElement("objectid");
      arr.addElement("versionid");
      arr.addElement("timestamp");
      arr.addElement("profilename");
    Vector order = new Vector(100);
      order.addElement("versionid");
    DataManResult dmr = mysql.select("do_version",whereProp,arr,order);
    Vector versions = dmr.getRowsVector();
    if (versions == null || versions.size() == 0) {
      throwError(110,
                    "RepoExtractManager-getDigitalIds: missing versionid");
    }
    // The rows are ordered by versionid, so the last row is the highest version; for versions 1, 2
    // and 3 this gives versioncnt 3 and lastversion 3.
    Properties currVersion = (Properties) versions.get(versions.size()-1);
    archiveProp.setProperty("time",currVersion.getProperty("timestamp"));
    archiveProp.setPropertyInt("versioncnt",versions.size());
    archiveProp.setProperty("lastversion",
                            currVersion.getProperty("versionid"));
    int lastVersion = Integer.parseInt(currVersion.getProperty("versionid"));
    Vector components = dip.getComponents();
    // When components were already loaded, as in dipType 1 and 2, their count is used; otherwise
    // the file rows of the last version are counted directly.
    if (components != null && components.size() > 0) {
       archiveProp.setPropertyInt("componentcnt",components.size());
    }
    else {
      try {
        Properties[] rows = sqlFile(objectid,archiveProp.getPropertyInt("lastversion"),null,null);
        archiveProp.setPropertyInt("componentcnt",rows.length);
      }
      catch (Exception ex){
        archiveProp.setPropertyInt("componentcnt",0);
      }
    }
    // Version properties use the requested versionid, which can differ from the last version
    // counted above.
    getVersionProperties(dip,versions,objectid,versionid);
  }
  catch (FrameworkException e) {
    throw e;
  }
  catch (Exception e) {
        String stack = StringUtil.stackTrace(e);
        m_fw.getLogger().logMessage("RepoExtractManager: Trace:" + stack,3);
        throw new FrameworkException(e);
  }
}
/**
 * Read the version properties and set them.
 * @param dip DIPackage
 * @param versions version rows of the object
 * @param objectid a <code>String</code> value
 * @param versionid a <code>int</code> value
 * @exception FrameworkException if an error occurs
 */
private void getVersionProperties(DIPackage dip,Vector versions,String objectid,int versionid)
                                                      throws FrameworkException {

  try {
    ArchiveProperties versionProp = new ArchiveProperties(new ObjectID(objectid));
    Properties thisVersion = null;
    Properties[] thisVersions = getPropertiesVersion(versions,versionid);
    // Only an exact single match fills the version fields; none or several leaves them unset while
    // the dc XML is still attached.
    if (thisVersions != null && thisVersions.length == 1) {
       thisVersion = thisVersions[0];
       versionProp.setProperty("timestamp",thisVersion.getProperty("timestamp"));
       versionProp.setProperty("profilename",thisVersion.getProperty("profilename"));
       versionProp.setProperty("versionid",thisVersion.getProperty("versionid"));
    }
    // The dc XML is read from the dip, so getDublinCoreTable must have run first to produce it;
    // otherwise it reflects whatever the dip already held.
    versionProp.setProperty("dc",dip.getDcXML());
    dip.setVersionArchiveProperties(versionProp);
  }
  catch (Exception ex) {
        String stack = StringUtil.stackTrace(ex);
        m_fw.getLogger().logMessage("RepoExtractManager: Trace:" + stack,3);
        throw new FrameworkException(ex);
  }
}
private String strip(String in) {
   StringBuffer work = new StringBuffer(in.length());
   char c = 0;
   int start = 0;
   int last = 0;
   // strip the string of all control-whitespace
   // eliminate leading whitespace and trailing whitespace.
   for (start=0;start<in.length() && in.charAt(start) <= ' ';start++) {
     ;
   }
   // An all-whitespace or empty value becomes null so addXMLElement drops it.
   if (start==in.length()) return null;
   for (last=in.length()-1;last>start && in.charAt(last) <= ' ';last--) {
     ;
   }
   // For "  ab \n" start is 2 and last is 3, giving "ab".
   return in.substring(start,last+1);
}
/**
 * Read the digital object ids and set them in the dip.
 * @param dip DIPackage
 * @param objectid object identifier
 * @exception FrameworkException if an error occurs
 */
private void getDigitalIdsTable(DIPackage dip,String objectid)
                                                      throws FrameworkException {
  if (objectid == null) {
    throwError(1001,
               "RepoExtractManager-getDigitalIds: missing whereProp");
  }
  Properties whereProp = new Properties();
  whereProp.setProperty("objectid",objectid);
  try {
    testMysql();
    DataManResult dmr = mysql.select("do_digital_object",whereProp,getDigitalObjectNames());
    Properties ids = dmr.getRow();
    if (ids == null) {
      throwError(110,
                    "RepoExtractManager-getDigitalIds: missing objectid");
    }
    dip.setDigitalIds(ids);
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Return the highest version id of an object.
 * @param objectid object identifier
 * @return int highest version id, 0 on database failure
 * @exception FrameworkException if the object id is missing
 */
private int getCurrentVersionID(String objectid) throws FrameworkException {
  int maxid = -1;
  if (objectid == null) {
    throwError(1001,
               "RepoExtractManager-getVersionTable: missing objectid");
  }
  Properties whereProp = new Properties();
  whereProp.setProperty("objectid",objectid);
  try {
    // A database failure is logged and reported as 0, so callers treat it the same as an object
    // that has no version.
    maxid = mysql.max("do_version",whereProp,"versionid");
    return maxid;
  }
  catch (FrameworkException e) {
        String stack = StringUtil.stackTrace(e);
        m_fw.getLogger().logMessage("RepoExtractManager: Trace:" + stack,3);
        return 0;
  }
  catch (Exception e) {
        String stack = StringUtil.stackTrace(e);
        m_fw.getLogger().logMessage("RepoExtractManager: Trace:" + stack,3);
        return 0;
  }
}
/**
 * Read the dublin core of a version and build its XML and DOM.
 * @param dip DIPackage
 * @param objectid object identifier
 * @param versionid version identifier
 * @exception FrameworkException if an error occurs
 */
private void getDublinCoreTable(DIPackage dip,String objectid,int versionid)
                                                      throws FrameworkException {
  // Version 0 means no version could be found, so no dublin core is built and the dip keeps no dc
  // XML.
  if (versionid == 0) return;
  if (objectid == null) {
    throwError(1001,
               "RepoExtractManager-getVersionTable: missing objectid");
  }
  // Negative version ids are rejected here; only 0 is treated as no version.
  if (versionid <= 0) throwError(110,"Version id does not exist");
  dip.setVersionID(versionid);
  try {
    testMysql();
    // Rows already held by the dip are reused, so extraction happens at most once per dip.
    if (dip.getDcRows() == null) {
      extractDublinCore(dip,objectid,versionid);
    }
    Properties[] rows = dip.getDcRows();
    if (rows != null && rows.length != 0) {
      getDublinCoreDocument(dip,rows);
    }
    else {
      // A version with no dublin core rows still gets a valid empty qdc document, so later readers
      // of the dc XML and DOM always find one.
      buildEmptyDublinCore(dip);
    }
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Read the dublin core rows of a version into the dip.
 * @param dip DIPackage
 * @param objectid object identifier
 * @param versionid version identifier
 * @exception FrameworkException if an error occurs
 */
private void extractDublinCore(DIPackage dip,String objectid,int versionid)
                                                      throws FrameworkException {
  if (objectid == null) {
    throwError(1001,
               "RepoExtractManager-getVersionTable: missing objectid");
  }
  Vector order = new Vector(10);
    order.addElement("versionid");
    order.addElement("seq");
  Properties whereProp = new Properties();
  whereProp.setProperty("objectid",objectid);
  whereProp.setProperty("versionid",""+versionid);
  try {
    testMysql();
    DataManResult dmr = mysql.select("do_dublincore",whereProp,getDublinCoreNames(),order);
    dip.setDcRows(dmr.getRows());
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Return the rows matching a version id.  The rows are expected in
 * ascending version order.
 * @param propArr version rows
 * @param versionid version identifier
 * @return Properties[] matching rows or null if none
 * @exception FrameworkException if the version id is invalid
 */
private Properties[] getPropertiesVersion(Vector propArr,int versionid)
                                                      throws FrameworkException {
  // Called only after versionid > 0 has been checked in getArchiveProperties, so this guards
  // against other callers.
  if (versionid < 1) {
    throwError(1001,
               "RepoExtractManager-getVersionTable: missing objectid");
  }
  Vector retVec = new Vector(500);
  if (propArr == null || propArr.size() == 0) return null;
  Properties element = null;
  String rsversion = null;
  int rversion = -1;
  // The loop stops at the first higher version, which is only correct when propArr is sorted
  // ascending by versionid, as the do_version select in getArchiveProperties orders it.
  for (int i=0;i<propArr.size();i++) {
    element = (Properties) propArr.get(i);
    rsversion = element.getProperty("versionid");
    // A non-numeric versionid raises NumberFormatException, which the callers wrap in a
    // FrameworkException.
    rversion = Integer.parseInt(rsversion);
    if (rversion == versionid) {
      retVec.addElement(element);
    }
    else if (rversion > versionid) {
      break;
    }
  }
  if (retVec.size() == 0) return null;
  Properties[] retArr = (Properties[]) retVec.toArray(new Properties[0]);
  return retArr;
}
/**
 * Build the dublin core XML and DOM from the rows.
 * @param dip DIPackage
 * @param rows dublin core rows
 * @exception FrameworkException if an error occurs
 */
private void getDublinCoreDocument(DIPackage dip,Properties[] rows)
                                                      throws FrameworkException {
  if (dip == null) {
    throwError(1001,
               "RepoExtractManager-getDublinCoreDocument: missing dip");
  }
  if (rows == null || rows.length <= 0) {
    throwError(110,
               "RepoExtractManager-getDublinCoreDocument: missing rows");
  }
  try {
    new DOMParser();
    Properties row = null;
    StringBuffer xml = new StringBuffer(5000);
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    xml.append("<qdc>");
    for (int i=0;i<rows.length;i++) {
      row = rows[i];
      addXMLElement(xml,row);
    }
    xml.append("</qdc>");
    dip.setDcRows(rows);
    dip.setDcXML(xml.toString());
    Document doc = DOMParser.getDocument(xml.toString());
    dip.setDcDOM(doc);
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Set an empty dublin core document in the dip.
 * @param dip DIPackage
 * @exception FrameworkException if an error occurs
 */
private void buildEmptyDublinCore(DIPackage dip) throws FrameworkException {
  try {
    StringBuffer xml = new StringBuffer(5000);
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    xml.append("<qdc><!-- Empty Dublin Core --></qdc>");
    dip.setDcRows(new Properties[0]);
    dip.setDcXML(xml.toString());
    new DOMParser();
    Document doc = DOMParser.getDocument(xml.toString());
    dip.setDcDOM(doc);
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Append one dublin core row as an XML element; empty values are skipped.
 * @param buf XML buffer
 * @param row dublin core row
 * @exception FrameworkException if the name is missing
 */
private void addXMLElement(StringBuffer buf,Properties row) throws FrameworkException {
  String name = row.getProperty("name");
  String qualifier = row.getProperty("qualifier");
  String value = row.getProperty("value");
  if (name == null || name.length() <= 0) {
    throwError(110,"RepoExtractManager-addXMLElement: missing name");
  }
  // A null value would fail inside strip, so each dublin core row must carry a value property.
  value = strip(value);
  if (value == null || value.length() <= 0) return;
  String qname = name;
  if (qualifier != null && qualifier.length() > 0) {
    // A qualifier is joined with a dot, so name "title" with qualifier "alt" becomes the element
    // "title.alt"; names and qualifiers go in unescaped and must be valid XML names.
    qname = name + "." + qualifier;
  }
  buf.append("<" + qname + ">");
  // Only the value text is entity-escaped.
  buf.append(XMLUtil.charToEntity(value));
  buf.append("</" + qname + ">");
}
/**
 * Read the version row and set it in the dip.
 * @param dip DIPackage
 * @param objectid object identifier
 * @param versionid version identifier
 * @exception FrameworkException if an error occurs
 */
private void getVersionTable(DIPackage dip,String objectid,int versionid)
                                                      throws FrameworkException {
  // With no version there is no version row, and the dip keeps whatever version it held before.
  if (versionid <= 0) return;
  if (objectid == null) {
    throwError(1001,
               "RepoExtractManager-getVersionTable: missing objectid");
  }
  dip.setVersionID(versionid);
  String sVersionid = "" + versionid;
  Properties whereProp = new Properties();
  whereProp.setProperty("objectid",objectid);
  whereProp.setProperty("versionid",sVersionid);
  try {
    testMysql();
    DataManResult dmr = mysql.select("do_version",whereProp,getVersionNames());
    Properties row = dmr.getRow();
    // Exactly one version row is expected; a missing row is reported as status 110.
    if (row == null) {
      throwError(110,
                    "RepoExtractManager-getDigitalIds: missing objectid:" + dmr.getCmd());
    }
    dip.setVersion(row);
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Add all IP components of a version to the dip, ordered by sequence.
 * @param dip DIPackage
 * @param objectid object identifier
 * @param versionid version identifier
 * @param returnIOStream true to attach the content streams
 * @exception FrameworkException if an error occurs
 */
private void getIPComponents(DIPackage dip,String objectid,int versionid,boolean returnIOStream)
                                                      throws FrameworkException {
  if (versionid <= 0) return;
  if (objectid == null) {
    throwError(1001,
               "RepoExtractManager-getIPComponents: missing objectid");
  }
  try {
    Properties row = null;
    Properties[] rows = sqlFile(objectid,versionid,null,null);
    IPComponent ip = null;
    // One slot more than the row count so sequence numbers from 0 up to rows.length fit;
    // components are then emitted in seq order, with empty slots skipped.
    IPComponent[] sortIP = new IPComponent[rows.length+1];
    String sseq = null;
    int seq = -1;
    for (int i=0;i<rows.length;i++) {
      // Rows without a seq property are still built and streamed but never reach sortIP, so they
      // are not added to the dip.
      if (rows[i] == null) continue;
      row = rows[i];
      ip = setComponentRow(row);
      if (returnIOStream) {
        // The dip's own object and version ids are used here, which the callers set to the same
        // values passed in as objectid and versionid.
        setStream(dip.getObjectID(),dip.getVersionID(),ip);
      }
      sseq = row.getProperty("seq");
      if (sseq != null) {
        seq = Integer.parseInt(sseq);
        // seq indexes the array directly, so it must lie in 0..rows.length; a larger seq or a
        // duplicate seq overwrites or overflows, and the later row with a duplicate seq wins.
        sortIP[seq] = ip;
      }
    }
    for (int i=0;i<sortIP.length;i++) {
      ip = sortIP[i];
      if (ip != null) dip.addComponent(ip);
    }
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Return a single IP component with its content stream.  A file id of the
 * form "#n" with n > 0 selects the component by sequence number.
 * @param objectID object identifier
 * @param versionid version identifier
 * @param fileid file identifier or "#" followed by a sequence number
 * @return IPComponent or null if not found
 * @exception FrameworkException if an error occurs
 */
private IPComponent getIPComponent(ObjectID objectID,int versionid,String fileid)
                                                      throws FrameworkException {
  if (objectID == null) {
    throwError(1001,
               "RepoExtractManager-getIPComponents: missing objectid");
  }
  if (fileid == null || fileid.length() == 0) {
    throwError(1001,
               "RepoExtractManager-getIPComponents: missing fileid");
  }
  if (versionid <= 0) throwError(110,"Version id does not exist");
  String objectid = objectID.toString();
  String seq = null;
  Properties row = null;
  try {
    // "#3" selects by seq 3; "#0", "#-1" or "#abc" fail the number test and the whole string, '#'
    // included, is used as the file id.
    if (fileid.charAt(0) == '#') {
      seq = fileid.substring(1);
      try {
        int test = Integer.parseInt(seq);
        // A non-positive number is pushed into the catch below so it is handled like any other
        // file id that is not a sequence number.
        if (test <= 0) throw new Exception("dummy");
        fileid = null;
      }
      catch (Exception ex) {
        // not a valid sequence number, use it as a file id
        seq = null;
      }
    }
    Properties[] rows = sqlFile(objectid,versionid,fileid,seq);
    IPComponent ip = null;
    // sqlFile throws on no rows, so this null return is only reached if it returns an empty result
    // some other way; getComponent maps null to status 112.
    if (rows == null || rows.length == 0) return null;
    // When several rows match, only the first is used.
    row = rows[0];
    ip = setComponentRow(row);
    setStream(objectID,versionid,ip);
    return ip;
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }
}
/**
 * Build an IP component from a file row.
 * @param prop file row
 * @return IPComponent
 * @exception FrameworkException if an error occurs
 */
private IPComponent setComponentRow(Properties prop) throws FrameworkException {
  IPComponent ip = new IPComponent();
  ip.setName(prop.getProperty("fileid"));
  ip.setMimeType(prop.getProperty("mimetype"));
  ip.setURI(prop.getProperty("uri"));
  ip.setUsageType(prop.getProperty("usagetype"));
  // the stored file name ends in the component's extension (RepoManager_MYSQL)
  String fileid = prop.getProperty("fileid");
  if (fileid != null && fileid.lastIndexOf('.') > 0) ip.setExtension(fileid.substring(fileid.lastIndexOf('.') + 1));
  String sSize = prop.getProperty("filesize");
  if (StringUtil.isNotEmpty(sSize)) {
    // filesize must be a decimal long; anything else fails with NumberFormatException, which the
    // callers wrap.
    Long lSize = new Long(sSize);
    ip.setSize(lSize);
  }
  ip.setChecksum(prop.getProperty("checksum"));
  ip.setChecksumType(prop.getProperty("checksumtype"));
  int indexProfile = StringUtil.parseInt(prop.getProperty("indexprofile"));
  ip.setIndexProfile(indexProfile);
  String techinfo = prop.getProperty("techinfo");
  if (StringUtil.isNotEmpty(techinfo)) {
    // techinfo is parsed as XML into a DOM and logged through the framework logger.
    ip.setTechinfo(DOMParser.getDocument(techinfo,m_fw.getLogger()));
  }
  return ip;
}
private Properties[] sqlFile(String objectid,int versionid,String fileid,String seq)
                                                      throws FrameworkException {
  try {
    Properties whereProp = new Properties();
    whereProp.setProperty("objectid",objectid);
    whereProp.setProperty("versionid",""+versionid);
    if (seq != null) whereProp.setProperty("seq",seq);
    if (fileid != null) whereProp.setProperty("fileid",fileid);
    testMysql();
    DataManResult dmr = mysql.select("do_file",whereProp,getFileNames());
    Properties[] rows = dmr.getRows();
    // An empty result is an error here, so every caller of sqlFile sees either rows or an
    // exception.
    if (rows == null || rows.length == 0) {
      throwError(110,
                    "RepoExtractManager-getIPComponents: missing objectid:" + dmr.getCmd());


    }
    return rows;
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
       throw new FrameworkException(ex);
  }

}
/**
 * Return list of digital objects fields.
 * @return Vector list of digital objects fields.
 */
private Vector getDigitalObjectNames() {
       Vector arr= new Vector(100);
       arr.addElement("objectid");
       arr.addElement("altobjectid");
       arr.addElement("collectionid");
       arr.addElement("serviceid");
       arr.addElement("accessgroupid");
       arr.addElement("timestamp");
       return arr;
}
/**
 * Return list of dublin core names.
 * @return Vector List of dubin core names
 */
private Vector getDublinCoreNames() {
      Vector arr= new Vector(100);
      arr.addElement("versionid");
      arr.addElement("seq");
      arr.addElement("name");
      arr.addElement("qualifier");
      arr.addElement("value");
      return arr;
}
/**
 * Return the list of digital objects fields.
 * @return Vector List of digital objects fields for IP components
 */
private Vector getFileNames() {
    Vector arr= new Vector(100);
    arr.addElement("seq");
    arr.addElement("fileid");
    arr.addElement("mimetype");
    arr.addElement("uri");
    arr.addElement("techinfo");
    arr.addElement("storageid");
    arr.addElement("filesize");
    arr.addElement("checksum");
    arr.addElement("checksumtype");
    arr.addElement("indexprofile");
    arr.addElement("usagetype");
    return arr;
}
/**
 * Return list of version table names.
 * @return Vector List of the version table
 */
private Vector getVersionNames() {
    Vector arr= new Vector(100);
    arr.addElement("profilename");
    arr.addElement("sip_metadata");
    arr.addElement("aip_metadata");
    arr.addElement("timestamp");
    arr.addElement("versionid");
    return arr;
}
/**
 * Set the content of IP component
 * @param objectID object identifier
 * @param versionid version identifier
 * @param ip IPComponent
 * @exception FrameworkException if an error occurs
 */
private void setStream(ObjectID objectID,int versionid,IPComponent ip) throws FrameworkException {

  try {

    // Remote resources are left without content; a null usage type fails here and is wrapped in a
    // FrameworkException.
    if (ip.getUsageType().equalsIgnoreCase("remote-resource")) {
      return;
    }

    StorageManager storageManager = m_fw.getStorageManager();

    StorageResult result = storageManager.
      getComponentAsInputStream(objectID, versionid,
                                ip.getName(), ip.getURI(), "");
    ip.setIoStream(result.getInputStream());
    ip.setLength(result.getSize());

    m_fw.getLogger().logMessage(
      "RepoExtractManager_MySQL: extracted object id=" + objectID +
      " version=" + versionid + " name=" + ip.getName() +
      " length=" + ip.length(),
      5);
  }
  catch (FrameworkException fe) {
    throw fe;
  }
  catch (Exception ex) {
    throw new FrameworkException(ex);
  }

}
private void testMysql() throws FrameworkException {
  if (mysql == null) {
    // initialize sets mysql to null when construction fails, so every query checks it first and
    // reports status 1001.
    throwError(1001,"RepoExtractManager- mysql not initialized");
  }
}
private class Seq {
  public Properties prop = null;
  public int seq = -1;

  Seq(int iSeq,Properties iProp) {
    prop = iProp;
    seq  = iSeq;
  }
}





////////////////
// Other useful methods
//***********************************************************************************************************
// preview data is currently stored without encoding
private byte[] decodeObjectPreview(byte[] dataToDecode)
{
 return dataToDecode;
}
private byte[] encodeObjectPreview(byte[] dataToEncode)
{
 return dataToEncode;
}
//***********************************************************************************************************

/**
 Get the preview image of the current version of an object.
 <p></p>
 @param myObjectId the id of the object of interest
 @param myObjectPreviewId the id of the preview of interest.
 <p></p>
 @throws FrameworkException If there are any problems with database
 @return RepoExtractResult
 */
public RepoExtractResult getObjectPreview(ObjectID myObjectId, String myObjectPreviewId) throws FrameworkException {
   return getObjectPreview(myObjectId, getCurrentVersionID(myObjectId.toString()), myObjectPreviewId);
}

//***********************************************************************************************************

/**
 Get the preview image of an object version.
 <p></p>
 @param myObjectId the id of the object of interest
 @param myVersionId the version of the object of interest
 @param myObjectPreviewId the id of the preview of interest.
 <p></p>
 @throws FrameworkException If there are any problems with database
 <p></p>
 @return RepoExtractResult

 */
public RepoExtractResult getObjectPreview(ObjectID myObjectId, int myVersionId, String myObjectPreviewId) throws FrameworkException {
   Logger l = m_fw.getLogger();
   l.logMessage("RepoExtractManager: beginning",10);
   Connection myConnection = null;
   try
   {
      //set up database connection to storage framework database
      org.dordabex.framework.security.SecurityManager sm = m_fw.getSecurityManager();

      // Opens its own JDBC connection from framework properties instead of using the shared data
      // manager.
      myConnection = DriverManager.getConnection
        (m_fw.getProperty("repoExtractManager_MYSQL.url"),
         m_fw.getProperty("repoExtractManager_MYSQL.user"),
         sm.getDbExtractPassword("repoExtractManager_MYSQL.password"));

      //create query to select a particular object
      String sqlGetObjectPreview = "SELECT * FROM " + "do_image_derivative" + " WHERE  ((objectid = ?) AND (versionid = ?) AND (imageid = ?))";
      PreparedStatement pstmt = myConnection.prepareStatement(sqlGetObjectPreview);
      pstmt.setString(1, myObjectId.toString());
      pstmt.setInt(2, myVersionId);
      pstmt.setString(3, myObjectPreviewId);
      l.logMessage("RepoManager_MySQL: sql to get an image derivative: "+sqlGetObjectPreview,30);
      pstmt.execute();

      // The prepared statement is run twice here; only the second result set is read.
      ResultSet myResults = pstmt.executeQuery();

      // the preview's row
      if (!myResults.next()) throw new FrameworkException(112,"Object preview does not exist");
      String componentMimetype = myResults.getString("mimetype");
      // Preview bytes are stored raw, so decodeObjectPreview returns them unchanged.
      byte[] componentData = decodeObjectPreview(myResults.getBytes("image_base64"));

      // build a DIPackage holding the preview as its component
      DIPackage dip = new DIPackage(DIPackage.DIP_COMPONENTS,myObjectId,myVersionId);
      IPComponent ip = new IPComponent(myObjectPreviewId, componentMimetype, null, new ByteArrayInputStream(componentData), componentData.length);

      RepoExtractResult result = new RepoExtractResult();
      dip.addComponent(ip);
      result.addDip(dip);

      pstmt.close();

      return result;
   }
   catch(SQLException e)
   {
      String stack = StringUtil.stackTrace(e);
      l.logMessage("RepoExtractManager: SQL exception.",3);
      FrameworkException fe = new FrameworkException(120);
      fe.initCause(e);
      throw fe;
   }
   finally
   {
      if (myConnection != null) {
         try { myConnection.close(); } catch (SQLException e) { }
      }
   }
}
public void  throwError(int status,String msg) throws FrameworkException {
   FrameworkException fe = new FrameworkException(status,msg);
   if (m_fw != null) {
      // The exception is logged before it is thrown, but only once the framework has been set by
      // initialize.
      fe.logException(m_fw,0);
   }
   throw fe;
}


//*********************************************************************************************************
}  //  END CLASS
//*********************************************************************************************************
