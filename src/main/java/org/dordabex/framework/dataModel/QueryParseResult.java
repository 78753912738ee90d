package org.dordabex.framework.dataModel;

/**
 * A primitive Java Bean that wraps up the results of a Query Parse. <p> A query 
 * parser server returns the result of a parse in this object. The client of the 
 * server can inspect this objectt for the parsed results. </p>
 */
public class QueryParseResult {

   // these are the error codes that are returned by store
   public final static int SUCCESS = 0;

   private DIPackage m_dip;

   public QueryParseResult() {
   }

   /**
    * The DIP may be null; getDIP then returns null until setDIP is called.
    */
   public QueryParseResult(DIPackage dip) {
      m_dip = dip;
   }

   public DIPackage getDIP() {
      return (m_dip);
   }

   public void setDIP(DIPackage sDIP) {
      m_dip = sDIP;
   }

   /**
    * The object ID is never read from the wrapped DIP, so the text always ends after "DIP
    * ObjectID= " regardless of what is held.
    */
   public String toString() {
      String oid = new String("");
      return  "DIP ObjectID= " + oid;
   }
}
