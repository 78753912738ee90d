package org.dordabex.framework.dataModel;

import org.dordabex.framework.utility.FrameworkException;

/**
 * Scores are relative, so they are meaningful only when ranking snippets of the same hit.
 */
public interface TextSnippet {
  
  /** Relative score for this snippet; higher is better. Used for sorting. */
  /* Note: it is safe to use a float here instead of a double since so few
     significant digits of precision are needed. */
  public abstract float getScore();


  /** Generate the text of a snippet, with markup for search items, etc. */
  public abstract String getText()
    throws FrameworkException;
}
