package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.xtf.textEngine.Snippet;

/** A single snippet result from a text search. */
public class TextSnippet_XTF implements TextSnippet {
  private Snippet snippet;
  
  
  /** Construct a TextSnippet from an XTF snippet */
  TextSnippet_XTF(Snippet snippet) {
    this.snippet = snippet;
  }
  
  
  /**
   *  Relative score for this snippet; higher is better. Used for sorting.
   *
   */
  
  public final float getScore() { return snippet.score; }



  /**
   *  Retrieve the text of a snippet, complete with markup as appropriate.
   *
   */
  
  public final String getText() 
    throws FrameworkException { return snippet.text; } 

}
