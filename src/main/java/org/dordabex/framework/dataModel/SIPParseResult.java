package org.dordabex.framework.dataModel;

/**
 * A primitive Java Bean that wraps the results of a SIP parse. <p> A SIP parser
 * returns the results of the parse in this object. The results can be examined 
 * by the client in whatever manner is appropriate for the parser. </p>
 */
public class SIPParseResult {

   private AIPackage m_aip;

   public SIPParseResult(AIPackage aip) {
      m_aip = aip;
   }

   public SIPParseResult() {
   }

   public AIPackage getAIP() {
      return (m_aip);
   }

   public void setAIP(AIPackage sAIP) {
      m_aip = sAIP;
   }

   public String toString() {
      String oid;
      if (m_aip == null || m_aip.getObjectID() == null) {
         oid = "<none>";
      } else {
         oid = m_aip.getObjectID().toString();
      }
      return  "AIP ObjectID= " + oid;
   }
}
