package org.dordabex.framework.access;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataManagement.TransactionManager;
import org.dordabex.framework.dataModel.AccessResult;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.Query;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.dataModel.TxnPackage;
import org.dordabex.framework.service.SOAPService;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.ParamUtil;
import org.dordabex.framework.utility.SOAPUtil;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.TimeUtil;
import org.dordabex.framework.utility.XMLUtil;

/**
 * <p>Java class to handle Framework Access requests
 * <p> The<Request> calls have come in serialized through the soap layer to
 * this class. The serialized properties are converted to a Query. Input
 * streams of the result components are attached to the reply.
 * <p>This receiver obtains an appropriate AccessHandler
 * and hands the query to that handler.
 */

public class AccessReceiver extends SOAPService
{

  String accessStatus;
  String sentValues;
  String indent = "\n  ";
  /**
   * Get the Framework handler for the message
   * Forward the message to the handler, get the reply into a SOAPMessage,
   * and reply
   */
  protected SOAPMessage handle(SOAPMessage soapMessage, TransactionID transactionID)
  {
    // Stays null if onMessage itself fails, so the caller can receive a null reply.
    SOAPMessage soapMessageReply = null;
    // Starts empty so an exception before the name is read still yields a reply body named
    // "Response".
    String requestType = "";
    // Created before the try so the transaction record is logged on success and on both failure
    // paths.
    TxnPackage tp = new TxnPackage();

    try
    {
      // set xml processors we're going to use in the Framework
      XMLUtil.setXMLProcessors(m_framework.getProperties());

      requestType = SOAPUtil.getMessageName(soapMessage,m_framework.getLogger());

      // build TxnPackage stuff in parallel with processing
      tp.setStarTime( TimeUtil.getCurrentTime() );
      if( transactionID != null )
        tp.setTransactionID( transactionID.toString());
      tp.setAPI("access");

      /*
      * Given the incoming Access soap message, create a Query object to be handed
      * to the handler. Along the way, extract the access token, verify the
      * required parameters are present for the requested request type, and convert the
      * soap message properties to a query.
      */
      Query query = prepareForHandler(soapMessage );

      // prepareForHandler throws the FrameworkException of a failed token or parameter check and
      // returns null when unpacking fails; this call then throws and the generic catch answers
      // with status 1100.
      query.setTransactionID(transactionID);

      // An objectID resolved from altObjectID and accessGroupID in prepareForHandler is used here,
      // so that lookup must happen first.
      if( query.getObjectID() != null)
        tp.setTargetID( query.getObjectID().toString() );
      else
        tp.setAltTargetID( query.getAltObjectID() );

      tp.setAccessGroupID( query.getAccessGroupID() );
      tp.setVersionID ( query.getVersion() );
      tp.setUserID( query.getConsumerID() );
      tp.setService(query.getService());
      tp.setRequestType(query.getRequestType());

      /*
      * The Query object is handed to the handler for its request type, which
      * returns all its results in the AccessResult object. The AccessResult
      * object is returned as a soap message payload.
      */
      AccessResult accessResult = callHandler(query);

      // Called again for its side effects only; the returned properties are discarded.
      SOAPUtil.unpackParameters(soapMessage,null);

      tp.setStatus(0);
      tp.setStatusMessage("success");

      // The reply is built before attachments are added, because attachInputStream writes into
      // this message.
      soapMessageReply = onMessage(soapMessage, accessResult,
                                          requestType,transactionID,
                                          "" + 0,"Success");


      // any InputStreams that need to be transfered?

      IPComponent[] components = accessResult.getComponents();
      // Counts attachments but is never passed on; SOAPUtil decides the attachment identity from
      // the component.
      int attachmentId = 0;
      for (int i = 0; i < components.length; i++)
      {
        attachmentId++;
        IPComponent ipComponent = components[i];
        m_framework.getLogger().logMessage("AccessReceiver: Adding attachment from IPComponent: " +
                                           ipComponent, 10);
        SOAPUtil.attachInputStream(soapMessageReply,ipComponent);
      }

      m_framework.getLogger().flush();

    }
    catch (FrameworkException fe)
    {
      // Only logs; the returned user-facing text is not used.
      readException(fe);
      String errMsg = fe.getDescription() + ": " + fe.getMessage() ;

      // The reply carries the exception's own status code, while the generic catch below always
      // uses 1100.
      soapMessageReply = onMessage(soapMessage, null, requestType, transactionID,
                                   fe.getStatus() + "", errMsg);

      tp.setStatusMessage(errMsg);
      tp.setStatus(fe.getStatus() );

      String detailMessage = fe.getDetail( );
      if( StringUtil.isNotEmpty(detailMessage))
        tp.setErrorDetail(detailMessage);

    }
    catch (Exception e)
    {
      m_framework.getLogger().logMessage("AccessReceiver: trace: " +
                                   StringUtil.stackTrace(e),  10);
      String errMsg = "Access Receiver was unable to handle the request. " +
      "Exception: " + e;

      // Any non-framework failure, including a null query or result, is reported as status 1100.
      soapMessageReply = onMessage(soapMessage, null,
                                          requestType,transactionID,
                                          "1100",errMsg);

        tp.setStatusMessage(errMsg);
        tp.setStatus(1100);
    }
    // Transaction logging runs in its own try so a logging failure never replaces the reply
    // already built.
    try {
      tp.setEndTime( TimeUtil.getCurrentTime() );

      TransactionManager m_transaction = m_framework.getTransactionManager();

      m_transaction.logTransaction( tp );

    } catch ( Exception ex) {
      m_framework.getLogger().logError("Exception in transaction handling:" +
                                  ex, 0);
    }

    m_framework.getLogger().flush();
    return soapMessageReply;
  }

  public String getServiceName()
  {
    String m_serviceName = "AccessService";
    return m_serviceName;
  }

  public String readException(FrameworkException fe)
  {
    // Logging
    m_framework.getLogger().logError("AccessReceiver: Handler threw exception"+
      fe.getMessage(), 2);
    return "There was a problem with your request. Error:"+fe.toString();
  }

  private Query prepareForHandler(SOAPMessage message )
    throws FrameworkException
  {
    Logger logger = m_framework.getLogger();
    logger.logMessage("AccessReceiver: prepareForController method called.", 10);
    Query query = null;
    try {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        message.writeTo(ba);
        // logString is not declared here, so it comes from SOAPService and is shared with the
        // other methods that overwrite it.
        logString = ba.toString();
        logger.logMessage("AccessReceiver: Message follows: " + logString,10);

        // Result discarded; the request type was already read in handle.
        SOAPUtil.getMessageName(message, m_framework.getLogger());

        Properties properties = SOAPUtil.unpackParameters(message, logger);

        // let the Security Manager pull the access token out of the properties
        extractAccessToken( properties );

        ParamUtil.checkRequiredParams(properties, "access", m_framework);

        query = new Query(properties);

        // no objectID given: look it up from the altObjectID and accessGroupID
        if( StringUtil.isEmpty( properties.getProperty("objectID") ))
          if( !StringUtil.isEmpty( properties.getProperty("altObjectID") ))
              if( !StringUtil.isEmpty( properties.getProperty("accessGroupID") ))
              {
                try
                {
                    RepoManager repoManager = m_framework.getRepoManager();

                    String mess = "";
                    mess = query.getAltObjectID();
                    logger.logMessage("AccessReceiver: altObjectID value: " + mess,10);

                    String mess2 = "";
                    mess2 = query.getAccessGroupID();
                    logger.logMessage("AccessReceiver: accessGroupID value: " + mess2,10);

                    // getObjectID is called twice with the same arguments; the ID is set only when
                    // the object exists, otherwise objectID stays null and handle records
                    // altObjectID instead.
                    if( repoManager.objectExists( repoManager.getObjectID(query.getAccessGroupID(), query.getAltObjectID() ) ))
                    {
                        query.setObjectID( repoManager.getObjectID(query.getAccessGroupID(), query.getAltObjectID() ));
                        logger.logMessage("AccessReceiver:  Yep, got that object ID from: " + mess + " and "+ mess2,10);
                    }
                }
                catch( Exception ex )
                {
                    // A failed lookup is logged and ignored, leaving the query without an
                    // objectID.
                    logger.logError("AccessReceiver: failed to get ObjectID from repoManger: ," + logString +".",0);
                }

              }

        logger.logMessage("AccessReceiver: Query Object was created", 10);
      }
      catch ( Exception ex ) {
        // A FrameworkException from the token or parameter checks keeps its status; any other
        // failure is turned into a null return.
        logString = ex.toString();
        logger.logError("AccessReceiver: Unable to create Query: ," + logString +".",0);
        if (ex instanceof FrameworkException) throw (FrameworkException) ex;
      }
    return query;
  }

  private AccessResult callHandler(Query query)
    throws FrameworkException
  {
    Logger logger = m_framework.getLogger();
    logger.logMessage("AccessReceiver: callHandler method called:" + query.getRequestType(), 10);

    try {
      String requestType = query.getRequestType();
      AccessHandler accessHandler =
          m_framework.getAccessHandler(requestType);

      AccessResult accessResult = accessHandler.handle(query);

      logger.flush();
      return accessResult;

    }
    catch (FrameworkException fe) {
      logger.flush();
      // Rethrown unchanged so handle can report the handler's own status and detail.
      throw fe;
    }
    catch (Exception ex) {
      logString = ex.toString();
      logger.logError("AccessReceiver: "+logString+".",2);
      logger.flush();
      // Other exceptions are logged and replaced by status 1100 with an empty message.
      throw new FrameworkException(1100, "");
    }
  }

  private SOAPMessage onMessage(SOAPMessage message, AccessResult accessResult,
                                String requestType, TransactionID transactionID,
                                String status,String statusMessage )
  {

    Logger logger = m_framework.getLogger();
    logger.logMessage("AccessReceiver: OnMessage method called.", 10);
    SOAPMessage reply = null;

    try {
      // fac is not declared here, so it comes from SOAPService.
      reply = fac.createMessage();
      SOAPPart sp = reply.getSOAPPart();
      SOAPEnvelope env = sp.getEnvelope();
      SOAPBody sb = env.getBody();

      // should use a namespace defined in a config file somewhere
      Name newBodyName =
          env.createName(requestType + "Response", "", "http://neednamespace.dordabex.org");
      SOAPBodyElement respond = sb.addBodyElement(newBodyName);

      Name statusName = env. createName( "status");
      SOAPElement statusElement = respond.addChildElement(statusName);
      statusElement.addTextNode( status );


      Name statusMessageName = env. createName( "statusMessage" );
      SOAPElement statusMessageElement = respond.addChildElement(statusMessageName);
      statusMessageElement.addTextNode( statusMessage );

      Name tIDName = env. createName( "transactionID" );
      SOAPElement tID = respond.addChildElement(tIDName);
      // A null transactionID, allowed by handle, leaves the element empty.
      if( transactionID != null )
        tID.addTextNode( transactionID.toString() );

      // error replies come without a result
      if( accessResult != null )
        copyPropertiesSoap( env, respond, accessResult.getResults() );

      // now, add the data rows if any
      Properties[] table = ( accessResult != null ) ? accessResult.getProperties() : null;

      if( table != null && table.length > 0 )
        {
          logger.logMessage("AccessReceiver: Number of data rows: " + table.length,
                            3);
          System.out.println("AccessReceiver: Number of data rows: " + table.length);
          // packEncodeTable returns the message to use, so reply is reassigned rather than changed
          // in place.
          reply = SOAPUtil.packEncodeTable( table,
                                            reply,
                                            "resultRows",
                                            "resultRow",
                                            logger );
        }
      else
      {
          logger.logMessage("AccessReceiver: No rows",10);

      }
      // Not saved here: SOAPService saves the reply once the attachments are added (a save
      // before them leaves the Content-Length of the body alone on the multipart reply).

    } catch (Exception ex) {
      // A failure while adding results or rows is thrown on, so handle answers and logs it with
      // status 1100; any other failure returns the partly built or null reply.
      logString = ex.toString();
      logger.logError("AccessReceiver: "+logString+".",2);
      if( accessResult != null )
        throw new IllegalStateException( "Access Receiver was unable to build the reply. Exception: " + ex, ex );
    }
    return reply;
  }

  private void copyPropertiesSoap( SOAPEnvelope env,
                                     SOAPBodyElement respond,
                                     Properties fromProp )
    throws Exception
  {
    if( fromProp == null ) return;
    Enumeration e = fromProp.propertyNames( );
    String key = null;
    String value = null;
    while ( e.hasMoreElements( ) )
    {
        // propertyNames includes defaults, so inherited keys are copied too; each key must be a
        // valid XML element name.
        key = (String)e.nextElement( );
        value = fromProp.getProperty( key );

        // ignore null or empty values
        if( value == null || value.length() <= 0 )
          continue;
        Name name = env. createName( key );
        SOAPElement statusMessageElement = respond.addChildElement(name);
        statusMessageElement.addTextNode( value );
    }
  }


  /**
   * Auxillary routine to print the SOAPMessage
   */
  public String getContents(Iterator iterator, String indent)
  {
      // Builds a flat listing of the given elements only; child elements are fetched but not
      // walked.
      String m_sentValues= "";

      while (iterator.hasNext())
      {
      SOAPElement element = (SOAPElement) iterator.next();

      Name name = element.getElementName();
      m_sentValues +=  indent + "Name is " + name.getQualifiedName();
      String content = element.getValue();
      if (content != null)
        m_sentValues += indent +  "Content is " + content;
      Iterator attrs = element.getAllAttributes();
      while (attrs.hasNext())
      {
          Name attrName = (Name) attrs.next();
          m_sentValues += indent + " Attribute name is " + attrName.getQualifiedName();
          m_sentValues += indent + " Attribute value is " + element.getAttributeValue(attrName);
      }

      element.getChildElements();
      }
      return m_sentValues;
  }

  private String getSoapProperty(SOAPMessage message, String key ) throws Exception
  {
        try
        {

             String desiredValues[] = SOAPUtil.parseBodyValues(key,message );
             // A missing key gives null rather than an error; parse failures are logged and
             // rethrown.
             if( desiredValues == null || desiredValues.length == 0 )
              return null;

            return desiredValues[0];
        }
        catch( Exception ex )
        {
          m_framework.getLogger().logError("AccessReceiver: getSoapProperty fails:"+ex,0);
          throw ex;
        }
  }

  private int getSoapPropertyInt(SOAPMessage message, String key ) throws Exception
  {
        try
        {

             String desiredValues[] = SOAPUtil.parseBodyValues(key,message );
             // A missing key gives 0, the same as an explicit zero; a non-numeric value throws
             // NumberFormatException.
             if( desiredValues == null || desiredValues.length == 0 )
              return 0;

            return Integer.parseInt(desiredValues[0]);
        }
        catch( Exception ex )
        {
          m_framework.getLogger().logError("AccessReceiver: getSoapProperty fails:"+ex,0);
          throw ex;
        }
  }

  public String getApiName()
  {
    String m_clientName = "access";
    return m_clientName;
  }


  private void extractAccessToken(Properties prop)
    throws FrameworkException
  {
      org.dordabex.framework.security.SecurityManager securityManager =
         m_framework.getSecurityManager();

      // No Security Manager means no token can be read, so the request fails with status 130.
      if (securityManager == null)
          throw new FrameworkException(130,
                                       "Unable to locate Security Manager");

      // The token is pulled out of prop in place, before the properties become a Query.
      securityManager.extractAccessToken(prop);
  }


}
