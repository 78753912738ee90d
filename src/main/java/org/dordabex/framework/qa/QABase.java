package org.dordabex.framework.qa;

import org.dordabex.framework.utility.FrameworkException;


/**
 * Static helpers that list the property file paths a QA test loads for a component and role.
 */
public class QABase 
{



  // constructor:  (no constructor, so use the default zero-argument constructor)



  // <p>
  // this method figures out and returns a String array containing the relative path names
  // of the property files relevant to the named component and role, in this order:
  //     FrameworkDefault.properties, FrameworkClient.properties or FrameworkService.properties,
  //     the component's Framework property file and its client or service property file,
  //     and finally QA.properties and FrameworkLocal.properties
  // </p>
  // <p>
  // @param component - "access", "account", "admin", "ingest", "metasearch", "textindex" or "media"
  // @param role - "client" or "server" ("media" only allows "server")
  // </p>
  protected static String[] getPropertyFileNames( String component, String role ) throws FrameworkException
  {

    // used in the method to hold the property file name lists
    // the "to return" one is always the version we want as return value, and the 
    // "add" one is generally used temporarily in the method
    String[] listToReturn = null;
    // addList holds each two-name group before it is appended to listToReturn; the result always
    // has six entries.
    String[] addList = null;

    // used in the method for listing through String arrays
    int index = 0;

    // used in the method as booleans:  true for server, false for client
    boolean isServer = false;

    // used in the method as a "work" object:  an array included for use as a final return value
    String[] workList = null;

    // string constants, for better code readability

    // file names for Framework property files
    final String frameworkDefault = "resources/FrameworkDefault.properties"; 
    final String frameworkClient = "resources/FrameworkClient.properties"; 
    final String frameworkService = "resources/FrameworkService.properties";
    final String frameworkAccess = "resources/FrameworkAccess.properties"; 
    final String frameworkAccount = "resources/FrameworkAccount.properties"; 
    final String frameworkAdmin = "resources/FrameworkAdmin.properties"; 
    final String frameworkIngest = "resources/FrameworkIngest.properties"; 
    final String frameworkMetasearch = "resources/FrameworkMetasearch.properties"; 
    final String frameworkTextIndex = "resources/FrameworkTextIndex.properties"; 
    final String frameworkMedia = "resources/FrameworkMedia.properties";


    // file names for component-specific Client property files
    final String accessClient = "resources/AccessClient.properties";
    final String accountClient = "resources/AccountClient.properties";
    final String adminClient = "resources/AdminClient.properties";
    final String ingestClient = "resources/IngestClient.properties";
    final String metasearchClient = "resources/MetasearchClient.properties";
    final String textIndexClient = "resources/TextIndexClient.properties";

    // file names for component-specific Server property files
    final String accessServer = "resources/AccessService.properties";
    final String accountServer = "resources/AccountService.properties";
    final String adminServer = "resources/AdminService.properties";
    final String ingestServer = "resources/IngestService.properties";
    final String metasearchServer = "resources/MetasearchService.properties";
    final String textIndexServer = "resources/TextIndexService.properties";
    final String mediaServer = "resources/MediaService.properties";

    // file names for QA property files
    final String qa = "resources/QA.properties"; 
    final String frameworkLocal = "resources/FrameworkLocal.properties";

    // initial checks
    if ( component == null )
    { 
       // Both parameters are checked for null before any equalsIgnoreCase call, so a null fails
       // with status 1001.
       String textMessage = "QABase method getPropertyFileNames( ):  first parameter was null";
       throw new FrameworkException( 1001, textMessage ); 
    }
    if ( role == null )
    { 
       String textMessage = "QABase method getPropertyFileNames( ):  second parameter was null";
       throw new FrameworkException( 1001, textMessage ); 
    }

    // figure out whether "role" is "client" or "server"
    if ( role.equalsIgnoreCase("client") )
    { isServer = false; }
    else if ( role.equalsIgnoreCase("server") )
    { isServer = true; }
    else
    { 
       String textMessage = "QABase method getPropertyFileNames( ):  second parameter was neither \"client\" nor \"server\".  it was \"" 
                            + role + "\".";
       throw new FrameworkException( 1001, textMessage ); 
    }


    // make a list of:  the two standard Framework properties files,
    // in this order:
    //    FrameworkDefault.properties,
    //    FrameworkClient.properties   (if isServer is false)
    //    OR FrameworkService.properties (if isServer is true)
    listToReturn = new String[2];
    // Defaults come first. If later files are loaded over earlier ones, the more specific files
    // override these.
    listToReturn[0] = frameworkDefault;
    if (isServer) { listToReturn[1] = frameworkService; }
    else { listToReturn[1] = frameworkClient; }

    // now make a list of:  the remaining Framework properties files,
    // for the component (e.g., access, account, admin, ingest, media)
    addList = new String[2];
    // Each branch fills both slots of addList: the component's Framework file, then its client or
    // service file.
    if ( component.equalsIgnoreCase("access") )
    {
       addList[0] = frameworkAccess;
       if (isServer) { addList[1] = accessServer; }
       else { addList[1] = accessClient; }
    }
    else if ( component.equalsIgnoreCase("account") )
    {
       addList[0] = frameworkAccount;
       if (isServer) { addList[1] = accountServer; }
       else { addList[1] = accountClient; }
    }
    else if ( component.equalsIgnoreCase("admin") )
    {
       addList[0] = frameworkAdmin;
       if (isServer) { addList[1] = adminServer; }
       else { addList[1] = adminClient; }
    }
    else if ( component.equalsIgnoreCase("ingest") )
    {
       addList[0] = frameworkIngest;
       if (isServer) { addList[1] = ingestServer; }
       else { addList[1] = ingestClient; }
    }
    else if ( component.equalsIgnoreCase("metasearch") )
    {
       // "metasearch" uses its own Framework file, and the metasearch client or service
       // constants above.
       addList[0] = frameworkMetasearch;
       if (isServer) { addList[1] = metasearchServer; }
       else { addList[1] = metasearchClient; }
    }
    else if ( component.equalsIgnoreCase("textindex") )
    {
       addList[0] = frameworkTextIndex;
       if (isServer) { addList[1] = textIndexServer; }
       else { addList[1] = textIndexClient; }
    }
    else if ( component.equalsIgnoreCase("media") )
    {
       // "media" has only a service file, so a "client" role throws 1001 instead of leaving slot 1
       // null.
       addList[0] = frameworkMedia;
       if (isServer) { addList[1] = mediaServer; }
       else 
       { 
          String textMessage = "QABase method getPropertyFileNames( ):  when first parameter is \"media\", the second parameter may not be \"client\", but it was.";
          throw new FrameworkException( 1001, textMessage ); 
       }
    }
    else 
    { 
       // This error text does not list "textindex", although that component is accepted above.
       String textMessage = "QABase method getPropertyFileNames( ):  first parameter was neither \"access\", \"account\", \"admin\", \"ingest\", \"metasearch\", nor \"media\".  it was \"" 
                            + component + "\".";
       throw new FrameworkException( 1001, textMessage ); 
    }


    // now need to combine the filenames into a single array

    // set up a return array of the total appropriate size
    workList = new String[listToReturn.length + addList.length];

    // copy both arrays into the single one
    for ( index = 0 ; index < listToReturn.length ; index++ )
    { workList[index] = listToReturn[index]; }
    // Appended entries start at offset listToReturn.length. For example, 2 + 2 gives indices 2 and
    // 3 of a 4-slot array.
    for ( index = 0 ; index < addList.length ; index++ )
    { workList[index+listToReturn.length] = addList[index]; }

    // set the value to return, and clear out the variables for memory management
    listToReturn = workList;
    workList = null;
    addList = null;

    // finally, make addList list of:  QA.properties AND FrameworkLocal.properties
    addList = new String[2];
    // QA.properties and FrameworkLocal.properties always come last. Example for access and client:
    // Default, Client, Access, AccessClient, QA, Local.
    addList[0] = qa;
    addList[1] = frameworkLocal;

    // set up a return array of the total appropriate size
    workList = new String[listToReturn.length + addList.length];

    // copy both arrays into the single one
    for ( index = 0 ; index < listToReturn.length ; index++ )
    { workList[index] = listToReturn[index]; }
    for ( index = 0 ; index < addList.length ; index++ )
    { workList[index+listToReturn.length] = addList[index]; }

    // set the value to return, and clear out the variables for memory management
    listToReturn = workList;
    workList = null;
    addList = null;

    return( listToReturn );

  }






  // <p> returns the (hard-coded) name of the QA.properties file </p>
  protected static String getQAPropertyFileName() 
  {
      // This is the same path as the qa constant in getPropertyFileNames; keep the two in step.
      String qa = "resources/QA.properties";
      return qa;
  }



  // <p> returns the (hard-coded) name of the FrameworkService.properties file </p>
  protected static String getFrameworkServicePropertyFileName() 
  {
      // This matches the frameworkService path used in getPropertyFileNames.
      String frameworkService = "resources/FrameworkService.properties";
      return frameworkService;
  }




  // <p> returns the (hard-coded) name of the FrameworkLocal.properties file </p>
  protected static String getFrameworkLocalPropertyFileName() 
  {
      // This matches the frameworkLocal path used in getPropertyFileNames.
      String localfw = "resources/FrameworkLocal.properties";
      return localfw;
  }





}
