package org.dordabex.framework.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *time utility functions
 */

public class TimeUtil
{
  /**
   *format date string
   */
  private static final String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss.SSS";

  /**
   * number of milli-seconds in a second.
   */
  private static final int millisSecond = 1000;

  /**
   * number of milli-seconds in a minute.
   */
  private static final int millisMinute = 60000;

  /**
   * number of milli-seconds in an hour.
   */
  private static final int millisHour = 3600000;

  /**
   * number of milli-seconds in a day.
   */
  private static final int millisDay = 86400000;

  /**
   * get the current time as a Date
   */
  public static Date getCurrentTime()
  {
    Calendar cal = Calendar.getInstance();
    // The current time in the default zone and locale is returned as a Date.
    if (cal == null) {
      return null;
    } else {
      return cal.getTime();
    }
  }

  /**
   * Translate date to a formated string representation.
   * @param dateFormat The format to be used.
   * @param date The date to be converted.
   * @return The date in a formated string representation.
   */
  public static String dateToString(String dateFormat, Date date)
  {
    SimpleDateFormat dateFormatter = getDateFormat(dateFormat);
    return dateFormatter.format(date);
  }

  /**
   * format the current time
   */
  public static String getCurrentTimeString(String dateFormat)
  {
    return dateToString(dateFormat, getCurrentTime());
  }

  private static SimpleDateFormat getDateFormat(String dateFormat)
  {
    // The default pattern gives millisecond detail; it is used when dateFormat is empty or is an
    // invalid pattern.
    SimpleDateFormat m_dateFormat = new SimpleDateFormat(FORMAT_DATE);
    if (StringUtil.isNotEmpty(dateFormat)) {
      try {
        // SimpleDateFormat throws IllegalArgumentException on a bad pattern, and that is caught
        // below.
        m_dateFormat = new SimpleDateFormat(dateFormat);
      }
      catch (Exception e) {
        // nothing to be done. Revert back to default time format.
      }
    }
    return m_dateFormat;
  }

  /**
   * Calculate elapsed time based on start and end time for a process.
   */
  public static int getElapsedTime(int elapsedTime, Date startTime,
                                   Date endTime)
  {
    // A supplied elapsed time is kept as is; the dates are only used when NumUtil marks it as
    // null.
    if (NumUtil.intIsNull(elapsedTime)) {
      long start = startTime.getTime();
      long end = endTime.getTime();
      // Spans longer than about 24.8 days overflow int after the cast.
      return (int) (end - start);
    }
    return elapsedTime;
  }

  /**
   * Convert milli-seconds to seconds
   */
  public static int millisecsToSeconds(int millis)
  {
    // Integer division truncates, so 1999 ms gives 1 second.
    int seconds = millis / millisSecond;
    return seconds;
  }

  /**
   * Convert seconds to milli-seconds
   */
  public static int secondsToMillis(int seconds)
  {
    // Values above about 2.1 million seconds overflow int.
    int millis = seconds * millisSecond;
    return millis;
  }
}
