package org.dordabex.framework.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * String utility functions
 */
public class StringUtil
{
  /**
   * printed stack trace of a throwable
   */
  public static String stackTrace(Throwable t)
  {
      // Gives "" for null, so the result can be appended without a check.
      if (t == null) return "";
      StringWriter writer = new StringWriter();
      t.printStackTrace(new PrintWriter(writer));
      return writer.toString();
  }

  /**
   * true if the string is null or ""
   */
  public static boolean isEmpty(String s)
  {
      return (s == null) || (s.length() == 0);
  }

  public static boolean isNotEmpty(String s)
  {
      return !isEmpty(s);
  }

  /**
   * true if the regular expression is found in the string; false for null
   */
  public static boolean matchRegex(String s, String re)
  {
      if ((s == null) || (re == null)) return false;
      return Pattern.compile(re).matcher(s).find();
  }

  /**
   * replace every occurrence of from with to
   */
  public static String xchange(String s, String from, String to)
  {
      // An empty from would match at every position, so the string is returned unchanged.
      if ((s == null) || isEmpty(from)) return s;
      // String.replace takes from literally, not as a regular expression. A null to deletes every
      // occurrence.
      return s.replace(from, (to == null) ? "" : to);
  }

  public static String upperCaseFirst(String s)
  {
      if (isEmpty(s)) return s;
      return s.substring(0, 1).toUpperCase() + s.substring(1);
  }

  public static String lowerCaseFirst(String s)
  {
      if (isEmpty(s)) return s;
      return s.substring(0, 1).toLowerCase() + s.substring(1);
  }

  /**
   * the string as a stream of bytes in the given encoding
   */
  public static InputStream stringToStream(String s, String enc)
      throws Exception
  {
      return new ByteArrayInputStream(s.getBytes(enc));
  }

  /**
   * read a whole stream and decode it with the given encoding; no stream gives null
   * (qa/DIPXMLTest dumps the XML formatter's result of a DIP type without one)
   */
  public static String streamToString(InputStream in, String enc)
      throws Exception
  {
      if (in == null) return null;
      return new String(streamToByteArray(in), enc);
  }

  /**
   * read a whole stream
   */
  public static byte[] streamToByteArray(InputStream in)
      throws Exception
  {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads until end of stream. The stream is left open for the caller to close.
      byte[] buf = new byte[8192];
      int len;
      while ((len = in.read(buf)) != -1) {
          out.write(buf, 0, len);
      }
      return out.toByteArray();
  }

  public static String byteArrToString(byte[] b)
  {
      // Decodes with the platform default charset.
      return new String(b);
  }

  /**
   * true if the string holds digits only
   */
  public static boolean isNumeric(String s)
  {
      // "" counts as numeric here but not in isCompletelyNumeric. \d matches only ASCII digits
      // 0-9.
      return (s != null) && s.matches("\\d*");
  }

  /**
   * true if the string is not empty and holds digits only
   */
  public static boolean isCompletelyNumeric(String s)
  {
      return (s != null) && s.matches("\\d+");
  }

  /**
   * delete each of the given characters from the string
   */
  public static String squeeze(String s, String chars)
  {
      if ((s == null) || (chars == null)) return s;
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
          // Each character of chars is removed wherever it appears. For example, ("a-b c", "- ")
          // gives "abc".
          if (chars.indexOf(s.charAt(i)) < 0) buf.append(s.charAt(i));
      }
      return buf.toString();
  }

  /**
   * delete control characters (e.g. the line breaks of Base64 text)
   */
  public static String squeezeControl(String s)
      throws FrameworkException
  {
      if (s == null) return null;
      // \p{Cntrl} covers ASCII 0-31 and 127, so tabs and line breaks go too.
      return s.replaceAll("\\p{Cntrl}", "");
  }

  /**
   * escape a value for an SQL string literal
   */
  public static String sqlEsc(String s)
  {
      if (s == null) return null;
      // For example, O'Brien becomes O''Brien and a\b becomes a\\b.
      return s.replace("\\", "\\\\").replace("'", "''");
  }

  /**
   * the integer value of the string; 0 for null or non-numeric values
   */
  public static int parseInt(String s)
      throws FrameworkException
  {
      try {
          // The value is trimmed first, so " 42 " gives 42. Null, text, or a value past the int
          // range such as "3000000000" gives 0.
          return Integer.parseInt(s.trim());
      } catch (Exception ex) {
          return 0;
      }
  }

  /**
   * pad the string on the left with c to the given length
   */
  public static String leftPad(String s, int length, char c)
  {
      StringBuffer buf = new StringBuffer(s);
      while (buf.length() < length) buf.insert(0, c);
      return buf.toString();
  }

  /**
   * date digits for use in an identifier
   */
  public static String getFormattedDate(Date date)
  {
      // A new formatter on each call, since SimpleDateFormat cannot be shared between threads. The
      // result is 12 digits with a two-digit year in the default time zone, so two calls in the
      // same second give the same digits.
      return new SimpleDateFormat("yyMMddHHmmss").format(date);
  }

  /**
   * lower case ASCII form of the string: accents are removed
   */
  public static String convertToLowerAscii(String s)
  {
      if (s == null) return null;
      // NFD splits each accented letter into a base letter and a combining mark, and the marks are
      // removed. For example, "é" becomes "e". Characters with no ASCII base, such as "ß", are
      // dropped whole.
      String plain = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
      return plain.toLowerCase();
  }
}
