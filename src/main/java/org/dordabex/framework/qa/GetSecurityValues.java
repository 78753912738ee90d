/*
 * Reads two optional properties from a Framework built over the QA, service and local property
 * files, and logs each raw value beside a transformed form: one from the framework
 * SecurityManager's getEncode and one from SecurityUtil.encrypt. When a property is absent, its
 * transformation is skipped and a log line says so. FrameworkExceptions log themselves through the
 * Framework, other exceptions are logged as errors, and the logger is closed in every case. The
 * static fw field is set by run and also read by the private helper, so the helper works only
 * while run's Framework is open.
 */
package org.dordabex.framework.qa;

import org.dordabex.framework.security.SecurityUtil;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;

/**
 *  QA Tests
 */

public class GetSecurityValues extends QABase
{   
    /**
     * Static so that run and the helper share one Framework; it is null until run assigns it.
     */
    private static Framework fw = null;

    /** 
     * Tests the framework methods
     * 
     * @param args
     *            - string arguments
     */
    public static void main(String[] args)
    {
        // The three names go to the Framework constructor in this order: QA file, then service
        // file, then local file.
        String[] propertyFileNames = new String[3];
        propertyFileNames[0] = getQAPropertyFileName();
        propertyFileNames[1] = getFrameworkServicePropertyFileName();
        propertyFileNames[2] = getFrameworkLocalPropertyFileName();
        GetSecurityValues test = new GetSecurityValues();
        test.run(propertyFileNames);
    }
    /**
    * Runs the test using the given property files.
    *
    * @param args - property file names
    */
    public void run(String[] args) 
    {
      String value;
      // Built before the try block so the catch and finally clauses can always reach its logger.
      fw = new Framework(args);
       
      try {
          // test logging
          fw.getLogger().logMessage("GetSecurityValues: Starting ----------------------------------------", 3);
          
          // test property encryption
          org.dordabex.framework.security.SecurityManager sm = fw.getSecurityManager();
          value = fw.getProperty("GetSecurityValues.property");
          fw.getLogger().logMessage("GetSecurityValues: property="+value, 3);
          if (value != null) {
             // Although the variable is called decrypt, it holds whatever getEncode returns for
             // the property value.
             String decrypt = sm.getEncode(value);
             fw.getLogger().logMessage("GetSecurityValues: for=\""+value+"\" property=\""+decrypt+"\"", 3);
          } else {
          fw.getLogger().logMessage("GetSecurityValues: No property test done", 3);
          }

          // test password encryption
          value = fw.getProperty("GetSecurityValues.password");
          if (value != null) {
             String encrypt = SecurityUtil.encrypt(value);
             fw.getLogger().logMessage("GetSecurityValues: for=\""+value+"\" password=\""+encrypt+"\"", 3);
          } else {
          fw.getLogger().logMessage("GetSecurityValues: No password test done", 3);
          }



          fw.getLogger().logMessage("GetSecurityValues: Ending ------------------------------------------", 3);
      }
     catch(FrameworkException fe) 
     {
        fe.logException(fw, 10);
     } 
    catch(Exception ex) 
    {
        fw.getLogger().logError("Exception in run" + ex, 3);
    } 
    finally 
    {
        // Closing here means the Framework's logger cannot be used once run has returned.
        fw.getLogger().close();
     }
  }
 
 private void testit(String text) 
 {
      try {

        String tpass = "Test password sorta";
            fw.getLogger().logMessage("GetSecurityValues: start=\""+text+"\"", 3);
            String enc = SecurityUtil.desEncrypt(text, tpass);
            fw.getLogger().logMessage("GetSecurityValues: enc=\""+enc+"\"", 3);
            String dec = SecurityUtil.desDecrypt(enc, tpass);
            fw.getLogger().logMessage("GetSecurityValues: dec=\""+dec+"\"", 3);

    } catch (Exception e) { 
        fw.getLogger().logError("Exception in run", 3);
    }
  }
}
