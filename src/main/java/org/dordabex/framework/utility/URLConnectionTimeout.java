package org.dordabex.framework.utility;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * make a url connection in a separate thread from the main framework
 * so that it can be set to time out.
 */
public class URLConnectionTimeout  implements Runnable
{
  /*
   write log file messages associated with this operation
  */
  protected Framework m_framework;

  /*
   response from URLConnection url form server
  */
  private URLConnection m_urlConnection = null;

  /*
   url of server
  */
  private URL m_url;

  /**
   * constructor.
   */
  public URLConnectionTimeout(
    URL                url,
    Framework          fw)
  {
    this.m_url = url;
    this.m_framework = fw;
  }

  /**
   * open the url connection.
   */
  public void run()
  {
    try {
      URLConnection connection = m_url.openConnection();
      // Reading the input stream forces the real connect and request, so a timeout covers the
      // network wait and not just object creation.
      connection.getInputStream();
      m_urlConnection = connection;
    }
    catch (IOException ioe) {
      this.m_framework.getLogger().logError(
          "URLConnectionTimeout: Unable to connect to URL. Exception: " +
          ioe.toString(), 1);
      this.m_framework.getLogger().logError("URLConnectionTimeout: stackTrace: " +
        StringUtil.stackTrace(ioe), 11);

      // Null tells the waiting caller that the connection failed.
      m_urlConnection=null;
    }
  }

  /**
   * get response.
   */
  public URLConnection getURLConnection()
  {

    return m_urlConnection;
  }
}
