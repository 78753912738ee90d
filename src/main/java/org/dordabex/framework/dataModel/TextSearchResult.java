package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.FrameworkException;

/**
 *   This represents a single text search result.
 *
 */

public interface TextSearchResult {
  
  /**
   *  Returns the total number of documents that matched the search query. The
   *   actual number represented by this object may be a lot less.
   */

  public abstract int getTotalHitCount();
  
  
  /**
   *  Returns the actual number of documents represented by this object.
   *   This may be somewhat less than the number requested with the query.
   */

  public abstract int getHitCount();
  
  

  /** Retrieve one of the hit items from this result */

  public abstract TextHit getHit(int hitNum)
    throws FrameworkException;
  
  //Retrive the XML represented by this hit
   public String getXMLHits();  

}
