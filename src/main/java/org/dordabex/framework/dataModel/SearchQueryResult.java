package org.dordabex.framework.dataModel;

import org.w3c.dom.Document;

/**
 * Search Query Parse result representation.
 * Caller of parser service receive the results of parsed request in this
 * object. If the queryDoc is null, then request could not be parsed
 * At the minimum, xcql will always be returned in this representation.
 */
public class SearchQueryResult {
    
   // these are the error codes that are returned by store
   public final static int SUCCESS = 0;

   private Document queryDoc = null;
       
   private String xcql = null;

   
   public SearchQueryResult() {
   }

    /**
     * A null queryDoc means the request could not be parsed.
     */
    public SearchQueryResult(Document queryDoc, String xcql) {
       this.queryDoc = queryDoc;
       this.xcql = xcql;    
    }
     
    public Document getQuery() {
        return queryDoc;
    }
    
    public String getXcql() {
        return xcql;
    }

    
    public void setQuery(Document in) {
        queryDoc = in;
    }
    
    public void setXcql(String in) {
        xcql = in;
    }
}
