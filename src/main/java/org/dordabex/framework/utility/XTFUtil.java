package org.dordabex.framework.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text index query utility functions
 */
public class XTFUtil
{
  /**
   * Add a facet element for each field of the comma-separated list to the
   * top element of the query: &lt;facet field="name" select="*"/&gt;.
   * A null or empty list leaves the query unchanged.
   */
  public static String setFacet(String query, String facets)
  {
      // Blank fields between commas are skipped, so ", a,,b " adds facets for a and b only.
      if (StringUtil.isEmpty(query) || StringUtil.isEmpty(facets)) return query;
      StringBuffer add = new StringBuffer();
      String[] fields = facets.split(",");
      for (int i = 0; i < fields.length; i++) {
          String field = fields[i].trim();
          if (field.length() > 0) {
              add.append("<facet field=\"" + XMLUtil.encodeXML(field) + "\" select=\"*\"/>");
          }
      }
      // end of the start tag of the top element
      Matcher matcher = Pattern.compile("<[^?!][^>]*?(/?)>").matcher(query);
      // The pattern skips "<?" and "<!" tags, so the first match is the start tag of the top
      // element. With no such tag the query comes back unchanged.
      if (!matcher.find()) return query;
      // A self-closing top element is opened and closed around the facets: <query x="1"/> with
      // facets "a" becomes <query x="1"><facet field="a" select="*"/></query>.
      if (matcher.group(1).length() > 0) {
          // The element name runs from after '<' up to the first whitespace, '/' or '>'.
          String name = query.substring(matcher.start() + 1).split("[\\s/>]", 2)[0];
          return query.substring(0, matcher.start(1)) + ">" + add + "</" + name + ">"
              + query.substring(matcher.end());
      }
      // The facets go right after the start tag, before the existing children.
      return query.substring(0, matcher.end()) + add + query.substring(matcher.end());
  }
}
