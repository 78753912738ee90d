package org.dordabex.framework.utility;

import org.dordabex.framework.dataModel.RangeNormalize;

/**
 * date utility functions
 */

public class DateUtil
{
  /**
   * Get the year tokens of one normalized date, for example
   * "1985 1986 1987 1988" for "1985/1988" (see RangeNormalize)
   *
   * @param normDate normalized date
   * @param logger log file
   * @return space separated years - null if the date has no year
   */
  public static String getTokenDate(String normDate, Logger logger)
  {
    try {
      if (normDate == null) {
        return null;
      }
      RangeNormalize rn = new RangeNormalize();
      rn.setMetadata(new String[] { normDate });

      // no decade means no year was found
      if (rn.getNormalizeDecade() == null) {
        return null;
      }
      return rn.getNormalizeYearTokens();
    }
    catch (Exception ex) {
      // Any exception is only logged and gives null, so callers never see it.
      if (logger != null) {
        logger.logError("DateUtil: getTokenDate Exception:" + ex, 3);
      }
      return null;
    }
  }
}
