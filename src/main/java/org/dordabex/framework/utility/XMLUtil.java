package org.dordabex.framework.utility;

import java.util.Enumeration;
import java.util.Properties;

import javax.xml.transform.Transformer;

/**
 * XML utility functions
 */
public class XMLUtil
{
  /**
   * JAXP factories whose implementation may be chosen in the framework properties
   */
  private static final String[] PROCESSORS = {
      "javax.xml.parsers.DocumentBuilderFactory",
      "javax.xml.parsers.SAXParserFactory",
      "javax.xml.transform.TransformerFactory"
  };

  /**
   * Set the JAXP factories named in the framework properties as
   * xmlProcessor.&lt;factory&gt;; factories not named there go back to the default.
   */
  public static void setXMLProcessors(Properties properties)
      throws FrameworkException
  {
      setXMLProcessors(properties, null);
  }

  /**
   * Select the named XML processor: factories set as
   * xmlProcessor.&lt;name&gt;.&lt;factory&gt;, the default for any other.
   */
  public static void setXMLProcessors(Properties properties, String name)
  {
      // Without a name, keys look like xmlProcessor.javax.xml.parsers.SAXParserFactory. With one,
      // they look like xmlProcessor.<name>.javax.xml.parsers.SAXParserFactory.
      String prefix = (name == null) ? "xmlProcessor." : "xmlProcessor." + name + ".";
      for (int i = 0; i < PROCESSORS.length; i++) {
          String value = (properties == null) ? null : properties.getProperty(prefix + PROCESSORS[i]);
          // Clearing makes a factory chosen by an earlier call fall back to the default. These are
          // JVM-wide system properties, so they affect every later factory lookup in all threads.
          if (StringUtil.isEmpty(value)) System.clearProperty(PROCESSORS[i]);
          else System.setProperty(PROCESSORS[i], value);
      }
  }

  /**
   * Pass each property to the transformer as a stylesheet parameter
   */
  public static void setParms(Transformer transformer, Properties parms)
  {
      if (parms == null) return;
      // propertyNames includes default properties, and getProperty finds their values too.
      for (Enumeration e = parms.propertyNames(); e.hasMoreElements(); ) {
          String key = (String) e.nextElement();
          transformer.setParameter(key, parms.getProperty(key));
      }
  }

  /**
   * Replace entity and character references by the characters they stand for
   */
  public static String decodeXML(String s, Logger logger)
  {
      // Text with no '&' is returned as the same string.
      if ((s == null) || (s.indexOf('&') < 0)) return s;
      StringBuffer buf = new StringBuffer();
      int i = 0;
      while (i < s.length()) {
          char c = s.charAt(i);
          // The ';' is found from i onward, so for "a & b;" the reference text is " b", which is
          // unknown and left as it is.
          int end = s.indexOf(';', i);
          if ((c != '&') || (end < 0)) {
              buf.append(c);
              i++;
              continue;
          }
          String ref = s.substring(i + 1, end);
          String value = null;
          if (ref.equals("amp")) value = "&";
          else if (ref.equals("lt")) value = "<";
          else if (ref.equals("gt")) value = ">";
          else if (ref.equals("quot")) value = "\"";
          else if (ref.equals("apos")) value = "'";
          else if (ref.matches("#[0-9]+")) value = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
          else if (ref.matches("#[xX][0-9a-fA-F]+")) value = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
          if (value == null) {
              if (logger != null) logger.logMessage("XMLUtil.decodeXML: unknown reference &" + ref + ";", 10);
              // For an unknown reference only the '&' is copied and scanning goes on after it, so
              // "&foo;" comes out unchanged.
              buf.append(c);
              i++;
          } else {
              buf.append(value);
              i = end + 1;
          }
      }
      return buf.toString();
  }

  /**
   * Escape the five XML special characters
   */
  public static String encodeXML(String s)
  {
      if (s == null) return null;
      // '&' is escaped first inside charToEntityText, so the entities added here are not escaped
      // again.
      return charToEntityText(s).replace("\"", "&quot;").replace("'", "&apos;");
  }

  public static String openXMLTag(String name)
  {
      return "<" + name + ">";
  }

  public static String closeXMLTag(String name)
  {
      return "</" + name + ">";
  }

  /**
   * Escape text for use as element content
   */
  public static String charToEntity(String s)
      throws FrameworkException
  {
      return charToEntityText(s);
  }

  private static String charToEntityText(String s)
  {
      if (s == null) return null;
      // '&' must be replaced first, or "&lt;" added by the next replace would become "&amp;lt;".
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
