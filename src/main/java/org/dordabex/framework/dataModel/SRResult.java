/*
 * Carries the results of one search-retrieve run: a transaction ID, a formatted result string and
 * a TextSearchResult, each replaceable through its setter. Only the transaction ID comes from the
 * constructor; the formatted string and search result read null until set.
 */
package org.dordabex.framework.dataModel;

/** 
    Search Retrieve result representation
    Implementers will typically extend this to 
    add search specific results for different search services
*/

public class SRResult {

    private TransactionID m_transactionID = null;
    private String m_formattedResult = null;
    private TextSearchResult m_textSearchResult;

    /**
     * There is no no-argument constructor, so every instance is tied to a transaction ID from
     * creation, though that ID may be null.
     */
    public SRResult(TransactionID transactionID) {
         m_transactionID = transactionID;
    }

    public String getFormattedResult() {
      return m_formattedResult;
    }
    
    public TransactionID getTransactionID() {
      return (m_transactionID);
    }
    
    public TextSearchResult getTextSearchResult() {
      return m_textSearchResult;
    }
          

    public void setFormattedResult(String value) {
      m_formattedResult = value;
    }
        
    public void setTransactionID(TransactionID transactionID) {
      m_transactionID = transactionID;
    }
    
    public void setTextSearchResult(TextSearchResult textSearchResult) {
       m_textSearchResult = textSearchResult;
    }

}
