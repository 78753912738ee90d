/*
 * Reads a process file in which each line holds an object id, the words "Coverage tgnadmin" and
 * numeric topic codes, and rebuilds each object's Dublin Core so its coverage.tgnadmin and
 * coverage.number fields match those codes. The constructor loads settings through Framework
 * properties, and main then calls process and cleanup in that order. process reads lines and hands
 * each one to processLine. processLine fetches the Dublin Core, strips the old coverage fields,
 * adds a name and number pair per code, and writes the result back unless bypassUpdate is set.
 * Topic names come from a second file, loaded lazily, and the run totals are reported by cleanup.
 */
package org.dordabex.framework.utility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Properties;
import java.util.StringTokenizer;

import org.dordabex.framework.dataManagement.RepoExtractManager;
import org.dordabex.framework.dataManagement.RepoManager;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.DIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RepoExtractResult;
import org.dordabex.framework.qa.QABase;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DublinCoreGeoLocUpdate  extends QABase {

   Framework             m_framework   = null;
   RepoManager           m_rm; // write
   RepoExtractManager    m_rem; // read

   String                m_userHome;
   String                m_accessGroupID;
   boolean               m_bypassUpdate = false;
   /**
    * Zero or less means no limit; a positive value caps how many non-empty lines are handed to
    * processLine.
    */
   int                   m_stopAfter    = 0;
   String                m_processFileName;
   String                m_topicFile;

   /**
    * Counts lines handed to processLine, including ones that failed; blank lines are subtracted
    * again by processLine.
    */
   int                   totalRead      = 0;
   int                   totalUpdated   = 0;
   Properties            topicNames;


   /**
    * Constructor
    */
   public DublinCoreGeoLocUpdate(String[] fargs)  
      throws FrameworkException 
   {
      m_framework = new Framework(fargs);

      m_rm  = m_framework.getRepoManager();
      m_rem = m_framework.getRepoExtractManager();

      m_userHome          = getProperty(  "DublinCoreGeoLocUpdate.userHome", "");
      m_processFileName   = getProperty(  "DublinCoreGeoLocUpdate.processFile", "CDL/data/cdl.topic.meta.file1.20050926.txt");
      m_topicFile         = getProperty(  "DublinCoreGeoLocUpdate.topicFile", "CDL/data/cdl.topic.meta.file2.20050926.txt");
      String w_stopAfter = getProperty(  "DublinCoreGeoLocUpdate.stopAfter", "0");
      // A value that is not an integer falls back to 0, which means no limit.
      try {
         m_stopAfter = Integer.parseInt(w_stopAfter);
      }
      catch  (Exception e) {
         m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Error processing stopAfter property. stopAter = 0 (no limit) assumed. Error: " + e, 0);
         m_stopAfter = 0;
      }
      // Defaults to "yes", so without the property the run only logs; writes happen only when the
      // value is anything other than "yes", ignoring case.
      m_bypassUpdate = "yes".equalsIgnoreCase( getProperty("DublinCoreGeoLocUpdate.bypassUpdate", "yes") );

   }

   /**
    * Bootstrap execution
    */
   public static void main(String[] args)
      throws FrameworkException
   {

      // The QA property file is appended after the ingest and server property files before they
      // are handed to the Framework.
      String propf1[] = getPropertyFileNames("ingest","server");
      String propf2[] = new String[propf1.length + 1];
      for(int i=0; i < propf1.length; i++) {
         propf2[i] = propf1[i];
      }
      propf2[propf1.length] = getQAPropertyFileName();

      DublinCoreGeoLocUpdate updater = new DublinCoreGeoLocUpdate(propf2);
      // cleanup closes the logger, so it must come last, and it is not reached if process throws.
      updater.process();
      updater.cleanup();
   
   }

   /**
    * Read the process file and update each object listed in it
    */
   public void process()  
      throws FrameworkException 
   {

      BufferedReader  in        = null;

      try {
         in = new BufferedReader(new FileReader(m_userHome+m_processFileName));
         String inLine;

         while ( (inLine = in.readLine()) != null ) {
            // shall we stop?
            if ( m_stopAfter > 0 && m_stopAfter <= totalRead ) {
               m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Run reached limit of " + m_stopAfter + " set by stopAfter property.", 0);
               return;
            }
            totalRead++;
            m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: " + totalRead + " : " + inLine, 10);

            // actually process input line - but check for exceptions
            try {
               // Failures on one line are logged and the loop moves on, so one bad object does not
               // stop the run.
               processLine(inLine);
            }
            catch (Exception e) {
               m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Exception while processing input line num " + totalRead + " : " + inLine + " : " + e, 30);
            }

         }
         // while
      }
      catch ( FileNotFoundException oops ) {
         // A missing process file or a read failure aborts the whole run with a
         // FrameworkException.
         m_framework.getLogger().logError("DublinCoreGeoLocUpdate: No such file as " + m_userHome+m_processFileName, 0);
         throw new FrameworkException(oops);
      }
      catch (Exception e) {
         m_framework.getLogger().logError("DublinCoreGeoLocUpdate: Exception: \n"+ StringUtil.stackTrace(e), 0);
         throw new FrameworkException(e);
      }

   } // process()


   /**
    * Clean up any resources allocated
    */
   public void cleanup() {
      m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: All done. Total read = " + totalRead + ", Total updated = " + totalUpdated, 10);
      m_framework.getLogger().close();
   }


   /**
    * Expects whitespace-separated tokens, for example "OID Coverage tgnadmin 12 34", which yields
    * two coverage pairs for the object OID.
    */
   private void processLine(String inLine)
     throws Exception
   {
      int count = 0;
      StringTokenizer st = new StringTokenizer(inLine);
      if ( !st.hasMoreTokens() ) {
         m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: input line was empty. Ignored", 10);
         // Cancels the increment made by process, so blank lines count toward neither totalRead
         // nor stopAfter.
         totalRead--; // don't clobber the input line count
         return;
      }
      String woid = st.nextToken();
      m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Object ID = " + woid, 15);
      // hasMoreTokens is tested first so nextToken cannot throw; the keyword match is
      // case-sensitive.
      if ( !st.hasMoreTokens() || !(st.nextToken().equals("Coverage")) ) {
         m_framework.getLogger().logError("DublinCoreGeoLocUpdate: Missing "+'"'+"Coverage tgnadmin"+'"'+" after the object id. Skipped... Input line = "+'"'+inLine+'"', 0);
         return;
      }
      if ( !st.hasMoreTokens() || !(st.nextToken().equals("tgnadmin")) ) {
         m_framework.getLogger().logError("DublinCoreGeoLocUpdate: Missing "+'"'+"Coverage tgnadmin"+'"'+" after the object id. Skipped... Input line = "+'"'+inLine+'"', 0);
         return;
      }

      ObjectID oid = new ObjectID(woid);
      RepoExtractResult rer = m_rem.getObject(oid, 3); // just dublin core
      DIPackage dip = rer.getDip();
      Document doc = dip.getDcDOM();
      if ( doc == null ) {
         m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: no dublin core for this object. OID = " + oid, 0);
         return;
      }
      m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Dublin Core as read: "+ DOMParser.documentToString(doc), 30);
      // Only the first qdc element is edited.
      Element qdc = (Element) doc.getElementsByTagName("qdc").item(0);

      // remove any/all preexisting coverage.tgnadmin and coverage.number fields
      NodeList list = qdc.getChildNodes();
      // Walks backwards because the child list is live: removing a node shifts later indices, and
      // a forward loop would skip the node after each removed one.
      for(int i = (list.getLength()-1); i >= 0; i--) {
         if ( list.item(i).getNodeName().equals("coverage.tgnadmin") ||
              list.item(i).getNodeName().equals("coverage.number") ) {
            qdc.removeChild(list.item(i));
         } 
      }        
      m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Dublin Core after delete:"+ DOMParser.documentToString(doc), 30);

      // and add what we have
      while (st.hasMoreTokens()) {
         String worktok = st.nextToken();
         // Pairs added before a bad token stay only in the in-memory DOM, because returning here
         // skips the write below.
         if ( !StringUtil.isNumeric(worktok) ) {
            m_framework.getLogger().logError("DublinCoreGeoLocUpdate: Topic "+'"'+worktok+'"'+" NOT numeric. Skipped rest of input line = "+'"'+inLine+'"', 0);
            return;
         }
         int code = Integer.parseInt(worktok);
         // Any non-zero value only marks that at least one code was added; it is not a tally.
         count=2;
         // Each code yields two sibling elements, the topic name looked up in the topic file and
         // then the number itself.
         DOMParser.addKeyValuePair( doc,                qdc, "coverage.tgnadmin", getTopicName(code), m_framework.getLogger());
         DOMParser.addKeyValuePair( doc,                qdc, "coverage.number",  code + "",           m_framework.getLogger());
      }
      m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Dublin Core after insertion:"+ DOMParser.documentToString(doc), 30);

      // A line with no codes still had its old fields removed in memory, but nothing is written,
      // so the stored Dublin Core keeps them.
      if ( count > 0 ) {
         if (m_bypassUpdate) { 
            m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Update of Dublin Core for object " + oid + " skipped due to bypassUpdate property", 0);
         } else {
            // The package sent for replacement carries only the object id and the edited Dublin
            // Core.
            AIPackage aip = new AIPackage();
            aip.setObjectID(oid);
            aip.setDublinCore(doc);
            m_rm.replaceDublinCore(aip);
            totalUpdated++;
         }
      }
      else {
         m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Dublin Core for object " + oid + " had no topics. Update skipped", 0);
      }
   } // processLine()

   private String getTopicName(long topicNum) {
      // The topic file is read on the first lookup; if it was missing, topicNames stays null and
      // the next lookup tries again.
      if ( topicNames == null ) {
         topicNames = fillInNames(m_userHome+m_topicFile);
      }
      return topicNames.getProperty(topicNum+"");
   }

   private Properties fillInNames(String fileName) {
      Properties names         = new Properties();
      BufferedReader  in       = null;

      try {
         in = new BufferedReader(new FileReader(fileName));
         String inLine;
         while ( (inLine = in.readLine()) != null ) {
            inLine = inLine.trim();
            // Splits at the first space, so "12 Some Place" maps key "12" to "Some Place"; a
            // non-numeric prefix throws, and the outer catch ends reading but keeps the names
            // loaded so far.
            int i = inLine.indexOf(' ');
            if ( i >= 0 ) {
               int catNum = Integer.parseInt(inLine.substring(0,i));
               inLine = inLine.substring(i).trim();
               names.setProperty(catNum+"", inLine);
            }
            else {
               m_framework.getLogger().logError("DublinCoreGeoLocUpdate: Ignoring line from "+fileName+". No blank delimiter(s) "+'"'+inLine+'"', 0);
            }
         }
         // while
      }
      catch ( FileNotFoundException oops ) {
         m_framework.getLogger().logError("DublinCoreGeoLocUpdate: No such file as " + fileName, 0);
         return null;
      }
      catch (Exception e) {
         m_framework.getLogger().logError("DublinCoreGeoLocUpdate: Exception: \n"+ StringUtil.stackTrace(e), 0);
      }
      return names;
   } // fillInNames( )


   /**
    * Every value found, or default used, is logged at level 0, so the log records the settings
    * each run used.
    */
   private String getProperty(String propertyName, String defaultValue) {
      String work = m_framework.getProperty( propertyName );
      if ( work == null ) { 
         work = defaultValue; 
         m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: Cannot find the " + propertyName + " property. Defaulting to "+'"'+defaultValue+'"', 0);
      }
      else {
         m_framework.getLogger().logMessage("DublinCoreGeoLocUpdate: " + propertyName + " property " + " = "+'"'+work+'"', 0);
      }
      return work;
   }



}
