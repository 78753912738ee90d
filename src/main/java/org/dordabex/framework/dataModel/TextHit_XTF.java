package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.xtf.textEngine.DocHit;

/**
 *   This is a single document result from a text search. It contains the document
 *   identifier, its score, and its snippets.
 */
public class TextHit_XTF implements TextHit {

  private DocHit docHit;
  

  /** Construct a TextHit from a docHit */
  public TextHit_XTF(DocHit docHit) {
    this.docHit = docHit;
  }


  /** Retrieve the object ID of the document this hit represents */
  public final ObjectID getObjectID() { return new ObjectID(docHit.filePath()); }
  
  
  /** Relative score for this hit; higher is better. Used for sorting. */
  public final float getScore() { return docHit.score; }
  
  
  /**
   *  Returns the total number of snippets. The actual number recorded may
   *  be limited for the sake of efficiency.
   */
  public final int getTotalSnippetCount() { return docHit.totalSnippets(); }
  

  /**
   *  Returns the actual number of snippets in this object.  This is sometimes
   *  less than the total snippet count, because only a certain number are recorded
   *  for the sake of efficiency.
   */
  public final int getSnippetCount() { return docHit.nSnippets(); }
  

  /** Retrieve a snippet from this hit, by number */
  public final TextSnippet getSnippet(int snippetNum)
    throws FrameworkException
  {
    // The range check uses recorded snippets, not the total count, e.g. 3 recorded of 40 allows
    // indexes 0 to 2.
    if( snippetNum < 0 || snippetNum >= docHit.nSnippets() )
      throw new FrameworkException(1001);
    // Passes true to the XTF snippet lookup on every call.
    return new TextSnippet_XTF(docHit.snippet(snippetNum, true));
  }
  

}
