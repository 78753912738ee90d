package org.dordabex.framework.utility;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletRequest;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.security.SecurityUtil;

/**
 * Utility methods and data elements for properties and properties files
 */


public class PropertiesUtil
{

  /** The current page to display */
  public final static String CURRENTPAGE = "currentPage";
  /** The current page size. */
  public final static String PAGESIZE = "pageSize";
  /** The current ObjectID count for this page. */
  public final static String CURRENTPAGESIZE = "currentPageSize";
  /** The next page to display.  Present only if there is another page
    * to navigate to in the result set.  */
  public final static String NEXTPAGE = "nextPage";
  /** The first ObjectID in the next page.  Present only if there is another
    * page to navigate to in the result set. */
  public final static String NEXTOBJECT = "nextObject";
  /** The previous page to display.  Present only if there is a previous
    * page to navigate to in the result set.  */
  public final static String PREVIOUSPAGE = "previousPage";
  /** The first ObjectID in the previous page.  Present only if there is a
    * previous page to navigate to in the result set. */
  public final static String PREVIOUSOBJECT = "previousObject";
  /** The total number of pages in the result set.*/
  public final static String TOTALPAGES = "totalPages";
  /** The first ObjectID returned by this query.*/
  public final static String CURRENTFIRSTOBJECT = "currentFirstObject";
  /** The last ObjectID returned by this query.*/
  public final static String CURRENTLASTOBJECT = "currentLastObject";
  /** The total number of items returned by this query.*/
  public final static String TOTALOBJECTS = "totalObjects";

 /**
   * Given a populated Properties object, return that object as a standard
   * Java ".properties" file.  A sample property template might look like
   * this:
   *     key1=value1 line separator
   *     key2=value2
   * etc.
   * @param prop the Properties object which is to be converted to a file
   * @return the String object that is a properties file.
   */

  public static String buildPropertiesFile(Properties prop)
  {
    if (prop == null) return null;
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;
    StringBuffer buf = new StringBuffer(200);
    while (e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      value = prop.getProperty(key);
      if (value != null)
      {
        // The line separator is added only between entries, so there is no separator before the
        // first entry or after the last.
        if (buf.length() > 0)
        {
          buf.append(System.getProperty("line.separator"));
        }
        buf.append(key + "=" + value);
      }
    }
    return buf.toString();
  }


 /**
   * Copy the contents "from" one Properties object "to" another, while
   * prepending a prefix to the name of each property.  If an existing
   * Properties object is supplied in "toProp", the new properties are
   * added to that object.
   *
   * @param fromProp The source Properties object
   * @param prefix the prefix which is to be prepended to each property name
   *   in the destination object.
   * @param toProp the destination Properties object or NULL to create a new
   *   destination
   *
   * @return the destination properties object.
   */
  public static Properties copyProperties(Properties fromProp, 
          String prefix, Properties toProp)
  {
    // The destination is created before fromProp is checked, so a null source still returns a
    // usable, empty Properties.
    if (toProp == null) 
    {
      toProp = new Properties();
    }
    if (fromProp == null) 
    {
      return toProp;
    }
    if ((prefix == null) || (prefix.length() == 0))
    {
      prefix = "";
    }
    else
    {
      // A non-empty prefix is joined to each key with "_". For example, prefix "q" and key "id"
      // give "q_id".
      prefix = prefix + "_";
    }
    Enumeration e = fromProp.propertyNames();
    String key = null;
    String value = null;
    while (e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      value = fromProp.getProperty(key);
      if (value != null)
      {
        toProp.setProperty(prefix + key,new String(value));
      }
    }
    return toProp;
  }



  /**
   * Copy the contents "from" one Properties object "to" another, while
   * dropping properties whose value is the empty string.
   * @param fromProp the source Properties object
   * @return the destination properties object.
   */
  public static Properties copyNonnullProperties(Properties fromProp)
  {
    // This object is created before the null check but discarded if fromProp is null, so a null
    // source gives null, not an empty object.
    Properties toProp = new Properties();

    if (fromProp == null) return null;
    Enumeration e = fromProp.propertyNames();
    String key = null;
    String value = null;
    while (e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      value = fromProp.getProperty(key);
    if ((value != null) && (value.length() > 0))
      {
        toProp.setProperty(new String(key),new String(value));
      }
    }
    return toProp;
  }

  /**
   * Copy the contents "from" one Properties object "to" another, preserving
   * contents.
   *
   * @param fromProp the source Properties object
   * @return the destination properties object.
   */

  public static Properties copyProperties(Properties fromProp)
  {
    Properties toProp = new Properties();

    if (fromProp == null) return null;
    Enumeration e = fromProp.propertyNames();
    String key = null;
    String value = null;
    while (e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      value = fromProp.getProperty(key);
      if (value != null)
      {
        toProp.setProperty(new String(key),new String(value));
      }
    }
    return toProp;
  }

  /**
   * Given a populated Properties object, return a dump of its values
   * formatted with a space between each property, in the form:
   *     key1="value1" key2="value2" etc.
   *
   * @param msg an initial STring
   * @param prop the Properties object which is to be converted to a string.
   * @return the String object created.
   */
  public static String dumpProperties(String msg, Properties prop)
  {
    if (prop == null)
    {
      return "(empty)";
    }
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;
    StringBuffer buf = new StringBuffer(200);
    buf.append(msg + ":[");
    while (e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      value = prop.getProperty(key);
      if (value != null)
      {
        buf.append(" " + key + "=" + "\"" + value +"\" ");
      }
    }
    buf.append("]");
    return buf.toString();
  }


 /**
  * Convert all the key/value pairs in a properties object and return a
  * properties object containing
  * BASE 64 encoded values and encoded keys.
  * @param prop The properties object, or NULL if none supplied
  * @return Properties the return properties object.
  */
  public static Properties encodeProperties(Properties prop)
  {
    if (prop == null) return null;
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;
    int intChar;
    int digit1;
    int digit2;
    int digit3;
    int digit4;
    Properties retprop = new Properties();
    String[] hexChars = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                          "A", "B", "C", "D", "E", "F" } ;
    // Note -- the key is prepended with an "A" to make certain that
    // its first character isn't a number (which it might be after encoding,
    // when it begins with "_"

    while (e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      value = prop.getProperty(key);
      StringBuffer keyBuffer = new StringBuffer(key.length());
      // This "A" is part of the encoded key format, and decodeProperties strips exactly one
      // leading character to undo it.
      keyBuffer.append("A");
      for (int i = 0 ; i < key.length() ; i++)
      {
        char thisChar = key.charAt(i);
        if (   ((thisChar >= 'a') && (thisChar <= 'z'))
                || ((thisChar >= 'A') && (thisChar <= 'Z'))
                || ((thisChar >= '0') && (thisChar <= '9'))
           )
        {
          // Note:  "-" is not a valid character
          keyBuffer.append(thisChar);
        }
        else
        {
          // Every other character is written as hex digits; the leading marker tells the decoder
          // how many follow. "_" means four digits, "-" means two. For example, a space (0x20)
          // becomes "-20", and U+00E9 becomes "-E9".
          intChar = thisChar;
          // A Java char is at most 0xFFFF, so four hex digits always cover it. For example, U+4E2D
          // gives digits 4, E, 2, D and is written "_4E2D".
          if (intChar > 0xFF)  // two-byte character
          {
            digit4 = intChar % 16;
            intChar /= 16;
            digit3 = intChar % 16;
            intChar /= 16;
            digit2 = intChar % 16;
            digit1 = intChar / 16;
            keyBuffer.append("_"+ hexChars[digit1] +  hexChars[digit2]
                               + hexChars[digit3] +  hexChars[digit4]);
          }
          else
          {
            // single-byte character
            digit2 = intChar % 16;
            digit1 = intChar / 16;
            keyBuffer.append("-"+ hexChars[digit1] +  hexChars[digit2]);
          }
        }
      }
      // Keys whose value is null are dropped, so their encoded form is never stored.
      if (value != null)
      {
        try
        {
          value = SecurityUtil.encodeBase64(value);
          retprop.setProperty(keyBuffer.toString(),value);
        }
        catch (Exception ex)
        {
          // Any failure from the Base64 encoding is rethrown unchecked with only its message, so
          // callers need not declare it.
          throw new RuntimeException(ex.toString());
        }
      }
    }
    return retprop;
  }


 /**
  * Convert all the key/value pairs in a properties object and return a
  * properties object containing
  * UNENCODED values and unencoded keys.
  * @param prop The properties object, or NULL if none supplied
  * @return Properties the return properties object.
  */

  public static Properties decodeProperties(Properties prop)
  {
    if (prop == null) return null;
    Enumeration e = prop.propertyNames();
    String key = null;
    String value = null;
    int digit1;
    int digit2;
    int digit3;
    int digit4;
    char intChar;
    Properties retprop = new Properties();

    while (e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      value = prop.getProperty(key);
      StringBuffer keyBuffer = new StringBuffer(key.length());
      if (value != null)
      {
        try
        {
          // Remove the leading "A" from the key, which the encoder added
          // to make certain that its first character isn't a number (which
          // it might be after encoding, when it begins with "_"
          key = key.substring(1);
          for (int i = 0 ; i < key.length() ; i++)
          {
            // An escape marker too near the end of the key makes charAt run past the end. That
            // exception is also rethrown below as a RuntimeException.
            if (key.charAt(i) == '_')
            {
              // 2-byte character
              digit1 = Character.digit( key.charAt(i+1),16) ;
              digit2 = Character.digit( key.charAt(i+2),16) ;
              digit3 = Character.digit( key.charAt(i+3),16) ;
              digit4 = Character.digit( key.charAt(i+4),16) ;
              // This rebuilds the char from four base-16 digits, most significant first. For
              // example, "_4E2D" gives ((4*16+14)*16+2)*16+13, which is 0x4E2D.
              intChar = (char)(((( ((digit1*16) + digit2)*16) + digit3)*16) + digit4) ;
              keyBuffer.append(intChar);
              // The loop's own increment then skips the fifth character, so the four hex digits
              // are not read again as literals.
              i += 4;
            }
            else if (key.charAt(i) == '-')
            {
              // single-byte character
              digit1 = Character.digit( key.charAt(i+1),16) ;
              digit2 = Character.digit( key.charAt(i+2),16) ;
              intChar = (char)((digit1*16) + digit2) ;
              keyBuffer.append(intChar);
              // This skips the two hex digits that were just consumed, so together with the loop
              // increment the index moves past "-XY".
              i += 2;
            }
            else
            {
              keyBuffer.append(key.charAt(i));
            }
          }
          // The value is decoded only after the key. If either step throws, the pair is not added
          // to the result.
          value = SecurityUtil.decodeBase64(value);
          retprop.setProperty(keyBuffer.toString(),value);
        }
        catch (Exception ex)
        {
          throw new RuntimeException(ex.toString());
        }
      }
    }
    return retprop;
  }



 /**
  * Convert all the key/value pairs in a properties table and
  * return a properties
  * table containing BASE 64 encoded values and encoded keys.  Unlike the
  * "encode" method which accepts a single table, this
  * accepts a table of properties and encodes each one of them.
  *
  * @param table The properties table which is to be encoded
  * @return Properties[] the encoded properties table.
  */

  public static Properties[] encodeTable(Properties[] table)
  {
    if (table == null) return null;
    // An empty array gives null, not an empty array.
    if (table.length == 0) return null;
    Properties[] retTable = new Properties[table.length];
    for (int i = 0 ; i < table.length ; i++)
    {
      retTable[i] = encodeProperties(table[i]);
    }
    return retTable;
  }


 /**
  * Convert all the key/value pairs in a properties table and
  * return a properties
  * table containing UNENCODED values and unencoded keys.  Unlike the
  * "decode" method which accepts a single table, this
  * accepts a table of properties and decodes each one of them.
  * @param table The properties table which is to be decoded
  * @return Properties[] the decoded properties table.
  */

  public static Properties[] decodeTable(Properties[] table)
  {
    if (table == null) return null;
    if (table.length == 0) return null;
    Properties[] retTable = new Properties[table.length];
    for (int i = 0 ; i < table.length ; i++)
    {
      retTable[i] = decodeProperties(table[i]);
    }
    return retTable;
  }


 /**
  * Convert all the key/value pairs in a properties table and
  * return a properties
  * table containing UNENCODED values and unencoded keys.  Unlike the
  * "decode" method which accepts a single table, this
  * accepts a table of properties and decodes each one of them.
  * @param table The properties table which is to be decoded
  * @return Vector the decoded properties table.
  */

  public static Vector decodeTable(Vector table)
  {
    if (table == null) return null;
    // An empty Vector gives null, not an empty Vector.
    if (table.size() == 0) return null;
    Vector retTable = new Vector(table.size());
    for (int i = 0 ; i < table.size() ; i++)
    {
      retTable.addElement(decodeProperties((Properties)(table.elementAt(i))));
    }
    return retTable;
  }

/**
  * Rename a property by transferring its value to a new name, and then
  * deleting the entry for the old name.  If the old name isn't present,
  * do nothing.
  * @param prop the source properties object.
  * @param from the old name
  * @param to the new name
  */

  public static void rename(Properties prop, String from, String to)
  {
    // prop must not be null. If "from" is absent, this method changes nothing.
    String value = prop.getProperty(from);
    if (value != null)
    {
      // Note -- if "to" exists, it will be overwritten
      prop.setProperty(to,value);
      prop.remove(from);
    }
  }

/**
  * Add a property to a Properties object if it's not
  * present, or blank.  If it's there, leave it unchanged.
  * @param prop the source properties object.
  * @param key the name to fetch/add
  * @param defaultValue the value to be inserted if the value currently isn't there or it's blank
  */

  public static void addDefault(Properties prop, String key, String defaultValue)
  {

    String value = prop.getProperty(key);
    // An empty string counts as absent, so it gets replaced by the default.
    if ((value == null) || (value.length() == 0))
    {
      prop.setProperty(new String(key),new String(defaultValue));
    }

  }

  /**
   * Copy the contents of a request into a properties object.  THis is a simple
   * transfer -- no interpretation is attempted.
   * @param request The request from which the data is to be copied.
   * @return the properties object, or NULL if the request has no
   * parameters.  Only the first value of each parameter is copied.
   **/

  public static Properties addRequestToProperties(ServletRequest request)
  {
    if (request == null) return null;
    Enumeration list = request.getParameterNames();
    String name = null;
    String value = null;
    Properties retprop = new Properties();
    // Note -- the property may contain arrays, but for now I'm just taking
    // one of them.
    while (list.hasMoreElements())
    {
      name = (String)(list.nextElement());
      value = request.getParameter(name);
      // getParameter returns only the first value of a parameter that has several values.
      retprop.put(name,value);
    }
    // A request with no parameters gives null, not an empty Properties.
    if (retprop.size() == 0) return null;
    return retprop;
  }





/**
 * Given a Properties object, return a string containing a list of the keys
 * found within it.
 * @param p the properties object
 * @return a string containing the list
 */

  public static String getKeyString(Properties p)
  {
    if (p == null) return null;

    Enumeration e = p.propertyNames();
    String keyChain = "";
    String key = null;
    StringBuffer buf = new StringBuffer(200);
    while(e.hasMoreElements())
    {
      key = (String)(e.nextElement());
      buf.append(key + " ");
    }
    keyChain = buf.toString();
    return(keyChain);
  }


/**
  * Load a list of properties files, and combine them into one Properties
  * object.  If two properties files have the same key, the last one read
  * will "win".
  * @param logr The logger object to be used with this session
  * @param propertiesFileNames a list of properties file names.
  * @exception FrameworkException application error.  At present, the
  * errorCode is always 1100, and the errorText is a technician message,
  * not meant for the end user.
  * @return Properties the Properties object created.
*/


  public static Properties loadProperties(Logger logr, String[] propertiesFileNames)
         throws FrameworkException
  {
    Properties props = new Properties();
    if (logr == null)
    {
      String textMessage = "PropertiesUtil.loadProperties( ):  "
              + "method was passed a null pointer for its "
              + "first parameter (a \"Logger\")";
      throw new FrameworkException(1100, textMessage);
    }
    if (propertiesFileNames == null)
    {
      String textMessage = "PropertiesUtil.loadProperties( ):  "
              + "method was passed a null pointer for its "
              + "second parameter (a \"String[ ]\")";
      logr.logError(textMessage,3);
      throw new FrameworkException(1100, textMessage);
    }
    // The files are looked up as resources through the logger object's
    // class loader.
    ClassLoader classLoader = logr.getClass().getClassLoader();
    for (int i = 0 ; i < propertiesFileNames.length ; i++)
    {
      if (propertiesFileNames[i] == null)
      {
        String textMessage = "PropertiesUtil.loadProperties( ):  "
                + "method was passed a list of property file names "
                + "in which file name number " + (i + 1)
                + " was null";
        logr.logError(textMessage,0);
        throw new FrameworkException(1100, textMessage);
      }

      try
      {
        String textMessage = "PropertiesUtil.loadProperties( ):  "
                + "Loading properties from \"" + propertiesFileNames[i]
                + "\"";
        logr.logMessage(textMessage, 0);
        InputStream stream = classLoader.getResourceAsStream(propertiesFileNames[i]);
        // Each load adds to the same Properties object, so a key in a later file overwrites the
        // same key from an earlier one. A missing resource gives a null stream, and the exception
        // from loading it is reported with code 1100.
        props.load(stream);
      }
      catch (Exception e)
      {
        String textMessage = "PropertiesUtil.loadProperties( ):  "
                             + "Warning:  Failed to load properties from file \""
                             + propertiesFileNames[i] + "\".  Exception:  \""
                             + e + "\", stack trace = \""
                             + StringUtil.stackTrace(e) + "\"";
        logr.logError(textMessage, 3);
        throw new FrameworkException(1100, textMessage);
      }
    }
    return props;
  }

  /**
   * Return one page of ObjectIDs from a total array, using the logic
   * found in a Properties object to determine which page to return
   * and how many ObjectIDs it should contain.
   *
   * @param log The log object for this process
   * @param queryProp a Properties object describing the
   * page to return. If there is no currentPage or pageSize property, the
   * method returns the entire number of ObjectIDs.
   @param objectIDs the list of ObjectIDs to decide from which to return
   * one page
   @param resultProp A Properties object which will be used to display
   * information about the page being displayed, and about the numbers
   * of its previous and next pages.
   *
   * @return The chosen ObjectIDs from "objectIDs".  Also, the resultProp
   * parameter is filled with additional elements having suggested next and
   * previous page numbers.
   */


  public static ObjectID[] getPage(Logger log, Properties queryProp, ObjectID[] objectIDs, Properties resultProp)
          throws FrameworkException
  {
    // These are the standard field names on the query string.
    String currPage = "currentPage";
    String pSize = "pageSize";
    if (queryProp == null)
    {
      throw new FrameworkException(
        1002, "ObjectID: queryProp required for this process");
    }
    if ((objectIDs == null) || (objectIDs.length == 0))
    {
      return objectIDs;
    }
    String currentPageS = queryProp.getProperty(currPage);
    String pageSizeS = queryProp.getProperty(pSize);
    int currentPage = -1;
    int pageSize = -1;
    int currentPageSize = -1;
    int start = -1;
    int nextObject = -1;
    int currentObject = -1;
    int nextPage = -1;
    int previousPage = -1;

    // A currentPage or pageSize that is missing or invalid is reported with code 1001, while a
    // missing queryProp is reported with code 1002.
    if ((currentPageS != null) && (pageSizeS != null))
    {
      try
      {
        currentPage = Integer.parseInt(currentPageS);
        if (currentPage < 1)
        {
          throw new FrameworkException(1001
                  , "PropertiesUtil.ObjectID:  \"currentPage\" parameter (\""
                  + currentPageS +"\") is less "
                  + "than 1");
        }
      }
      catch (Exception ex)
      {
        String textMessage
                = "PropertiesUtil.ObjectID:  unable to process "
                + "\"currentPage\" parameter (\""
                + currentPageS + "\")";
        log.logError(textMessage,10);
        throw new FrameworkException(1001, textMessage);
      }
      try
      {
        pageSize = Integer.parseInt(pageSizeS);
        if (pageSize < 1)
        {
          throw new FrameworkException(1001,
                      "PropertiesUtil.ObjectID:  \"pageSize\" parameter (\""
                      + pageSizeS +"\") is less "
                      + "than 1");
        }
      }
      catch (Exception ex)
      {
        String textMessage
                = "PropertiesUtil.ObjectID:  unable to process "
                + "\"pageSize\" parameter (\""
                + pageSizeS + "\")";
        log.logError(textMessage,10);
        throw new FrameworkException(1001, textMessage);
      }
      }
    else
    {
      // If no currentPage or no pageSize is supplied, there's no point
      // in moving forward; just crank out the whole set.
      start = 0;
      pageSize = objectIDs.length;
      currentPage = 1;
    }
    // calculate everything.  If there is a partial page after the
    // requested page, set its size.
    currentPageSize = pageSize;
    // Pages are numbered from 1. For example, page 3 with pageSize 10 starts at index 20.
    start = (currentPage - 1) * pageSize;
    // When start equals the length, this check does not return, and the code below yields an empty
    // page. For example, 20 IDs with page 3 of size 10 returns an empty array, but page 4 returns
    // null.
    if (start > objectIDs.length)
    {
      // If the page lies beyond the end, don't do anything with resultProp --
      // just return NULL
      return null;
    }
    // Reaching the end exactly, as with 20 IDs and page 2 of size 10, also leaves nextPage unset,
    // so NEXTPAGE is only written when more IDs remain.
    if (start + pageSize >= objectIDs.length)
    {
      // The end is reached, so the current page size is less than a full page
      currentPageSize = objectIDs.length - start;
    }
    else
    {
      // Otherwise, the next page isn't the end
      nextPage = currentPage + 1;
    }
    ObjectID[] retIDs = new ObjectID[currentPageSize];
    int outint = 0;
    for (int i = start ; outint < currentPageSize ; outint++, i++)
    {
      retIDs[outint] = objectIDs[i];

    }
    // Now, mark all values in resultProp
    resultProp.setProperty(CURRENTFIRSTOBJECT,"" + (start +1));
    resultProp.setProperty(CURRENTLASTOBJECT,"" + (start + currentPageSize));
    resultProp.setProperty(TOTALOBJECTS,"" +  objectIDs.length);
    resultProp.setProperty(CURRENTPAGE,"" + currentPage);
    resultProp.setProperty(PAGESIZE,"" + pageSize);
    resultProp.setProperty(CURRENTPAGESIZE,"" + currentPageSize);
    if (nextPage >= 0)
    {
      resultProp.setProperty(NEXTPAGE,"" + nextPage);
      resultProp.setProperty(NEXTOBJECT,"" + (start + pageSize + 1));
    }
    if (currentPage > 1)
    {
      // If currentPage > 1 there's a previous page.
      previousPage = currentPage - 1;
      resultProp.setProperty(PREVIOUSPAGE,"" + previousPage);
      // The first object on the previous page.
      resultProp.setProperty(PREVIOUSOBJECT,"" + (start + 1 - pageSize));
    }
    // This is the ceiling of length divided by pageSize, and it assumes length is at least 1,
    // which the early return above guarantees. For example, 21 IDs with pageSize 10 gives 3 pages.
    int totalPages = ((objectIDs.length - 1) / pageSize) + 1;
    resultProp.setProperty(TOTALPAGES,"" + totalPages);
    return retIDs;
  }

  /**
   * Look in a Properties object for a pattern like:
   * <p><code<blockquote><pre>
   *   <PropertyPrefix>.name.1= aName
   *   <PropertyPrefix>.name.2=  anotherName
   *   <PropertyPrefix>.name.3=  yetAnotherName
   *   <PropertyPrefix>.value.1= aValue
   *   <PropertyPrefix>.value.2=  anotherValue
   *   <PropertyPrefix>.value.3=  yetAnotherValue
   * </pre><blockquote></code>&nbsp;</p>
   * and return one properties object containing
   * <p><code<blockquote><pre>
   *   aName = aValue
   *   anotherName = anotherValue
   *   yetAnotherName = yetAnotherValue
   * </pre><blockquote></code>&nbsp;</p>
   * @param prefix of the properties to be searched
   * @param exProp the properties list
   * @return Return a new Properties object containing the extrapolated
   * properties.  If none can be found, return NULL.
  */
  public static Properties getSubsetNameValue(String prefix
                                            ,Properties exProp)
  {
    if (prefix == null) return null;
    if (exProp == null) return null;
    String name = null;
    String value = null;
    Properties retProp = new Properties();
    int i = 1;
    while(true)
    {
        name = exProp.getProperty(prefix + ".name." + i);
        value = exProp.getProperty(prefix + ".value." + i);
        // Pairs are read from index 1 upward, and reading stops at the first index where the name
        // or the value is missing. Later indexes past that gap are ignored.
        if ((name == null) || (value == null))
            break;
        retProp.setProperty(new String(name),new String(value));
        i++;
    }
    // When nothing matched at index 1, this returns null rather than an empty Properties.
    if (i == 1)
        return null;
    return retProp;
  }

 /**
   * conditionally copy one property from one properties object to another
   * property object.  If the value is null, don't do anything.
   * If there's already a
   * name matching the key parameter in toProp, that name will be overwritten.
   * @param fromProp The source properties object
   * @param toProp the destination properties object
   * @param key the name to be copied.  The name is unchanged.
   */
  public static void copyNonNull(Properties fromProp, Properties toProp,
                                        String key)
  {
    copyNonNull(fromProp, toProp,key,null);
  }

 /**
   * conditionally copy one property from one properties object to another
   * property object.
   * If there's already a
   * name matching the key parameter in toProp, that name will be overwritten.
   * @param fromProp The source properties object
   * @param toProp the destination properties object
   * @param key the name to be copied.
   * @param defaultValue the value to pad in if the value is not present
   * or is a zero length string.  NOTE -- if this value is null, its a no-op.
   */
  public static void copyNonNull(Properties fromProp, Properties toProp,
                                        String key, String defaultValue)
  {
    if (fromProp == null) return;
    if (toProp == null) return;
    if ((key == null) || (key.length() == 0)) return;
    String value = fromProp.getProperty(key);
    if ((value == null) || (value.length() == 0))
    {
      // A missing or empty value with no usable default leaves toProp unchanged, so an existing
      // entry in toProp is never cleared.
      if ((defaultValue == null) || (defaultValue.length() <= 0))
      {
        return;
      }
      value = defaultValue;
    }
    // Note -- if "to" exists, it will be overwritten
    toProp.setProperty(key,value);
  }

 /**
   * variant on the last one which permits the name to be modified
   * @param fromProp The source properties object
   * @param toProp the destination properties object
   * @param fromKey the name to be copied.
   * @param toKey the name to be copied to.  If it's NULL, it will be
   * set to the fromKey.
   * @param defaultValue the value to pad in if the value is not present
   * or is a zero length string.  NOTE -- if this value is null, its a no-op.
   */

  public static void copyNonNull(Properties fromProp, Properties toProp,
                                        String fromKey, String toKey,
                                        String defaultValue)
  {
    if (fromProp == null) return;
    if (toProp == null) return;
    if ((fromKey == null) || (fromKey.length() == 0)) return;
    // An empty or null target key falls back to the source key name.
    if ((toKey == null) || (toKey.length() == 0)) toKey = fromKey;
    String value = fromProp.getProperty(fromKey);
    if ((value == null) || (value.length() == 0))
    {
      if ((defaultValue == null) || (defaultValue.length() <= 0))
      {
        return;
      }
      value = defaultValue;
    }
    // Note -- if "to" exists, it will be overwritten
    toProp.setProperty(toKey,value);
  }


}
