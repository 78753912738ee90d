package org.dordabex.framework.dataModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;
import java.util.Vector;

/**
 * A primitive Java Bean that wraps up the non-repo specific request information. 
 * <p> A user agent client formulates a request to a server using this object.
 * </p>
 */
public class RequestPackage {

   private Properties m_requestProp;

   private Vector attachments = new Vector(10);

   public RequestPackage() {
      m_requestProp = new Properties();
   }

   /**
    * Replaces the map outright; a null argument makes the key-based setter and getter throw
    * NullPointerException.
    */
   public void setRequestProp(Properties requestProp) {
      m_requestProp = requestProp;
   }

   public Properties getRequestProp() {
      return (m_requestProp);
   }

   /**
    * Pairs with a null key or value are skipped, since Properties rejects nulls.
    */
   public void setRequestProp(String key, String value) {
      if ((value != null) && (key != null)) {
         m_requestProp.setProperty(key, value);
      }
   }

   public String getRequestProp(String key) {
      String value = m_requestProp.getProperty(key);
      return (value);
   }

   public void addAttachment(IPComponent component) {
      if (component == null) {
         return;         // no-op
      }
      attachments.addElement(component);
   }
   
   /**
    * The stream holds UTF-8 bytes, and the recorded length counts those bytes, not chars, for
    * non-ASCII text: "é" is 1 char but 2 bytes.
    */
   public boolean addMetadataAttachment(String attach) {
      InputStream ioStream = null;
      URI uri = null;
      try {
         ioStream = new ByteArrayInputStream(attach.getBytes("utf-8"));
         String url = getRequestProp("metadataURL");
         if (url != null) {
            uri = new URI(url);
         }
      } catch (Exception ex) {
          return false;
      }
      long length = ((ByteArrayInputStream) ioStream).available();
      IPComponent ipComponent = new IPComponent("metadata", "text/xml", uri, ioStream, length);
      addAttachment(ipComponent);
      return true;
   }

   public int getAttachmentsSize() {
      return attachments.size();
   }

   /**
    * Unlike most array getters here, no attachments yields null rather than an empty array.
    */
   public IPComponent[] getAttachments() {         
      if (attachments.size() == 0) {
         return null;
      }
      IPComponent[] dummy = new IPComponent [0];      
      return (IPComponent[]) attachments.toArray(dummy);
   }
}
