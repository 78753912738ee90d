package org.dordabex.framework.dataModel;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * <p>
 * RangeNormalize takes a set of normalized dates - such as "1966",
 * "1985/1988", "after 1987" - and marks the years they cover, so that
 * the years and decades can be given to the text index as tokens.
 * </p>
 *
 * <p>
 * Each date gives one span of years, from its earliest to its latest
 * year: a four digit year ("1966"), any two or more years ("1985/1988",
 * "1940-1959"), a decade ("1960s") or a century ("19th century").
 * Words such as "after", "before" or "ca." are ignored, so "after 1987"
 * marks 1987 only. A date with no year marks nothing.
 * </p>
 */

public class RangeNormalize
{
  public final static String UNKNOWN = "(:unkn)Unknown";  // tokens when no year is marked
  private final static int YEARS = 3000;     // years 0 - 2999 are kept
  private final static char MARK = 'X';      // year has a date, ' ' = no date

  /**
   * The lookarounds stop a year from being taken out of a longer number, so "19660" gives no year.
   * In "1960s" this also matches 1960, which lies inside the decade span anyway.
   */
  private final static Pattern YEAR = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");
  /**
   * Three digits followed by 0, an optional apostrophe and s. For example, "1960's" gives group
   * "196", which becomes the span 1960 - 1969.
   */
  private final static Pattern DECADE = Pattern.compile("(?<!\\d)(\\d{3})0'?s");
  /**
   * One or two digits with an ordinal suffix. For example, "19th" gives 1800 - 1899 and "21st"
   * gives 2000 - 2099.
   */
  private final static Pattern CENTURY = Pattern.compile("(?<!\\d)(\\d{1,2})(st|nd|rd|th)\\b");

  private char[] yearArray = null;

  /**
  * Constructs a RangeNormalize object
  */
  public RangeNormalize()
  {
  }

  /**
  * Mark the years covered by a set of dates
  *
  * @param    dates normalized dates - null entries are skipped
  */
  public void setMetadata(String[] dates)
  {
    // A new array on every call, so marks from an earlier call are dropped. After any call, even
    // with null dates, the getters no longer return null for lack of an array.
    yearArray = new char[YEARS];
    Arrays.fill(yearArray, ' ');
    if(dates == null)
      return;

    for(int i = 0; i < dates.length; i++) {
      if(dates[i] == null)
        continue;

      // Find the span of this date - skip if no year
      //
      int[] span = getSpan(dates[i].toLowerCase());
      if(span == null)
        continue;

      // Inclusive at both ends. addSpan keeps the span within 0 - 2999, so the index is in range.
      for(int year = span[0]; year <= span[1]; year++)
        yearArray[year] = MARK;
    }
  }

  /**
  * Get the decades of the marked years, for example "1980 1990" for
  * 1985/1992 (a decade is named by its first year, as in EraNormalize)
  *
  * @return   space separated decades in year order - null if no year marked
  */
  public String getNormalizeDecade()
  {
    if(yearArray == null)
      return null;

    StringBuffer buf = new StringBuffer();
    // A decade is named by its first year and listed once however many of its years are marked.
    // For example, 1985/1992 gives "1980 1990".
    for(int decade = 0; decade < YEARS; decade += 10) {
      for(int year = decade; year < decade + 10; year++) {
        if(yearArray[year] == ' ') continue;

        if(buf.length() > 0) buf.append(' ');
        buf.append(decade);
        break;
      }
    }

    // Returns null here when nothing is marked, while getNormalizeYearTokens returns UNKNOWN in
    // the same case.
    if(buf.length() == 0)
      return null;
    return buf.toString();
  }

  /**
  * Get the marked years, for example "1985 1986 1987 1988" for 1985/1988
  *
  * @return   space separated years in year order - UNKNOWN if no year marked
  */
  public String getNormalizeYearTokens()
  {
    if(yearArray == null)
      return null;

    StringBuffer buf = new StringBuffer();
    for(int year = 0; year < YEARS; year++) {
      if(yearArray[year] == ' ') continue;

      if(buf.length() > 0) buf.append(' ');
      buf.append(year);
    }

    if(buf.length() == 0)
      return UNKNOWN;
    return buf.toString();
  }

  /**
  * Get the year array
  *
  * @return   array indexed by year - ' ' means no date at that year;
  *           null before setMetadata
  */
  public char[] getYearArray()
  {
    return yearArray;
  }

  /**
  * Get the span of years of one date
  *
  * @param    date lower case date
  * @return   first and last year - null if the date has no year
  */
  private int[] getSpan(String date)
  {
    // The start begins above any year and the end below, so the first addSpan sets both. An end
    // still at -1 means nothing was added. The span runs from the lowest to the highest year
    // found, so "1900, 1950" marks every year 1900 - 1950.
    int[] span = new int[] { YEARS, -1 };
    Matcher m = null;

    // Centuries - only when the date names a century, e.g. "18th-19th century"
    //
    if(date.indexOf("centur") >= 0) {
      m = CENTURY.matcher(date);
      while(m.find()) {
        // For example, "18th" gives (18 - 1) * 100 = 1700, so the span is 1700 - 1799. "0th" gives
        // -100 and is dropped by addSpan.
        int start = (Integer.parseInt(m.group(1)) - 1) * 100;
        addSpan(span, start, start + 99);
      }
    }

    // Decades - e.g. "1960s" or "1960's"
    //
    m = DECADE.matcher(date);
    while(m.find()) {
      // For example, "196" * 10 gives 1960.
      int start = Integer.parseInt(m.group(1)) * 10;
      addSpan(span, start, start + 9);
    }

    // Years
    //
    m = YEAR.matcher(date);
    while(m.find()) {
      int year = Integer.parseInt(m.group(1));
      addSpan(span, year, year);
    }

    if(span[1] < 0)
      return null;
    return span;
  }

  /**
  * Widen a span to take in start - end; years past the array are ignored
  */
  private void addSpan(int[] span, int start, int end)
  {
    // A piece that falls partly outside 0 - 2999 is dropped whole, not clipped. For example, a
    // year of 3000 adds nothing.
    if(start < 0  ||  end >= YEARS)
      return;
    if(start < span[0]) span[0] = start;
    if(end > span[1]) span[1] = end;
  }

}
