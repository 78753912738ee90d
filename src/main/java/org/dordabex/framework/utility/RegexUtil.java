package org.dordabex.framework.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression utility functions
 */
public class RegexUtil
{
  /**
   * Find the pattern in the string.
   * @return the whole match followed by each group, or null if not found
   */
  public static String[] listPattern(String s, String re)
  {
      if ((s == null) || (re == null)) return null;
      // The pattern is compiled on every call, and only the first match is used. For example,
      // ("ab12", "([a-z]+)(\\d+)") gives {"ab12", "ab", "12"}. A group that took no part in the
      // match is null.
      Matcher matcher = Pattern.compile(re).matcher(s);
      if (!matcher.find()) return null;
      String[] list = new String[matcher.groupCount() + 1];
      for (int i = 0; i < list.length; i++) {
          list[i] = matcher.group(i);
      }
      return list;
  }
}
