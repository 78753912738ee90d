/*
 * Checks whether an int or long is zero by comparing its boxed value with a boxed zero.
 */
package org.dordabex.framework.utility;

public class NumUtil
{
  public static boolean intIsNull( int i )
  {
      Integer newInt = new Integer(i);
      // For example, 0 gives true, while 5 or -5 gives false.
      return newInt.equals(new Integer(0));
  }
  public static boolean longIsNull( long i )
  {
      Long newlong = new Long(i);
      return newlong.equals(new Long(0));
  }
}
