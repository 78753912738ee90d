package org.dordabex.framework.client;

import java.util.Properties;

import org.dordabex.framework.dataModel.LotID;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;

/**
* ClientBase is the base class for Client objects
* It
* <ul><li>Gets the Framework and the appropriate properties</li>
* <li>Allows the Framework to be set internally (store)</li>
* <li>Sets the Logger and provides the getLogger method</li>
* <li>Supports the ability to retrieve property values</li>
* <li>Supports the getRequestType method
* </ul>
*/
  
public abstract class ClientBase implements FrameworkComponent
{

  /**
   * argsTop, then the client's own files, then argsBottom give the order in which the Framework
   * receives property files.
   */
  private static final String [] argsTop = {"resources/FrameworkDefault.properties",
                                            "resources/FrameworkClient.properties"};
  private static final String []  argsBottom = {"resources/FrameworkUserApp.properties",
                                              "resources/FrameworkLocal.properties"};
  
  protected Framework  fw = null;
  protected Logger     logger = null;

  /**
  * ClientBase constructor
  */
  protected ClientBase()
  {
    // The constructor runs before any subclass field is set, so getClientProperties and
    // getClientName are called on a partly built object.
    String [] locProp = argsTop;

    // At this point fw still holds its null initializer, so this branch runs on every
    // construction.
    if (fw == null)
    {
      // if fw was not already set, i.e., initialized
      locProp = mergeArrays( argsTop, getClientProperties());      // merge arg lists
      locProp = mergeArrays(locProp, argsBottom);
      initialize(locProp);                                         // build the framework from the property files
    } //end if
  } //end constructor

  /**
   * Initialize with list of property files
   */
  public void initialize(String [] args)
  {
    try
    {
      // Any failure here becomes an unchecked exception, so a client whose properties cannot load
      // is never constructed.
      fw = new Framework(args, getClientName());
    } catch (Exception ex) {
      throw new RuntimeException("Initialization fails Framework:" + ex.toString());
    }

    if (fw == null)
      throw new RuntimeException("Unable to allocate framework");
    
   
    logger = fw.getLogger();
    if (logger == null)
      throw new RuntimeException("Unable to obtain logger");
  } //end initialize
  
  
  /**
   * Initialize with an already initialized framework.
   */
  public void initialize(Framework framework)
  {
    // This replaces the Framework built by the constructor, so the client then shares the caller's
    // properties and logger.
    fw = framework;

    if (fw == null)
      throw new RuntimeException("Unable to allocate framework");
    
    logger = fw.getLogger();
    if (logger == null)
      throw new RuntimeException("Unable to obtain logger");
  } //end initialize

  /**
  * Return client name
  */
  abstract String getClientName();
  
  
  /**
  * Provide the names of the non-default property files used by this
  * client in addition to client.properties and default.properties
  * For example, "resources/FrameworkLocal.properties"
  */
  abstract String [] getClientProperties();

  /**
  * returnLogger
  */
  public Logger getLogger()
  {
    return logger;
  } //end getLogger

  /**
  * Provide convenient property access
  * @param propertyName
  * @return the property value
  */
  public String getProperty(String propertyName)
  {
    return fw.getProperty(propertyName);
  } //end getProperty

  /**
  *getRequestType retreives the requestType or RequestType from
  * from the RequestPackage and sets it as the requestType property
  * between client and requester
  *
  * @param requestPackage
  * @return the requestType
  */
  protected String getRequestType(RequestPackage requestPackage)
  {
    if (requestPackage == null)
      return null;
      
    Properties prop = requestPackage.getRequestProp();
    if (prop == null)
      return null;

    // "RequestType" wins when both keys exist. For example, {RequestType=search, requestType=x}
    // becomes {requestType=search}.
    String requestType = prop.getProperty("RequestType");
    if (StringUtil.isEmpty(requestType))
      requestType = prop.getProperty("requestType");
    else
      prop.remove("RequestType");             // replace RequestType with requestType

    // Properties cannot hold a null value
    if (requestType != null)
      prop.setProperty("requestType", requestType);
    return requestType;
  } //end getRequestType

  /**
  * Utility to merge two String arrays.
  * Used when ClientBase constructing list of property files.
  *
  */
  private String [] mergeArrays(String [] arr1, String [] arr2)
  {
    // When arr2 is null, arr1 itself is returned rather than a copy; arr1 must not be null.
    String [] retProp = arr1;
    if (arr2 != null) // if second array has properties to add
    {
      // For example, 2 top files plus 2 client files gives a new array of 4, with the client files
      // at indexes 2 and 3.
      int propLen = arr1.length + arr2.length;
      retProp = new String [propLen];

      for (int i = 0; i < arr1.length; i++)
      {
        retProp[i] = arr1[i];
      } 

      for (int i = 0; i < arr2.length; i++)
      {
        retProp[i + arr1.length] = arr2[i];
      } 
    }

    return retProp;
  } //end mergeArrays
  
  /**
  * startLot - this method creates and returns a new lotID with
  * its start time set. This should be done at the 
  * beginning of both Client and Requester classes.
  *
  * @return the new lotID
  */
  public LotID startLot()
  throws FrameworkException
  {
    LotID lid = null;
     
    try 
    {
      // The ID prefix is the client name plus "Lot", for example "IngestClientLot".
      lid = (LotID) fw.getIDManager("Lot").provideID(getClientName() + "Lot");
      
      lid.setStartTime(TimeUtil.getCurrentTime());
      fw.getLogger().logMessage("ClientBase: beginning lot " + lid, 0); //TERSE
     } catch (FrameworkException fe) {
      throw fe;
    } catch (Exception e) {
      // Only Framework errors propagate; any other failure is logged, and a null or partly set
      // LotID is returned.
      fw.getLogger().logError(getClientName() + ": ClientBase.startLot: problem starting lot" + ": " + e, 0);

    } //end catch
    return lid;
  } //end startLot
  
  /**
   * Utility is LotID ok?  If not, create newLot
   */
  public LotID checkLot(LotID lid)
  throws FrameworkException
  {
    // The lid must not be null. A new lot replaces it when it is malformed or expired; otherwise
    // the same object comes back.
    if (!lid.isWellFormed(fw) || lid.isExpired(fw))
      lid = startLot();
    return lid;
  } //end checkLot

  /**
  * stopLot - this method only logs the end of the lot.
  *
  * @param lid - the lotID being ended
  *
  */
  public void stopLot(LotID lid)
  {
    // Nothing is released here; ending a lot only writes a log line.
    fw.getLogger().logMessage("ClientBase: ending lot " + lid, 0); //TERSE
  } //end stopLot

  public Framework getFramework()
  {
    return fw;
  }

} //end ClientBase
