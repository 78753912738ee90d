/*
 * Runs a command-line check of the XTF-backed text index. It indexes small XML records, verifies
 * membership, text and meta-field queries, removes and adds objects, optimizes, then repeats the
 * checks. `main` drives one fixed sequence against the index named "testIndex", and each expected
 * hit count depends on the objects added or removed before it. `checkQuery` builds each query and
 * asserts on hit counts, hit order, index bounds and snippets. Any failed assertion throws a bare
 * `Exception`, which `main` logs before exiting with status 1.
 */
package org.dordabex.framework.qa;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;

import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.TextHit;
import org.dordabex.framework.dataModel.TextSearchResult;
import org.dordabex.framework.dataModel.TextSnippet;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.xtf.textEngine.ConfigCache;
import org.dordabex.xtf.util.Path;

public class TextIndexTest_XTF 
    extends QABase
{
    private static ConfigCache configCache = new ConfigCache();
    /**
     * Assigned in `main` before any `checkQuery` call, because `checkQuery` logs through it and
     * relies on it being set.
     */
    private static Logger logger;
    
    private static final ObjectID id1    = new ObjectID("object1");
    private static final ObjectID id2    = new ObjectID("object2");
    private static final ObjectID id3    = new ObjectID("object3");
    /**
     * Never added to the index, so the membership checks expect it to be reported as not indexed.
     */
    private static final ObjectID idZip  = new ObjectID("");
    
    /**
     * Three XML records. Records one and two differ only in their Date, and record three names a
     * different Creator. Because of that, the Creator query for "Frasher" expects two hits while
     * object1 and object2 are indexed, and one hit once object1 is replaced by object3.
     */
    private static final String[] dcText = {
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><qdc xmlns:xtf=\"http://dordabex.org/xtf\"><Creator xtf:meta=\"true\">Burton Frasher Sr. 1888-1955</Creator><Subject xtf:meta=\"true\"/><Publisher xtf:meta=\"true\">Pomona Public Library</Publisher><Contributor xtf:meta=\"true\"/><Date xtf:meta=\"true\">1936</Date><Format>13 x 7.5 cm.</Format><Source/><Language xtf:meta=\"true\">eng</Language><Relation xtf:meta=\"true\">Frasher Foto/Digital Acquisitions Project</Relation><Relation.ispartof>http://www.oac.dordabex.org/</Relation.ispartof><Relation.ispartof>http://www.oac.dordabex.org/findaid/ark:/13030/kt6s2019xp</Relation.ispartof><Coverage/><Rights>The Pomona Public Library makes no assertions as to ownership of any original copyrights "
        + "to images digitized for this site. However, these imagere intended for Personal or Research "
        + "use only. Any other kind of use, including, but not limited to commercial or scholarly publication "
        + "in any medium orrmat, public exhibition, or use online or in a web site, "
        + "may be subject to additional restrictions including but not limited to the copyrights held by pies other than the Library. USERS ARE SOLELY "
        + "RESPONSIBLE for determining the existence of such rights and for obtaining any permissions and/or paying asiated "
        + "fees necessary for the proposed use."
        + "</Rights></qdc>",
        
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><qdc xmlns:xtf=\"http://dordabex.org/xtf\"><Creator xtf:meta=\"true\">Burton Frasher Sr. 1888-1955</Creator><Subject xtf:meta=\"true\"/><Publisher xtf:meta=\"true\">Pomona Public Library</Publisher><Contributor xtf:meta=\"true\"/><Date xtf:meta=\"true\">1938</Date><Format>13 x 7.5 cm.</Format><Source/><Language xtf:meta=\"true\">eng</Language><Relation xtf:meta=\"true\">Frasher Foto/Digital Acquisitions Project</Relation><Relation.ispartof>http://www.oac.dordabex.org/</Relation.ispartof><Relation.ispartof>http://www.oac.dordabex.org/findaid/ark:/13030/kt6s2019xp</Relation.ispartof><Coverage/><Rights>The Pomona Public Library makes no assertions as to ownership of any original copyrights "
        + "to images digitized for this site. However, these imagere intended for Personal or Research "
        + "use only. Any other kind of use, including, but not limited to commercial or scholarly publication "
        + "in any medium orrmat, public exhibition, or use online or in a web site, "
        + "may be subject to additional restrictions including but not limited to the copyrights held by pies other than the Library. USERS ARE SOLELY "
        + "RESPONSIBLE for determining the existence of such rights and for obtaining any permissions and/or paying asiated "
        + "fees necessary for the proposed use."
        + "</Rights></qdc>"
        ,
        
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><qdc xmlns:xtf=\"http://dordabex.org/xtf\"><Creator xtf:meta=\"true\">Somebody else</Creator><Subject xtf:meta=\"true\"/><Publisher xtf:meta=\"true\">Pomona Public Library</Publisher><Contributor xtf:meta=\"true\"/><Date xtf:meta=\"true\">1936</Date><Format>13 x 7.5 cm.</Format><Source/><Language xtf:meta=\"true\">eng</Language><Relation xtf:meta=\"true\">Frasher Foto/Digital Acquisitions Project</Relation><Relation.ispartof>http://www.oac.dordabex.org/</Relation.ispartof><Relation.ispartof>http://www.oac.dordabex.org/findaid/ark:/13030/kt6s2019xp</Relation.ispartof><Coverage/><Rights>The Pomona Public Library makes no assertions as to ownership of any original copyrights "
        + "to images digitized for this site. However, these imagere intended for Personal or Research "
        + "use only. Any other kind of use, including, but not limited to commercial or scholarly publication "
        + "in any medium orrmat, public exhibition, or use online or in a web site, "
        + "may be subject to additional restrictions including but not limited to the copyrights held by pies other than the Library. USERS ARE SOLELY "
        + "RESPONSIBLE for determining the existence of such rights and for obtaining any permissions and/or paying asiated "
        + "fees necessary for the proposed use."
        + "</Rights></qdc>"
    };

    /**
    *  Main entry point for command line invocation.
    *
    *  @param args     The command line arguments
    */
    public static void main(String[] args)
        throws FrameworkException
    {
        String[] propertiesFiles = getPropertyFileNames("textindex", "server");
        Framework fw = new Framework(propertiesFiles);

        // Every failed assertion below throws, and the catch logs the error with its stack trace
        // and exits with status 1. A `FrameworkException` from building the `Framework` above
        // falls outside this try and propagates out of `main`.
        try {
            logger = fw.getLogger();
            
            logger.logMessage("TextIndexTest_XTF: Start ------------------------------------------", 1);
            
            String indexPath = fw.getProperty("textIndexManager_XTF.indexPath");
            // The index location is required, because it is wiped before indexing; without it the
            // run stops after logging an error.
            if (indexPath == null) {
                logger.logError("TextIndexTest_XTF: required property textIndexManager_XTF.indexPath not found", 1);
                return;
            }
            logger.logMessage("TextIndexTest_XTF: textIndexManager_XTF.indexPath=" + indexPath, 1);
            
            // Deleting the index directory starts the run from an empty index, so objects left by
            // an earlier run cannot change the expected hit counts.
            Path.deleteDir(new File(indexPath));
            
            TextIndexManager mgr = fw.getTextIndexManager();
            
                    logger.logMessage("TextIndexTest_XTF: Indexing object1...", 1);
            mgr.addObject("testIndex", id1, new ByteArrayInputStream(dcText[0].getBytes()), false);
            
                    logger.logMessage("TextIndexTest_XTF: Indexing object2...", 1);
            mgr.addObject("testIndex", id2, new ByteArrayInputStream(dcText[1].getBytes()), false);
            
                    logger.logMessage("TextIndexTest_XTF: Checking...", 1);
            // Right after the two adds, object1 and object2 must be indexed, and object3 and
            // `idZip`, which were never added, must not be.
            if (!mgr.objectIsIndexed("testIndex", id1)) throw new Exception();
            if (!mgr.objectIsIndexed("testIndex", id2)) throw new Exception();
            if (mgr.objectIsIndexed("testIndex", id3))  throw new Exception();
            if (mgr.objectIsIndexed("testIndex", idZip))  throw new Exception();
            
            
                    // With object1 and object2 indexed, both match "Pomona" in the text and
                    // "Frasher" in the Creator meta field, and object1 is expected as the first
                    // hit.
                    checkQuery(mgr, "text", null, "Pomona", 2, id1);  
                    checkQuery(mgr, "meta", "Creator", "Frasher", 2, id1); 
                    // No record contains the term, so zero hits are expected; the null `firstID`
                    // is never compared because the hit loop in `checkQuery` does not run.
                    checkQuery(mgr, "text", null, "war", 0, null);
            
            
                    logger.logMessage("TextIndexTest_XTF: Deleting object1...", 1);
            // `removeObject` must report success, and the checks that follow confirm only object1
            // left the index.
            if(!mgr.removeObject("testIndex", id1)) throw new Exception();
            
            if(!mgr.objectIsIndexed("testIndex", id2)) throw new Exception();
            if(mgr.objectIsIndexed("testIndex", id1)) throw new Exception();
            
                    logger.logMessage("TextIndexTest_XTF: Indexing object3...", 1);
            String data3 = "Some other data, with a bunch of useless stuff" + 
                           "and with all that entails.";
            // Object3 is indexed from the third record, whose Creator differs from the other two.
            mgr.addObject("testIndex", id3, new ByteArrayInputStream(dcText[2].getBytes()), false);
            
                    logger.logMessage("TextIndexTest_XTF: Checking...", 1);
            if (!mgr.objectIsIndexed("testIndex", id2)) throw new Exception();
            if (!mgr.objectIsIndexed("testIndex", id3)) throw new Exception();
            if (mgr.objectIsIndexed("testIndex", id1)) throw new Exception();
            
                    logger.logMessage("Optimizing index...", 1);
            // After optimizing, the same membership checks run again to confirm the index contents
            // are unchanged.
            mgr.optimize("testIndex");

                    logger.logMessage("TextIndexTest_XTF: Checking...", 1);
            if (!mgr.objectIsIndexed("testIndex", id2)) throw new Exception();
            if (!mgr.objectIsIndexed("testIndex", id3)) throw new Exception();
            if (mgr.objectIsIndexed("testIndex", id1)) throw new Exception();

                    // Object2 is now expected first. The Creator count drops to one because
                    // object3's Creator does not contain "Frasher".
                    checkQuery(mgr, "text", null, "Pomona", 2, id2); 
                    checkQuery(mgr, "meta", "Creator", "Frasher", 1, id2); 
                    checkQuery(mgr, "text", null, "war", 0, null);

            logger.logMessage("TextIndexTest_XTF: Test completed successfully.", 1);
        }
        catch(Exception e)
        {   logger.logError("TextIndexTest_XTF:" + e.toString(), 1);
            logger.logError(StringUtil.stackTrace(e), 1);
            // The nonzero exit status lets a calling script detect the failure.
            System.err.println("Unexpected exception: " + e);
            System.exit(1);
        }
        
        
    }
    
    /**
     * Runs one query against "testIndex" and throws if the hit count, total hit count, first
     * object ID, out-of-range index handling or snippet contents differ from what is expected.
     * `firstID` is only compared when at least one hit is returned.
     */
    private static void checkQuery(
        TextIndexManager mgr,     // text index manager
        String queryType,
        String metaField,
        String text,
        int    expectedHitCount,
        ObjectID firstID)
      throws FrameworkException, Exception
    {
        logger.logMessage("Checking query '" + text + "'...", 1);
        
        // Lowercase the text for both the query and the snippet check.
        //
        text = text.toLowerCase();
        
        // Builds the query XML, adding a `metaField` attribute only for "meta" queries. For
        // example, ("meta", "Creator", "frasher") yields `<query><meta><term
        // metaField="Creator">frasher</term></meta></query>` with newlines and indentation.
        String query = "<query>\n  <" + queryType + ">\n" + 
            "    <term " + (queryType.equals("meta") ? "metaField=\"" + metaField + "\">" : ">") + 
            text + "</term>\n" +
            "  </" + queryType + ">\n</query>";
            
        HashMap parms = new HashMap();
        parms.put("text", text);
        TextSearchResult result = mgr.search("testIndex", query);
        
        // Every hit and its snippets are logged before any assertion, so the output shows what
        // came back even when a later check fails.
        for (int i = 0; i < result.getHitCount(); i++) {
            TextHit hit = result.getHit(i);
            if (hit == null)
                throw new Exception();
            
            logger.logMessage("    " + hit.getObjectID(), 1);
            
            for (int j = 0; j < hit.getSnippetCount(); j++)
                logger.logMessage("        " + hit.getSnippet(j).getText(), 1);
        }
        
        // The returned page is expected to hold at most 10 hits, while the total counts all
        // matches. For expected=2, both must be 2; for expected=25, the page would hold 10 and the
        // total 25.
        if (result.getHitCount() != Math.min(10, expectedHitCount))
            throw new Exception();
        
        if (result.getTotalHitCount() != expectedHitCount)
            throw new Exception();
        
        // Asking for a hit far past the end must throw `FrameworkException`. If it does not, `ok`
        // stays false and the check fails.
        boolean ok = false;
        try {
            result.getHit(10000);
        }
        catch (FrameworkException e) {
            ok = true;
        }
        if (!ok) throw new Exception();
        
        for (int i = 0; i < result.getHitCount(); i++) {
            TextHit hit = result.getHit(i);
            
            // Only the first hit's object ID is checked, which fixes the expected ranking order
            // for each query.
            if (i == 0 && !hit.getObjectID().equals(firstID))
                throw new Exception();
            
            // The out-of-range snippet probe runs only when the hit has snippets. `ok` is reset
            // first because it still holds true from the hit-index probe.
            if (hit.getSnippetCount() > 0) {
                ok = false;
                try {
                    hit.getSnippet(100000);
                }
                catch (FrameworkException e) {
                    ok = true;
                }
                if (!ok) throw new Exception();
            }
            
            for (int j = 0; j < hit.getSnippetCount(); j++) {
                TextSnippet snippet = hit.getSnippet(j);
                if (snippet == null)
                    throw new Exception();
                
                // Both the snippet text and the query term are lowercase here, so a snippet
                // matches regardless of how the word is capitalized in the record.
                if (snippet.getText().toLowerCase().indexOf(text) < 0)
                    throw new Exception();
            }
        }
        
        return;
    }
}
