package org.dordabex.framework.utility;

import java.util.Vector;
import java.util.regex.Pattern;

import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.dataModel.RangeNormalize;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * DateNormalizer reads the dates of a Dublin Core record - the elements
 * named "date" or "date.&lt;qualifier&gt;", with any name space prefix -
 * and returns their normalized forms as "key=value" strings:
 * </p>
 * <pre>
 *   date.normalize  one per date: "1966", "1985/1988", "ca. 1900",
 *                   "after 1987", "before 1900"
 *   date.found      one per date stated exactly: its years, "1966", "1985-1988"
 *   date.guess      one per date that is approximate ("ca.", "c.", "circa",
 *                   "about", "before", "after", "?" or "[...]"): its years
 *   date.temper     one per date: its years, "1966", "1985-1988"
 *   date.tokens     every year of all dates: "1985 1986 1987 1988"
 *   date.decade     every decade of all dates: "1980"
 *   date.era        one per era and decade: "name::1980" (with era rules)
 * </pre>
 * <p>
 * Dates are read to the year. A record whose dates hold no year gives
 * date.normalize, date.temper and date.tokens of "(:unkn)Unknown".
 * </p>
 */
public class DateNormalizer
{
  private final static String UNKNOWN = RangeNormalize.UNKNOWN;

  // Output keys - elements with these names are not read as dates
  //
  private final static String[] KEYS = { "date.normalize", "date.found",
    "date.guess", "date.temper", "date.tokens", "date.decade", EraNormalize.ERA };

  /**
   * Word boundaries keep "pre" from matching inside "present" and "post" from matching inside
   * "postwar".
   */
  private final static Pattern BEFORE = Pattern.compile("\\b(before|prior to|pre|until)\\b");
  private final static Pattern AFTER = Pattern.compile("\\b(after|since|post)\\b");
  /**
   * The short forms count only when a digit follows and no letter comes before. For example,
   * "africa 1900" is not read as circa.
   */
  private final static Pattern CIRCA = Pattern.compile(
    "\\b(circa|approx|approximately|about|around)\\b|(?<![a-z])(ca\\.?|c\\.)\\s*\\d");

  private Framework m_framework = null;

  /**
  * Constructs a DateNormalizer object
  */
  public DateNormalizer()
  {
  }

  /**
  * Keep the framework for logging - no properties are read
  *
  * @param    fw framework
  */
  public void initialize(Framework fw)
  {
    m_framework = fw;
  }

  /**
  * Extract and normalize the dates of a Dublin Core record
  *
  * @param    objName object name for the log
  * @param    dcRoot root element of the Dublin Core
  * @param    eras era rules - null for no date.era
  * @return   "key=value" strings - empty if dcRoot is null
  * @exception FrameworkException element text cannot be read
  */
  public String[] extract(String objName, Element dcRoot, EraNormalize eras)
    throws FrameworkException
  {
    Vector lines = new Vector(20);
    if(dcRoot == null)
      return new String[0];

    // Normalize each date
    //
    Vector normList = new Vector(10);
    // "*" gives every descendant element in document order, so nested date elements are read too.
    // The output lines follow that order.
    NodeList nl = dcRoot.getElementsByTagName("*");
    for(int i = 0; i < nl.getLength(); i++) {
      Element element = (Element)nl.item(i);
      if(!isDate(element.getNodeName()))
        continue;

      String date = DOMParser.getSimpleElementText(element);
      if(date == null)
        continue;

      // Span of years - skip a date with no year
      //
      RangeNormalize one = new RangeNormalize();
      // Each date gets its own RangeNormalize to find its own span. The combined marks of all
      // dates come later from rn.
      one.setMetadata(new String[] { date });
      char[] years = one.getYearArray();
      int start = -1;
      int end = -1;
      // getSpan marks one unbroken span, so the first and last marked years are its ends.
      for(int year = 0; year < years.length; year++) {
        if(years[year] == ' ') continue;
        if(start < 0) start = year;
        end = year;
      }
      if(start < 0) {
        log(objName + " no year in date:" + date);
        continue;
      }

      // Qualifier - before and after only for a single year
      //
      String lower = date.toLowerCase();
      boolean before = BEFORE.matcher(lower).find();
      boolean after = AFTER.matcher(lower).find();
      boolean circa = CIRCA.matcher(lower).find();
      String qualifier = null;
      // "before" and "after" are kept only for a single year. A range with those words gets "ca."
      // only if circa also matched, and otherwise no qualifier, though it still counts as a guess.
      if(start == end  &&  before)
        qualifier = "before ";
      else if(start == end  &&  after)
        qualifier = "after ";
      else if(circa)
        qualifier = "ca. ";
      // '?' and '[' make a date a guess without giving it a qualifier.
      boolean guess = before  ||  after  ||  circa
                      ||  (lower.indexOf('?') >= 0)  ||  (lower.indexOf('[') >= 0);

      String temper = "" + start;
      String normalize = "" + start;
      if(start != end) {
        temper = start + "-" + end;
        normalize = start + "/" + end;
      }
      if(qualifier != null)
        normalize = qualifier + normalize;

      // The normalized forms are parsed again at 431. RangeNormalize ignores the qualifier words,
      // so "after 1987" gives 1987 only.
      normList.add(normalize);
      add(lines, "date.normalize=" + normalize);
      // Each date gives exactly one of date.guess and date.found.
      add(lines, (guess ? "date.guess=" : "date.found=") + temper);
      add(lines, "date.temper=" + temper);
      log(objName + " date:" + date + " normalize:" + normalize);
    }

    // No date with a year
    //
    if(normList.size() == 0) {
      // In this case no date.decade or date.era lines are added.
      add(lines, "date.normalize=" + UNKNOWN);
      add(lines, "date.temper=" + UNKNOWN);
      add(lines, "date.tokens=" + UNKNOWN);
      return (String[])lines.toArray(new String[0]);
    }

    // Tokens, decades and eras of all dates
    //
    RangeNormalize rn = new RangeNormalize();
    rn.setMetadata((String[])normList.toArray(new String[0]));
    add(lines, "date.tokens=" + rn.getNormalizeYearTokens());
    add(lines, "date.decade=" + rn.getNormalizeDecade());

    if(eras != null) {
      Vector eraList = new Vector(10);
      // The era lines go through add, so duplicates are dropped.
      eras.addErasBrowse(rn, EraNormalize.ERA, eraList);
      for(int i = 0; i < eraList.size(); i++)
        add(lines, (String)eraList.get(i));
    }

    return (String[])lines.toArray(new String[0]);
  }

  /**
  * Is this element a date - "date" or "date.<qualifier>", not an output key
  */
  private boolean isDate(String name)
  {
    // With no prefix, indexOf gives -1 and the whole name is kept. For example, "dc:date.issued"
    // becomes "date.issued".
    name = name.substring(name.indexOf(':') + 1);
    if(!name.equals("date")  &&  !name.startsWith("date."))
      return false;
    for(int i = 0; i < KEYS.length; i++)
      if(name.equals(KEYS[i])) return false;
    return true;
  }

  /**
  * Add a line once
  */
  private void add(Vector lines, String line)
  {
    // Keeps each line once, so equal dates give a single set of lines. contains scans the whole
    // Vector.
    if(!lines.contains(line))
      lines.add(line);
  }

  private void log(String message)
  {
    if(m_framework != null)
      m_framework.getLogger().logMessage("DateNormalizer: " + message, 10);
  }

}
