// Stand-in for the text-index engine (org.dordabex.xtf): indexes and searches XML through Apache Lucene. Only the members this project calls.
package org.dordabex.xtf.util;

import java.io.IOException;
import java.io.Writer;

/** Engine trace output: one line per message, written to the writer the caller sets. */
public class Trace
{
    private static Writer writer = null;
    private static int level = 0;

    public static synchronized void setWriter(Writer w) { writer = w; }

    public static synchronized void setOutputLevel(int lvl) { level = lvl; }

    /** Writes an informational line when the output level is 3 or more. */
    public static synchronized void info(String msg)
    {
        if (writer == null || level < 3) return;
        try {
            writer.write(msg + "\n");
            writer.flush();
        } catch (IOException e) { /* tracing never breaks the engine */ }
    }
}
