package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.FrameworkException;

/**
 *   This represents a single text search result.
 *
 */

public class TextSearchResult_XTF implements TextSearchResult {
  
  private org.dordabex.xtf.textEngine.QueryResult result;
  
  
  /** Construct a TextSearchResult from an XTF QueryResult */
  
  public TextSearchResult_XTF(org.dordabex.xtf.textEngine.QueryResult result) {
    this.result = result;
  }
  
  
  /**
   *  Returns the total number of documents that matched the search query. The
   *   actual number represented by this object may be a lot less.
   */

  public int getTotalHitCount() { return result.totalDocs; }
  
  
  /**
   *  Returns the actual number of documents represented by this object.
   *   This may be somewhat less than the number requested with the query.
   */

  public int getHitCount() { return result.docHits.length; }
  
  

  /** Retrieve one of the hit items from this result */

  public TextHit getHit(int hitNum)
    throws FrameworkException
  {
    // Bounds come from the hits held, not from getTotalHitCount, which may be much larger.
    if( hitNum < 0 || hitNum >= result.docHits.length )
      throw new FrameworkException(1001);
    return new TextHit_XTF(result.docHits[hitNum]);
  }

  //Retrive the XML represented by result
  public String getXMLHits() {
     String xml = null;
     
     // Only this method guards a null result; the count and hit methods throw
     // NullPointerException.
     if ( result == null ) {
        return null;
     }

     // The string is built under the element name "crossQueryResult".
     xml = result.hitsToString("crossQueryResult", null);     
     
     if ((xml != null) && (xml.length()>0)) {
        System.out.println("getXMLHits: XML found:"+xml);
     }
     else {
        System.out.println("getXMLHits: XML not found");
     }

     return xml;
  }

}
