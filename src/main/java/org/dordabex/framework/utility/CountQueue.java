package org.dordabex.framework.utility;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * group a set of named counters
 */
public class CountQueue {
   private static final String NAME = "CountQueue";
   private static final String message = NAME +":";
   private Hashtable queue = new Hashtable();


   /** 
    * given another CountQueue, add each element to ourself
    */
   public void bump(CountQueue inCount) { 
      // A null or empty source is a no-op; the rest adds each source total to the counter of the
      // same name, creating counters as needed.
      if ( inCount == null || inCount.size() == 0 ) return;

      // The source is read without holding its lock, so totals bumped there meanwhile may or may
      // not be included.
      Enumeration e = inCount.queue.keys();
      while( e.hasMoreElements() ) {
         String name = (String) e.nextElement();
         Cnt cnt = (Cnt) inCount.queue.get( name );
         int amount = cnt.total;
         bump(name,amount);
      }

   }


   /**
    * bump the counter of name by one
    */
   public void bump(String name) { bump(name,1); }

   /**
    * bump the counter of name by amount 
    */
   public synchronized void bump(String name, int amount) { 
      // Null or empty names are silently ignored, so they never appear in dump().
      if ( name == null || name.length() == 0 ) return;
      Cnt cnt = (Cnt) queue.get(name);
      if ( cnt == null ) { cnt = new Cnt(); }
      // A negative amount decrements the counter; int overflow wraps without any check.
      cnt.total += amount;
      queue.put(name,cnt);
   }

   /**
    * remove all entries from this queue
    */
   public synchronized void clear() { queue.clear(); }

   /**
    * return this queue as a string, sorted by name
    *
    *  example: " - A=66 - B=66 - BCD=66"
    */
   public synchronized String dump() { 
      if ( queue.size() == 0 ) return "";

      // Capacity guess of about 50 chars per entry; the buffer grows past it if needed.
      StringBuffer buf = new StringBuffer(queue.size()*50);

      Vector v = new Vector( queue.keySet() );
      // Keys are sorted so the dump order is stable and alphabetical, e.g. A before B before BCD.
      Collections.sort(v);
      Iterator it = v.iterator();
      String key = null;
      Cnt cnt = null;
      int value = 0;

      while( it.hasNext() ) {
         key = (String) it.next();
         cnt = (Cnt) queue.get(key);
         value = cnt.total;
         buf.append(" - ").append(key).append("=").append(value);
      }
      return buf.toString();

   }

   /**
    * current size of this queue
    */
   public int size() { return queue.size(); }


   /** represents an actual count for a named type */
   private class Cnt {
      public int total = 0;
   }

}
