package org.dordabex.framework.dataModel;

import java.util.Vector;

import org.dordabex.framework.utility.Framework;

/**
 *
 * A Java Bean that wraps up the results of an Extract operation. <p> </p>
 */
public class RepoExtractResult {

   private Vector m_dips = new Vector(10);
   protected Framework m_fw = null;

   public RepoExtractResult() {
   }

   public DIPackage[] getDips() {
      DIPackage[] dummy = new DIPackage[0];
      return (DIPackage[]) m_dips.toArray(dummy);
   }

   /**
    * Returns the first DIP added, or null when none were added; later DIPs are only reachable
    * through getDips.
    */
   public DIPackage getDip() {
      if (m_dips.size() == 0) {
         return null;
      }
      return (DIPackage) m_dips.elementAt(0);
   }

   /**
    * Nulls are not filtered, so getDip and getDips may hand back null entries.
    */
   public void addDip(DIPackage dip) {
      m_dips.addElement(dip);
   }

}
