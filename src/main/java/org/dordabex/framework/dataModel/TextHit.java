package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.FrameworkException;

/**
 *   This is a single document result from a text search. It contains the document
 *   identifier, its score, and its snippets.
 */
public interface TextHit {
  
    /**
     *  Retrieve the object ID of the document this hit represents.
     *   
     */
  
    public ObjectID getObjectID();
  
    /**
     *  Relative score for this hit; higher is better. Used for sorting.
     */
  
    public abstract float getScore();
  

    /**
     *  Returns the total number of snippets. The actual number recorded may
     *   be limited for the sake of efficiency.
     */
  
    public abstract int getTotalSnippetCount();
  

    /**
     *  Returns the actual number of snippets in this object.  This is sometimes
     *   less than the total snippet count, because only a certain number are recorded
     *   for the sake of efficiency.
     */
  
    public abstract int getSnippetCount();
  

    /** Retrieve a snippet from this hit, by number */
  
    public abstract TextSnippet getSnippet(int snippetNum)
      throws FrameworkException;
  

}
