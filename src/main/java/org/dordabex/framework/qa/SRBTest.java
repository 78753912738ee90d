/*
 * Fetches one stored component from archival storage as an input stream and logs how the read
 * went, as a timing test. main builds the shared Framework from the command-line arguments; run
 * reads the storage URI from the property "SRBTest.URI" and sets the shared logger. It then calls
 * setStream to open the stream, which it packs with its size into a Component, and readStream to
 * read and close it. Every failure ends in logException, so run itself never throws.
 */
package org.dordabex.framework.qa;

import java.io.InputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.dordabex.framework.archivalStorage.StorageManager;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.StorageResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

public class SRBTest 
{
  /**
   * Both fields are static and shared by all methods: fw is set only in main and log only in run,
   * so setStream and readStream need run to have set log before they are called.
   */
  private static Framework fw = null;
  private static Logger log = null;


  //--------------------------------------------------------------------------
  public static void main(String []args)
  {
    fw = new Framework(args);
    SRBTest test = new SRBTest();
    test.run();
  }




  //--------------------------------------------------------------------------
  public void run()
  {
    try
    {
      String curtime = null;
      int version = 1;
      String  name = "hi-res.jpg";
      URI uri = null;
      // A malformed property value throws URISyntaxException here, before log is set, which is why
      // logException gets its logger from fw.
      uri = new URI(fw.getProperty("SRBTest.URI"));

      ObjectID objectID = new ObjectID("13030-tf729005cd");
	log = fw.getLogger();
	log.logMessage( "[" + getCurrentTime() + "] - SRBTest: Starting ----------------------------------------", 10 ); 

	// get a stream and read it
	curtime = getCurrentTime();
        // setStream must run first, since it opens the stream that readStream consumes and then
        // closes.
        Component component = setStream( objectID, version, uri, name );
	readStream(component);

	log.logMessage( "[" + getCurrentTime() + "] - SRBTest: Ending ------------------------------------------", 10 ); 
	log.flush();
    }
    catch( Exception e ) 
    { 
	// note: we are catching a FrameworkException here, but we do need to catch other 
	// exceptions in some way, for logging
	logException(e);
    }
  }


  //--------------------------------------------------------------------------
  private void readStream( Component component )
  {
  try
  {
    InputStream   input     = component.inputStream;
    // The loop stops after maxcnt reads even if data remains, so at most 100 reads of up to 10240
    // bytes each are made; accumSize adds the real byte counts, e.g. reads of 10240, 10240 and 512
    // give 10240, 20480, 20992.
    int maxcnt = 100;
    int curcnt = 0;
    int bufsize = 10*1024;
    String  msg = null;
    byte [] buff = new byte[ bufsize ];
    int readSize = 0;
    int accumSize = 0;
    // Messages are held here and logged only after the stream is closed, so no logging call runs
    // between reads.
    Vector arr = new Vector(10000);

    log.logMessage( "[" + getCurrentTime() + "] - Before readStream ", 1 ); 


    // read returns -1 only at end of stream; a short read still adds its count and goes on.
    while((readSize = input.read(buff)) != -1)
    {
       accumSize += readSize;
       msg = "[" + getCurrentTime() + "] bufsize=" +  bufsize + " read size=" +  readSize + " - build size=" + accumSize;
       arr.addElement( msg );
       curcnt++;
       if(curcnt >= maxcnt) break;
    }
    input.close();

    for(int i=0; i < arr.size(); i++)
    {
     msg = (String)arr.elementAt(i);
     log.logMessage( msg + " - " + i, 1 ); 
    }
    log.logMessage( "[" + getCurrentTime() + "] - After readStream ", 1 ); 

	log.flush();

  } catch( Exception e )
  {
     logException(e);
  }
  }


  //--------------------------------------------------------------------------
  private Component setStream(  ObjectID objectID, 
				       int                   versionid,
                                       URI                  uri, 
                                       String                 name  ) throws FrameworkException
  {  

    try
     {
      Component component = new Component();
      log.logMessage( "[" + getCurrentTime() + "] - Before get IOStream ", 1 ); 
      StorageManager storageManager = fw.getStorageManager(); 
      // Asks for the given version and name at the given URI, with an empty string as the last
      // argument; the returned stream and size are copied into the Component.
      StorageResult  result          = storageManager.getComponentAsInputStream( objectID, versionid, name, uri, "");
      component.inputStream = result.getInputStream();
      component.size = result.getSize();
      log.logMessage( "Set id=" + objectID + " version=" + versionid + " name=" + name + " length=" + component.size , 5 ); 
      log.logMessage( "[" + getCurrentTime() + "] - After get IOStream ", 1 ); 
      return component;
     } 
   catch(FrameworkException fe) 
   {
    throw fe;
   } 
   catch(Exception ex)
   {
    throw new FrameworkException(ex);
   } 
  }


  //--------------------------------------------------------------------------
  private String getCurrentTime()
  {
      GregorianCalendar calendar = new GregorianCalendar();
      Date currentTime = new Date();
      calendar.setTime( currentTime );
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-hhmmss-S");
      String tdate = formatter.format( calendar.getTime() );
      return tdate;
  }

  //--------------------------------------------------------------------------
  private void logException(Exception ex)
  {
    StringBuffer buf = new StringBuffer(200);
    // A FrameworkException is reported by status and message, any other exception by toString and
    // stack trace; both are logged at severity 0.
    if(ex instanceof FrameworkException)
    { 
      FrameworkException fe = (FrameworkException)ex;
      int    status = fe.getStatus();
      String exMsg  = fe.getMessage();
      buf.append("[" + getCurrentTime() + "] FAILS - status:" + status + " msg:" + exMsg);
    }
    else
    {
      buf.append("[" + getCurrentTime() + "]  FAILS - " + ex.toString() + "trace:" + StringUtil.stackTrace(ex));
    }
    fw.getLogger().logError(buf.toString(), 0);
  }

  //--------------------------------------------------------------------------
  public class Component
  {
    long size = 0L;
    InputStream inputStream = null;
  }
}
