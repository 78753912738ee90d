/*
 * Base for metasearch handlers: initialize stores the Framework, and each subclass's handle turns
 * a MetasearchQuery into a MetasearchResult through it, so initialize must run before handle.
 */
package org.dordabex.framework.metasearch;

import org.dordabex.framework.dataModel.MetasearchQuery;
import org.dordabex.framework.dataModel.MetasearchResult;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

public abstract class MetasearchHandler implements FrameworkComponent
{
  /**
   * Null until initialize runs; the subclasses read their logger from it inside handle.
   */
  protected Framework m_framework;

  /** 
   * Initialize the handler object.
   */
  public void initialize(Framework fw)
  {
    m_framework = fw;
  }
  
  /** 
   * Handle a Metasearch Query.
   */
  public abstract MetasearchResult handle(MetasearchQuery query) 
    throws FrameworkException;
  
}
