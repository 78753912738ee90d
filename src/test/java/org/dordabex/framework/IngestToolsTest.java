/*
 * Runs three callers of the ingest service and checks what they leave behind. Each test first
 * places its inputs: METS files and a manifest in the served directory, records in the configured
 * records directory, or files under a staging directory. It then runs the tool's main through
 * ToolsTest.run, capturing the output, and checks both the logged text and the repository rows
 * read through IngestTest.rows. GetStagedFiles is called directly through IngestClient against
 * TestServer.DAV and checked through the rows of its ResultPackage.
 */
package org.dordabex.framework;

import static org.dordabex.framework.IngestTest.RUN;
import static org.dordabex.framework.IngestTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dordabex.framework.client.IngestClient;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.ingest.IngestMultiWrapper;
import org.dordabex.framework.qa.IngestToolTestThread;
import org.dordabex.framework.utility.FrameworkException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The callers of the ingest service on the seeded rows: ingest/IngestMultiWrapper and
 * qa/IngestToolTestThread (IngestToolThread workers, IngestTool_METS) through their main, and
 * GetStagedFiles through IngestClient on the WebDAV server (TestServer.DAV).
 */
public class IngestToolsTest
{
    /**
     * A relative path, so it resolves against the working directory; the tests copy this image to
     * serve it as a component.
     */
    static final File IMAGE = new File("examples/ingest/www/images/orange.png");

    @BeforeClass
    public static void setUp() throws Exception
    {
        IngestTest.setUp(); // the seed, the settings and the served files, whichever test class ran first
    }

    static void write(File file, String text) throws Exception
    {
        // Creates any missing parent directories, and Files.write replaces an existing file's
        // content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    static void copyImage(File to) throws Exception
    {
        to.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a file of the same name left by an earlier run be overwritten
        // instead of failing.
        Files.copy(IMAGE.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void ingestMultiWrapperIngestsAManifestInOneLot() throws Exception
    {
        // Both SIPs point at the same served multi.png. The manifest lists one SIP URL per line,
        // in the order the result lines are later checked (index 0 for multi1 and index 1 for
        // multi2).
        copyImage(new File(TestServer.WWW, "multi.png"));
        StringBuilder manifest = new StringBuilder();
        for (String alt : new String[] { "multi1-" + RUN, "multi2-" + RUN }) {
            write(new File(TestServer.WWW, alt + ".mets.xml"), IngestTest.mets("", alt, "Batch " + alt, "multi.png"));
            manifest.append(TestServer.FILES + alt + ".mets.xml\n");
        }
        // A new temporary directory each time, so the manifest never mixes with one from an
        // earlier run.
        File manifestFile = new File(Files.createTempDirectory("manifest").toFile(), "manifest.txt");
        write(manifestFile, manifest.toString());

        // the sample configuration: AddVersion as ingester into collection01
        String out = ToolsTest.run(() -> {
            try {
                IngestMultiWrapper.main(new String[] { "examples/ingest/multi.properties", manifestFile.getPath() });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The first LotID printed; both result lines must carry it, and the transaction count
        // queries by it.
        Matcher lot = Pattern.compile("LotID: (\\S+)").matcher(out);
        assertTrue(out, lot.find());
        for (int i = 0; i < 2; i++) {
            // The pattern needs a newline and a tab between the success line and its report, so
            // the tool's output format must stay as it is.
            Matcher result = Pattern.compile("\\[INFO\\] " + i + ": Success in processing\n\t Report:Properties: \\{(.*)\\}").matcher(out);
            assertTrue(out, result.find());
            assertTrue(result.group(1), result.group(1).contains("altObjectID=multi" + (i + 1) + "-" + RUN));
            assertTrue(result.group(1), result.group(1).contains("lotID=" + lot.group(1)));
        }
        // Exactly two successful AddVersion transactions under that lot; COUNT(*) comes back as
        // the text "2".
        assertArrayEquals(new String[] { "2" }, rows("SELECT COUNT(*) FROM ad_transaction WHERE lotid = ?"
            + " AND api = 'ingest' AND requesttype = 'AddVersion' AND status = 0", lot.group(1)).get(0));
        // The object is looked up in collection01, the collection named by the sample
        // configuration, rather than in IngestTest's COLLECTION.
        assertEquals("Batch multi2-" + RUN, IngestTest.title(rows("SELECT objectid FROM do_digital_object"
            + " WHERE altobjectid = ? AND collectionid = 'collection01'", "multi2-" + RUN).get(0)[0]));
    }

    @Test
    public void ingestToolWorkersIngestTheRecordsOfTheirDirectory() throws Exception
    {
        File records = new File(IngestTest.local.getProperty("IngestToolTest.directory"));
        records.mkdirs();
        // The directory is emptied first, so the workers see only this test's records.
        for (File old : records.listFiles()) old.delete();
        String[] urls = new String[3];
        for (int i = 0; i < urls.length; i++) {
            copyImage(new File(TestServer.WWW, "tool" + i + "-" + RUN + ".png"));
            urls[i] = TestServer.FILES + "tool" + i + "-" + RUN + ".png";
            // The records end in ".z". skipped.xml has another extension, and the check that no
            // "Not a record" title was stored shows it was not ingested.
            write(new File(records, "record" + i + ".z"), "<dc><title>Record " + i + "</title><type>image</type>"
                + "<identifier>" + urls[i] + "</identifier></dc>");
        }
        write(new File(records, "skipped.xml"), "<dc><title>Not a record</title></dc>");

        // the workers go on after main has queued the records: each logs its record's answer once
        // the ingest has written all its rows
        String log = ToolsTest.run(() -> {
            try {
                IngestToolTestThread.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, printed -> printed.split("IngestToolThread: METS\\(").length > urls.length);
        // each record becomes an object whose altObjectID is its first file, kept as a remote resource
        for (int i = 0; i < urls.length; i++) {
            List<String[]> object = rows("SELECT objectid FROM do_digital_object WHERE altobjectid = ?", urls[i]);
            assertEquals(urls[i], 1, object.size());
            String oid = object.get(0)[0];
            assertEquals("Record " + i, IngestTest.title(oid));
            assertArrayEquals(new String[] { "fileno0.png", "remote-resource", "image/png" },
                rows("SELECT fileid, usagetype, mimetype FROM do_file WHERE objectid = ?", oid).get(0));
            // Each record's one component also got a thumbnail row.
            assertEquals(1, rows("SELECT * FROM do_image_derivative WHERE objectid = ?", oid).size());
            assertTrue(log, log.contains("IngestToolThread: METS(" + oid + "):<?xml"));
        }
        assertEquals(0, rows("SELECT * FROM do_dublincore WHERE value = 'Not a record'").size());

        // with no records the workers stop all the same
        for (File old : records.listFiles()) old.delete();
        // The record directory is empty now; the polling then allows up to 100 × 100 ms = 10
        // seconds for the workers to finish.
        ToolsTest.run(IngestToolTestThread::main);
        for (int wait = 0; workers() > 0 && wait < 100; wait++) Thread.sleep(100);
        assertEquals(0, workers());
    }

    /** the IngestToolThread workers still running */
    static long workers()
    {
        // A thread counts if any frame of its current stack belongs to a class whose name ends in
        // ".IngestToolThread", wherever that thread was started.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
            .anyMatch(frame -> frame.getClassName().endsWith(".IngestToolThread"))).count();
    }

    static ResultPackage stagedFiles(String directoryURL) throws Exception
    {
        RequestPackage request = new RequestPackage();
        request.setRequestProp("requestType", "GetStagedFiles");
        // A null directoryURL leaves the property out entirely; the test expects status 910 for
        // that case too.
        if (directoryURL != null) request.setRequestProp("directoryURL", directoryURL);
        return new IngestClient().request(request);
    }

    @Test
    public void getStagedFilesListsADirectoryAndItsParent() throws Exception
    {
        File staged = new File(TestServer.WWW, "staging/" + RUN);
        write(new File(staged, "a.txt"), "staged\n");
        copyImage(new File(staged, "b.png"));
        ResultPackage result = stagedFiles(TestServer.DAV + "staging/" + RUN);
        assertEquals("0", result.getResultProp().getProperty("status"));
        // The parent URL is the staged directory's URL minus its last segment, with no trailing
        // slash.
        assertEquals(TestServer.DAV + "staging", result.getResultProp().getProperty("parentURL"));
        Properties[] rows = result.getResultRows();
        assertEquals(2, rows.length);
        // Sorted by name so that rows[0] is a.txt whatever order the server listed them in.
        java.util.Arrays.sort(rows, (x, y) -> x.getProperty("name").compareTo(y.getProperty("name")));
        for (Properties row : rows) {
            File file = new File(staged, row.getProperty("name"));
            assertEquals(row.toString(), "" + file.length(), row.getProperty("size"));
            // lastModified is truncated to whole seconds (for example 1234567 ms becomes 1234000
            // ms) before Date.toString, to match the row's date text.
            assertEquals(row.toString(), new Date(file.lastModified() / 1000 * 1000).toString(), row.getProperty("date"));
            assertEquals(row.toString(), "file", row.getProperty("type"));
        }
        assertEquals("a.txt", rows[0].getProperty("name"));

        // an empty directory has no rows
        new File(TestServer.WWW, "staging/empty-" + RUN).mkdirs();
        result = stagedFiles(TestServer.DAV + "staging/empty-" + RUN);
        assertEquals("0", result.getResultProp().getProperty("status"));
        // An empty directory yields null rows, not an empty array.
        assertEquals(null, result.getResultRows());

        // no directory, or one the server does not have
        for (String url : new String[] { null, " ", TestServer.DAV + "staging/none-" + RUN }) {
            try {
                stagedFiles(url);
                fail(url);
            } catch (FrameworkException fe) {
                assertEquals(910, fe.getStatus());
            }
        }
    }
}
