/*
 * Declares a framework component that turns a DIPackage into a DIPFormatResult.
 */
package org.dordabex.framework.access;

import org.dordabex.framework.dataModel.DIPFormatResult;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;

/**
 * Interface class for DIP semantics formatters.
 */

public interface DIPFormatter extends FrameworkComponent
{
  /**
   * A formatting failure can surface as a FrameworkException, which callers must catch or pass on.
   */
  DIPFormatResult format( DIPackage dipPackage )
    throws FrameworkException;
}
