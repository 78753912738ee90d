package org.dordabex.framework.qa;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.client.AccessClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;

/**
 * Sends one "QueryObjects" request through an AccessClient, logs every part of the result, and
 * fails unless status is "0".
 */
public class QueryObjectsTest extends QABase
{

  // severities for messages
  public static final short successMessage = 5;
  /**
   * informationOnly is the severity used for every dump line; severeThrowException is used just
   * before a FrameworkException is thrown.
   */
  public static final short informationOnly = 10;
  // severities for errors, starting from the most severe
  public static final short severeThrowException = 0;
  public static final short severeReturnNull = 1;


  // constructor:  (no constructor, so use the default zero-argument constructor)




  public static void main( String[] args ) throws FrameworkException 
  {
      QueryObjectsTest queryObjectsTest = new QueryObjectsTest();
      queryObjectsTest.test( args );

  }





  private void test( String[] args ) throws FrameworkException 
  {

     // used repeatedly for retrieving program properties from files
     String[] propFiles = null;
     Properties qaProperties = null;

     // The client is built first because the logger comes from it. If creation fails, the error is
     // thrown with status 901 without being logged.
     AccessClient accessClient = null;
     try
     { accessClient = new AccessClient(); }
     catch ( Exception e )
     {
        throw new FrameworkException( 901, "qa.QueryObjectsTest:  an exception was thrown during the attempt to create an AccessClient for this test.  exception = \"" + e.getMessage() + "\".  stack trace = \"" + StringUtil.stackTrace(e) + "\"" );
     }

     // do this, so as to have a logger...
     Logger logger = null;
     try
     { logger = accessClient.getLogger(); }
     catch ( Exception e )
     {
        throw new FrameworkException( 901, "qa.QueryObjectsTest:  an exception was thrown during the attempt to get our logger from the new AccessClient .  exception = \"" + e.getMessage() + "\".  stack trace = \"" + StringUtil.stackTrace(e) + "\"" );
     }

     try
     {

        // this method tells us what QA.Properties file is required here;
        // it's easier to do this through a method than textually and at every use
        propFiles = new String[] { QABase.getQAPropertyFileName() };
        // get the properties from those files into a Properties object
        qaProperties = PropertiesUtil.loadProperties( logger, propFiles );


        // create a request package
        RequestPackage requestPackage = new RequestPackage();

        // put property values into the request package
        requestPackage.setRequestProp( "userID",      qaProperties.getProperty("accessClient.userID") );
        requestPackage.setRequestProp( "authCode",    qaProperties.getProperty("accessClient.authCode") );
        requestPackage.setRequestProp( "service",     qaProperties.getProperty("accessClient.service") );
        requestPackage.setRequestProp( "requestType", "QueryObjects" );
        requestPackage.setRequestProp( "querytype", "SQLOBJECT" );
        // load sql query
        requestPackage.setRequestProp( "query", "do.collectionid='collection01'" );



        // get a result, and load its properties etc. into Properties objects
        ResultPackage resultPackage = accessClient.request( requestPackage );
        Properties resultProperties = resultPackage.getResultProp();
        Vector resultAttachment = resultPackage.getAttachments();
        Properties[] resultRows = resultPackage.getResultRows();
        Enumeration resultEnum = null;
        String textMessage = "";


        // output the results properties
        if ( resultProperties == null )
        {
           textMessage = "qa.QueryObjectTest:  no result properties";
           logger.logMessage( textMessage, QueryObjectsTest.informationOnly );
        }
        else 
        {
           // Properties keys are not ordered, so the log order of result properties can change
           // between runs.
           resultEnum = resultProperties.keys();
           while ( resultEnum.hasMoreElements() )
           {
              String resultKey = (String) resultEnum.nextElement();
              String resultValue = resultProperties.getProperty( resultKey );
              textMessage = "qa.QueryObjectTest:  result property key = \"" + resultKey + "\", value = \"" + resultValue + "\"";
              logger.logMessage( textMessage, QueryObjectsTest.informationOnly );
           }
        }


        // output the results attachments
        if ( resultAttachment == null )
        {
           textMessage = "qa.QueryResultTest:  no attachments";
           logger.logMessage( textMessage, QueryObjectsTest.informationOnly );
        }
        else 
        {
           for ( int i=0; i < resultAttachment.size(); i++ )
           {
              textMessage = "qa.QueryResultTest:  attachment number " + (i+1) + " = \"" + resultAttachment.elementAt( i ).toString() + "\"";
              logger.logMessage( textMessage, QueryObjectsTest.informationOnly );
           }
        }



        // output the results rows
        if ( resultRows == null )
        {
           textMessage = "qa.QueryResultTest:  no result rows";
           logger.logMessage( textMessage, QueryObjectsTest.informationOnly );
        }
        else 
        {
           // index i is the row number; inside the for loop, resultEnum enumerates the properties of row i
           for ( int i=0; i < resultRows.length; i++ )
           {
              // Each row is a separate Properties object, and row numbers are logged starting at
              // 1.
              resultEnum = resultRows[i].keys();
              while ( resultEnum.hasMoreElements() )
              {
                 // for this one row (row number i), enumerate properties (keys, and values):
                 String resultKey = (String) resultEnum.nextElement();
                 String resultValue = resultRows[i].getProperty( resultKey );
                 textMessage = "qa.QueryObjectTest:  result row number " + (i+1) + ":  key = \"" + resultKey + "\", value = \"" + resultValue + "\"";
                 logger.logMessage( textMessage, QueryObjectsTest.informationOnly );
              }
           }

        }

        // confirm that status properties are consistent and status = zero
        String statusProperty = resultProperties.getProperty("status");
        String statusMessageProperty = resultProperties.getProperty("statusMessage");
        // Fails if exactly one of status=="0" and statusMessage=="Success" holds: for example "0"
        // with "Error", or "3" with "Success".
        if ( ( ( statusProperty.equals("0") ) && ( !statusMessageProperty.equals("Success") ) ) ||
             ( ( !statusProperty.equals("0") ) && ( statusMessageProperty.equals("Success") ) )      )
        {
           textMessage = "qa.QueryObjectsTest:  \"QueryObjects\" request returned inconsistent ResultPackage properties:  \"status\" property=\"" + statusProperty + "\", \"statusMessage\" property=" + statusMessageProperty + "\"";
           logger.logError( textMessage, QueryObjectsTest.severeThrowException );
           throw new FrameworkException( 901, textMessage );
        }
        else if ( !statusProperty.equals("0") ) 
        {
           textMessage = "qa.QueryObjectsTest:  \"QueryObjects\" request failed with \"status\" property=\"" + statusProperty + "\" and \"statusMessage\" property=\"" + statusMessageProperty + "\"";
           logger.logError( textMessage, QueryObjectsTest.severeThrowException );
           throw new FrameworkException( 901, textMessage );
        }

     }
     catch ( Exception e )
     {
        // note: we are catching a FrameworkException here, but we do need to catch other 
        // exceptions in some way, for logging
        String textMessage = "qa.QueryObjectsTest:  an exception was thrown during the testing.  exception = \"" + e.getMessage() + "\".  stack trace = \"" + StringUtil.stackTrace(e) + "\"";
        logger.logError( textMessage, QueryObjectsTest.severeThrowException );
        throw new FrameworkException( 901, textMessage );
     }


  }




}
