/*
 * Rewrites the Dublin Core subject entries of repository objects from a line-based input file.
 * main builds the property file list and constructs the updater, which reads its settings through
 * the framework. process then hands each input line to processLine, and cleanup logs the totals
 * and closes the logger. For one object, processLine fetches its Dublin Core and removes its
 * subject.normal, subject.number and cdl.view children. It then adds a view entry and one subject
 * pair per category of each listed topic, and writes the result back unless bypass is set.
 * Category names, topic names and the topic-to-category map are loaded from three files on first
 * use and cached in instance fields.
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

public class DublinCoreTopicUpdate extends QABase
{
    // ----- Instance 
    Framework m_framework=null;
	RepoManager m_rm;
	RepoExtractManager m_rem;
    /**
     * Prefix joined directly before every file name with no separator added, so it must carry its
     * own trailing separator; defaults to empty.
     */
    String     m_userHome;
    String     m_processFileName;
    String m_accessGroupID;
    /**
     * When true, processLine still builds and logs the new Dublin Core but never writes it to the
     * repository.
     */
    boolean    m_bypassUpdate = false;
    /**
     * Maximum number of input lines to process; zero or a negative value means no limit, as
     * checked in process.
     */
    int        m_stopAfter = 0;
    /**
     * Counts non-blank lines handed to processLine; process increments it before each call and
     * processLine takes it back for blank lines.
     */
    int        totalRead = 0;
    /**
     * Counts objects whose Dublin Core was actually replaced in the repository.
     */
    int        totalUpdated = 0;
    
    String     m_categoryFile;
    String     m_topicFile;
    String     m_categoryTopicFile;
    /**
     * Maps category number strings to names; null until getCatName first needs it.
     */
    Properties categoryNames;
    /**
     * Maps topic number strings to names; null until getTopicName first needs it.
     */
    Properties topicNames;
    /**
     * Maps a topic number string to a blank-separated list of category numbers, built by
     * fillInvertNames on the first lookup.
     */
    Properties categoryTopics;
    
    /**
     * Builds the framework from the given property files, then reads each setting through
     * getProperty, which logs either the found value or the default used.
     */
    public DublinCoreTopicUpdate(String[] fargs)
    	throws FrameworkException
    {
        //create the framework
        m_framework = new Framework(fargs);
        
        m_rm = m_framework.getRepoManager();
        m_rem = m_framework.getRepoExtractManager();

        m_userHome = this.getProperty(
            "DublinCoreTopicUpdate.userHome", "");
        m_processFileName = this.getProperty(
            "DublinCoreTopicUpdate.processFile",
               "CDL/data/cdl.topic.meta.file1.20050926.txt");
        m_categoryFile = this.getProperty(
            "DublinCoreTopicUpdate.categoryFile", "CDL/data/categories.txt");
        m_topicFile = this.getProperty(
            "DublinCoreTopicUpdate.topicFile", "CDL/data/cdl.topic.meta.file2.20050926.txt");
        m_categoryTopicFile = this.getProperty(
            "DublinCoreTopicUpdate.categoryTopicFile", "CDL/data/cdl.topic.meta.file3.20050926.txt");
        String w_stopAfter = this.getProperty(
                "DublinCoreTopicUpdate.stopAfter", "0");
        try
        {
            // A non-numeric stopAfter is logged and treated as zero, meaning no limit.
            m_stopAfter = Integer.parseInt(w_stopAfter);
        }
        catch(Exception e){
            m_framework.getLogger().logMessage("DublinCoreTopicUpdate: " + 
              "Error processing stopAfter property. " + 
              "stopAter = 0 (no limit) assumed. Error: " + e, 
              0);  
            m_stopAfter = 0;
        }
        // Updates are bypassed when the value is yes in any case; because the default is yes, real
        // updates happen only when the property is set to something else.
        m_bypassUpdate = "yes".equalsIgnoreCase(
            this.getProperty("DublinCoreTopicUpdate.bypassUpdate", "yes"));

    }
    
   
    // ----- Class
    public static void main(String[] args)
    	throws FrameworkException
    {
        // build out the property file names so that:
        // the first is the ingest class framework
        // the last is the Repo qa property file
        String[] propf1 = getPropertyFileNames(
            "ingest",
            "server");
        // Copies the framework property file names into an array one slot longer so the QA
        // property file can be appended as the last entry.
        String[] propf2 = new String[propf1.length +1];
        for(int i=0; i < propf1.length;i++) {
            propf2[i] = propf1[i];
        }
        propf2[propf1.length] = getQAPropertyFileName();

        DublinCoreTopicUpdate updater =
            new DublinCoreTopicUpdate(propf2);
        // If process throws a FrameworkException it propagates out of main, so cleanup is not
        // reached and the totals are not logged.
        updater.process();
        updater.cleanup();
    }
    
    
    // ----- Instance
    

    // process all lines from the input
    public void process()
    	throws FrameworkException
    {
        BufferedReader in = null;
        String inLine;
        
        try {
            in = new BufferedReader(
                    new FileReader(
                        m_userHome+ m_processFileName));
            while((inLine = in.readLine()) != null)
            {
                // Checked before counting, so with stopAfter 3 the fourth line is read, the test 3
                // <= 3 succeeds, and the run ends after exactly three processed lines.
                if(m_stopAfter > 0 && m_stopAfter <= totalRead) {
                    m_framework.getLogger().logMessage(
                      "DublinCoreTopicUpdate: Run reached limit of "+
                        m_stopAfter + " set by stopAfter property.", 
                    0);                      	               	
                    return;
                }
                totalRead++;
                m_framework.getLogger().logMessage(
                    "DublinCoreTopicUpdate: " + totalRead + " : " + 
                         inLine, 
                    10);
                // An exception for one line is logged with its line number and the loop continues,
                // so one failing object does not stop the run.
                try {
                    processLine(inLine); 
                } catch (Exception e) {
                    m_framework.getLogger().logMessage(
                        "DublinCoreTopicUpdate: " + 
                          "Exception while processing input line num " + 
                          totalRead + " : " + inLine + " : " + e,
                         30);                	
                }
            }
        } 
        
        catch(FileNotFoundException oops) {
            // A missing input file is logged and ends the run by rethrowing it wrapped in
            // FrameworkException.
            m_framework.getLogger().logError(
                "DublinCoreTopicUpdate: " + 
                  "No such file as "+m_userHome + m_processFileName, 
                  0);            
            throw new FrameworkException(oops);            	
        } catch (Exception e) {
            // Any other failure outside processLine, such as a read error, is logged with its
            // stack trace and rethrown.
            m_framework.getLogger().logError(
              "DublinCoreTopicUpdate: Exception: \n"+
                  StringUtil.stackTrace(e), 
              0);
            throw new FrameworkException(e);
        }
    }

    /**
     * Closes the shared framework logger, so it is meant to be the last call made on this object.
     */
    public void cleanup()
    {     
        m_framework.getLogger().logMessage(
            "DublinCoreTopicUpdate: " + 
           "All done. Total read = " + totalRead + ", Total updated = " + 
             totalUpdated, 
           10);
        
        m_framework.getLogger().close();
    }
    
 
    /**
     * Expects whitespace-separated tokens: an object ID, the words Subject and normal, then zero
     * or more numeric topic numbers, for example an ID followed by Subject normal 5 7.
     */
    private void processLine(String inLine)
    throws Exception
    {    
        int count = 0;
        // STEP 1: get the object ID (and strip off the blank tokens)
        StringTokenizer st = new StringTokenizer(inLine);
        if(!st.hasMoreTokens())
        {
            m_framework.getLogger().logMessage(
                "DublinCoreTopicUpdate: " + 
                 "input line was empty. Ignored",
                 10);
            // Blank lines are not counted, undoing the increment made in process before the call.
            totalRead--;
            return;
        }
        String woid = st.nextToken();
        m_framework.getLogger().logMessage(
                "DublinCoreTopicUpdate: " +
            "Object ID = " + woid, 
                15);
        
        // The token is consumed by this test, so the check below reads the word after it.
        if(!st.hasMoreTokens() || ! st.nextToken().equals("Subject"))
        {
            m_framework.getLogger().logError(
                   "DublinCoreTopicUpdate: " +
                    "Missing \"Subject normal\" after the object id. "+
                    "Skipped... Input line = \""+inLine+"\"", 
                    0);
            return;
        }
        if(!st.hasMoreTokens() || ! st.nextToken().equals("normal"))
        {
            m_framework.getLogger().logError(
                    "DublinCoreTopicUpdate: " +
                   "Missing \"Subject normal\" after the object id. "+
                    "Skipped... Input line = \""+inLine+"\"", 
                    0);
            return;
        }
        
        ObjectID oid = new ObjectID(woid);
        
        // STEP 2) Get the Dublin Core for this object                
        RepoExtractResult rer = m_rem.getObject(oid, 3);
        DIPackage dip = rer.getDip();
        Document doc = dip.getDcDOM();
        // A null Dublin Core document means the object has none, and the line is skipped without
        // any update.
        if(doc == null) {
            m_framework.getLogger().logMessage(
                    "DublinCoreTopicUpdate: " + 
                    "no dublin core for this object. OID = " + oid, 
                    0);
            return;
        }

        m_framework.getLogger().logMessage(
                "DublinCoreTopicUpdate: " +
        		"Dublin Core as read: "+
        		DOMParser.documentToString(doc), 
        		30);
        
        // STEP 3. delete old subject stuff
        Element qdc = (Element)doc.getElementsByTagName("qdc").item(0);
		// Expects a qdc element in the document. Children are scanned from the last index down
		// because the NodeList is live and shrinks on removal; counting upward would skip the
		// sibling that follows each removed node.
		NodeList list = qdc.getChildNodes();
		for(int i=list.getLength()-1; i >= 0; i--)
		{				    			    
			if(list.item(i).getNodeName().equals("subject.normal") || 
			   list.item(i).getNodeName().equals("subject.number")  ||
			   list.item(i).getNodeName().equals("cdl.view")){
			    qdc.removeChild(list.item(i));			    	
			}
		}
        m_framework.getLogger().logMessage(
                "DublinCoreTopicUpdate: " +
        		"Dublin Core after delete:"+
        		DOMParser.documentToString(doc), 30);

        // Insert amwest as view
        DOMParser.addKeyValuePair(doc, qdc, "cdl.view", "amwest",
             m_framework.getLogger());
        
        // STEP 4) Loop over the set of named topics
        while(st.hasMoreTokens()) {
            String topicString = st.nextToken();
            // A non-numeric topic ends the whole line, so pairs already added to the DOM are
            // discarded and no update is made.
            if(!StringUtil.isNumeric(topicString)) {
                m_framework.getLogger().logError(
                        "DublinCoreTopicUpdate: " +
                	"Topic \""+topicString+"\" NOT numeric. "+
                        "Skipped rest of input line = \""+inLine+"\"", 
                        0);
                return;
            }
            int topicNum = Integer.parseInt(topicString);
            
            // For each topic, now let's get all of the corresponding
            // categories (topics can be in multiple categories)
            StringTokenizer cats = getCategoriesByTopic(topicNum);
            // A topic with no mapped categories is skipped, but the remaining topics on the line
            // are still processed.
            if(cats == null) {
                m_framework.getLogger().logError(
                        "DublinCoreTopicUpdate: " +
                    	"No categories for topic "+topicNum+". "+
                        "Skipped topic for input line = \""+inLine+"\"", 
                        0);
                continue;
            }
            while(cats.hasMoreTokens()) {
                String catString = cats.nextToken();
                // Category tokens come from the category-topic file and are parsed without
                // checking, so a non-numeric one throws and process logs the failure for this
                // line.
                int catNum = Integer.parseInt(catString);
                
                // STEP 4) Finally, we can now add this topic/category
                // to the DC for this object
                count=2;
                // Each category of a topic adds one pair of entries; for category 2 and topic 5,
                // subject.normal becomes the category name, two colons and the topic name, and
                // subject.number becomes 2::5.
                DOMParser.addKeyValuePair(doc, qdc, "subject.normal",
                    getCatName(catNum)+"::"+ getTopicName(topicNum), 
                    m_framework.getLogger());
                DOMParser.addKeyValuePair(doc, qdc, "subject.number",
                    catNum+"::"+topicNum, 
                    m_framework.getLogger());
            }// each category

        } // each topic
        
        m_framework.getLogger().logMessage(
                "DublinCoreTopicUpdate: " +
        		"Dublin Core after insertion:"+
        		DOMParser.documentToString(doc), 30);
          
        // Step 5) We have re-built the DC. Update the object in the
        // Repository if we had any topic/categories to add
        if(count > 0) {
            if(m_bypassUpdate) {
                m_framework.getLogger().logMessage(
                      "DublinCoreTopicUpdate: " +
                	  "Update of Dublin Core for object "+oid+
                        " skipped due to bypassUpdate property", 
                     0);               	
            }
            else {
                // A new AIPackage carrying only the object ID and the rebuilt document is passed
                // to replaceDublinCore.
                AIPackage aip = new AIPackage();
                aip.setObjectID(oid);
                aip.setDublinCore(doc);
                m_rm.replaceDublinCore(aip);
                totalUpdated++;
            }
        }
        else {
            m_framework.getLogger().logMessage(
                    "DublinCoreTopicUpdate: " + 
                    "Dublin Core for object "+oid+
                    " had no topics. Update skipped", 0);
        }

    }
    

    // return a set of token strings, each token being the category number
    private StringTokenizer getCategoriesByTopic(int topicNumber)
    {
        // The inverted map is built once, on the first call, from the category-topic file.
        if(categoryTopics == null) {
            categoryTopics = fillInvertNames(
                  m_userHome + m_categoryTopicFile);            
        }
        // Keys are topic numbers as decimal strings, so topic 5 looks up the key 5.
        String cats = categoryTopics.getProperty(
                topicNumber+"");
        // An absent or empty entry returns null, which processLine treats as a topic with no
        // categories.
        if(StringUtil.isEmpty(cats)) {
            return null;
        }
        return new StringTokenizer(cats);
    }

    
    private String getCatName(int catNum)
    {
        // Loaded on the first call and reused afterwards; getTopicName below follows the same
        // pattern with the topic file.
        if(categoryNames == null) {
            categoryNames = fillInNames(
                 m_userHome + m_categoryFile);
        }
        return categoryNames.getProperty(catNum+"");
    }
    
    private String getTopicName(int topicNum)
    {
        if(topicNames == null) {
            topicNames = fillInNames(
                m_userHome + m_topicFile);

        }
        return topicNames.getProperty(topicNum+"");
    }
    
    // initialize from file
    private Properties fillInNames(String fileName)
    {
        Properties names = new Properties();
        BufferedReader in = null;
        String inLine;
        
        try {
            in = new BufferedReader(new FileReader(fileName));
            while((inLine = in.readLine()) != null)
            {
                inLine = inLine.trim();
                int i = inLine.indexOf(' ');
                if(i >= 0) {
                    // Parsing through int normalizes the key, so 007 is stored as 7, which matches
                    // lookups built from catNum plus an empty string.
                    int catNum = Integer.parseInt(inLine.substring(0,i));
                    inLine = inLine.substring(i).trim();
                    names.setProperty(catNum+"", inLine);
                }                
                else {
                    m_framework.getLogger().logError(
                            "DublinCoreTopicUpdate: " +
                    		"Ignoring line from "+fileName+
                            ". No blank delimiter(s) \""+inLine + "\"", 
                            0);                	               		
                }
            }
        } 
        catch(FileNotFoundException oops) {
            m_framework.getLogger().logError(
                    "DublinCoreTopicUpdate: " +
               "No such file as " + fileName, 
                   0);            
            return null;             	
        }
        catch (Exception e) {
            // Other errors, such as a non-numeric key, are logged and end the reading, but the
            // entries read so far are still returned.
            m_framework.getLogger().logError(
                    "DublinCoreTopicUpdate: " +
                "Exception: \n"+
                StringUtil.stackTrace(e), 
                    0);
        }
        return names;
    }

    // initialize from file
    private Properties fillInvertNames(String fileName)
    {
        Properties names = new Properties();
        BufferedReader in = null;
        String inLine;
        
        try {
            in = new BufferedReader(new FileReader(fileName));
            while((inLine = in.readLine()) != null)
            {
                inLine = inLine.trim();
                
                // Each line gives a category number first, followed by the topic numbers it
                // contains; the map is inverted so that each topic collects its categories.
                StringTokenizer st = new StringTokenizer(inLine);    // blank default
                if(st.hasMoreTokens()) {
                    String first = st.nextToken();
                    while(st.hasMoreTokens()) {
                        String val = st.nextToken();
                        String val_list = names.getProperty(val);
                        // append to the blank-separated list
                        if(val_list == null)
                            val_list = first;
                        else
                            val_list +=" "+first;
                        names.setProperty(val, val_list);
                    }
                }                
                else {
                    // Only blank lines reach this branch; a line with a single token enters the
                    // branch above and adds nothing.
                    m_framework.getLogger().logError(
                        "DublinCoreTopicUpdate: " +
                    	"Ignoring line from "+fileName+
                        ". No blank delimiter(s) \""+inLine + "\"", 
                         0);                	               		
                }
            }
        } 
        catch(FileNotFoundException oops) {
            m_framework.getLogger().logError(
                    "DublinCoreTopicUpdate: " +
                "No such file as " + fileName, 
                   0);            
            return null;             	
        }
        catch (Exception e) {
            m_framework.getLogger().logError(
                "DublinCoreTopicUpdate: " +
                "Exception: \n"+
                 StringUtil.stackTrace(e), 
                   0);
        }
        return names;
    }

    /**
     * Looks up a framework property, uses the default when it is null, and logs at level 0 which
     * value was taken.
     */
    private String getProperty(
            String propertyName, 
            String defaultValue)
    {
        String work = m_framework.getProperty(propertyName);
        if(work == null) {
            work = defaultValue;
            m_framework.getLogger().logMessage(
                    "DublinCoreTopicUpdate: " +
                    "Cannot find the "+propertyName+" property. "+
                    "Defaulting to \""+defaultValue+"\"", 
                    0);            
        }
         else {
             m_framework.getLogger().logMessage(
                    "DublinCoreTopicUpdate: " +
                    propertyName+ " property " +
                    " = \""+work+"\"", 
                    0);             
         }
        return work;
    }
    
}
