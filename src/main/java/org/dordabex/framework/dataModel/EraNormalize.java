package org.dordabex.framework.dataModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.dordabex.framework.utility.FrameworkRuntimeException;

/*
 * <p>
 * EraNormalize allows you to take a propertySet that contains era
 * information and convert it into a set of strings that allow you 
 * to group the decades in a range - such as for a browse.
 *</p>
 *
 * <p>
 * This is only decade based functionality.</p>
 * 
 */

public class EraNormalize
{
  public final static String ERA = "date.era";  // begin set of era keys with this
  private final static int EMPTY = -1;
  
  private Vector eraList = null;
  
  /**
  * Constructs an EraNormalize object
  *
  * @param eraProp set of era to process
  *
  */
  public EraNormalize(Properties eraProp)
  {
    setEraArray(eraProp);
  }

  /**
  * Set up Era array
  *
  * @param    eraProp set of eras to process - values in "start-end" format
  */
  public void setEraArray(Properties eraProp)
  {

    // Null or empty input leaves any earlier era list unchanged.
    if(eraProp == null  ||  eraProp.size() == 0)
      return;

    // Set up era array processing 
    //    
    eraList = new Vector(eraProp.size());

    // Process properties - get all era
    //
    Enumeration list = eraProp.propertyNames();
    String name = null;
    String value = null;

    // Process all era properties
    //
    Vector years1 = new Vector(100);
    Vector years2 = new Vector(100);
    
    while(list.hasMoreElements()) {
      name = (String)list.nextElement();
      value = eraProp.getProperty(name);
      
      if(name == null  ||  value == null)
        continue;
      
      // Define Era Range 
      //

      EraRange eraRange = new EraRange(name, value);
      eraList.add(eraRange);
    }
    
    // Set start and end years for range
    //
    for(int i = 0; i < eraList.size(); i++) {
      EraRange eraRange = (EraRange)eraList.get(i);
      String era = eraRange.value;
    
      // Each value must be "start-end", spaces around the dash allowed, for example "1900 - 1945".
      String[] result = era.split("\\s*-\\s*");
      if(result == null)
        return;
      
      // A non-numeric part throws NumberFormatException; a value without a dash throws on
      // result[1].
      int start = Integer.parseInt(result[0]);
      int end = Integer.parseInt(result[1]);
        
      // Equal start and end are allowed, giving a single-year era.
      if(start > end)
        throw new FrameworkRuntimeException(1001, 
                                                "EraRange invalid - start > end");

      eraRange.start = start;
      eraRange.end = end;
    }
  }

  public void addErasBrowse(RangeNormalize rangeNormalize, String eraKey, Vector eras)
  {
    if(eras == null)
      return;
    
    int cnt = 0;

    if(rangeNormalize == null)
       return;

    // No eras defined
    //
    if(eraList == null)
       return;

    // Each index is treated as a year; a space entry means no data for that year.
    char[] yearArray = rangeNormalize.getYearArray();
    if(yearArray == null)
      return;
    
    
    //  Setup start and end-dates
    //
    Hashtable token = new Hashtable(100);
    for(int year = 0; year < yearArray.length; year++) {
      if(yearArray[year] == ' ') continue;
      
      // Loop thru era looking for a match
      //
      for(int i = 0; i < eraList.size(); i++) {

        // have range - see if there is a match
        //
        EraRange eraRange = (EraRange)eraList.get(i);
        
        // Bounds are inclusive at both ends.
        if(year < eraRange.start  || year > eraRange.end) continue;
               
        // we have a match - set key to decade - ex 1910 for 1910-1919
        //
        int yearDecade = year / 10;
        // Keyed in a Hashtable so each era and decade pair appears once, for example "war::1910".
        token.put("" + eraRange.name + "::" + yearDecade + '0', "set");

      }
    }

    // Pick up the tokens for all token base
    //
    if(token.size() > 0) {
      Enumeration list = token.keys();
      String key = null;
      StringBuffer buf = new StringBuffer(1000);

      while(list.hasMoreElements()) {
        key = (String)list.nextElement();

        buf = new StringBuffer();
        buf.append(eraKey);
        buf.append('=');
        buf.append(key);
        
        buf = new StringBuffer();
        // Output order follows Hashtable key order, not year order.
        eras.add(eraKey + "=" + key);
      }
    }
  }


  /**
   * Holds Timerange for Era processing
   */
  private class EraRange
  {
    public String name  = null;   // name of Era range
    public String value = null;   // range in string format
    public int start    = 0;      
    public int end      = 0;
    
    EraRange(String name, String value) {
      this.name = name;
      this.value = value;
    }
  }

}
