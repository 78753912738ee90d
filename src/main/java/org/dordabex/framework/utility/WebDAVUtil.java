/*
 * Reads WebDAV directories for listing and navigation. getDocuments lists a directory's resources
 * into one Properties per entry (name, size, date, dir/file type), logging and rethrowing any
 * failure as a FrameworkException. getParent drops the last path segment and returns it only when
 * that path answers as a collection, otherwise null.
 */
package org.dordabex.framework.utility;

import java.util.Date;
import java.util.Properties;

import org.apache.webdav.lib.WebdavResource;

public class WebDAVUtil
{

  public static Properties[] getDocuments(String directoryURL, Logger logger) throws FrameworkException
  {
    try{
      WebdavResource directory = new WebdavResource(directoryURL);
      WebdavResource[] docs = directory.listWebdavResources();

      // An empty or missing listing yields null, not an empty array.
      if ((docs == null) || (docs.length < 1)) {
        return null;
      }

      Properties[] docProps = new Properties[docs.length];

      for(int i = 0; i < docs.length; i++){
        docProps[i] = new Properties();
        long size = docs[i].getGetContentLength();
        long date = docs[i].getGetLastModified();
        String type = (docs[i].isCollection()) ? "dir" : "file";

        docProps[i].put("name", docs[i].getName());
        docProps[i].put("size", Long.toString(size));
        docProps[i].put("date", (new Date(date)).toString());
        docProps[i].put("type", type);
      }

      return docProps;
    }
    catch(Exception e){
      String message = "WebDAVUtil: failed to get documents in directory: " + directoryURL
                       + " Exception: " + e;
      logger.logError(message, 10);
      throw new FrameworkException(1100, e);
    }
  }

  /**
   * check for a parent directory that is WebDAV enabled
   * @param directoryURL - the url of the current directory
   * @return the url of the parent directory, if WebDAV-enabled.  Otherwise, return null.
   */
  public static String getParent(String directoryURL, Logger logger){
    String parentURL = null;

    try{
      WebdavResource parent = null;
      int lastSlash = directoryURL.lastIndexOf('/');
      String parentPath = directoryURL.substring(0, lastSlash);
      logger.logMessage("WebDAVUtil: Checking parent directory: " + parentPath,
          10);
      parent = new WebdavResource(parentPath);
      if(parent.isCollection()){
        parentURL = parentPath;
        logger.logMessage("WebDAVUtil: Parent directory is WebDAV-enabled: " + parentURL,
          10);
      }
    }catch(Exception e){
      // Every failure is swallowed here so the method returns null.
      ;
    }

    return parentURL;
  }
}
