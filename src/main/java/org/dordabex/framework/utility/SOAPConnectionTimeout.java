package org.dordabex.framework.utility;

import java.net.URL;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPMessage;

/**
 * runs a SOAPConnection to talk to a SOAP Server. This is done in a separate
 * thread from the main program so that it can be timed out.
 */
public class SOAPConnectionTimeout  implements Runnable
{
  /*
   write log file messages associated with this operation
  */
  protected Framework m_framework;

  /*
    used for descriptive purposes if an error occurs
  */
  public String messageDescriptor;

  /*
   new SOAPConnection to server
  */
  private SOAPConnection m_soapConnection;

  /*
   SOAP message to packetize and send to server
  */
  private SOAPMessage m_soapMessage;

  /*
   URL endpoint of server
  */
  private URL m_endpoint;

  /*
   response that we expect from server
  */
  private SOAPMessage response;


  /**
   * constructor. All parameters needed to send http Post request.
   */
  public SOAPConnectionTimeout(
    SOAPConnection soapConnection,
    SOAPMessage soapMessage,
    URL endpoint,
    Framework fw)
  {

    // The connection and message are only used inside run, on the worker thread.
    this.m_soapConnection = soapConnection;
    this.m_soapMessage = soapMessage;
    this.m_endpoint = endpoint;
    this.m_framework = fw;

  }

  /**
   * run the http Post request.
   */
  public void run()
  {
    try {
      // Another thread reads the response through getResponse; it is null until the call finishes
      // and also when the call fails.
      this.response = this.m_soapConnection.call(m_soapMessage, m_endpoint);
    }
    catch (Exception e) {
      this.m_framework.getLogger().logError(
          "SOAPConnectionTimeout: " + "Unable to send SOAP message. Exception: " +
          e.toString(), 1);
      // Null marks a failure, so callers can tell it apart from a real reply.
      this.response = null;
    }
  }

  /**
   * get response.
   */
  public SOAPMessage getResponse()
  {

    return response;
  }
}
