/*
 * Carries one request to an ingest tool: properties, a dc array and a files array, or, from the
 * boolean constructor, only a stop flag.
 */
package org.dordabex.framework.dataModel;

import java.util.Properties;

/**
 * <pre>
 * IngestToolRequest:  object holding the parameters passed to the tool
 * </pre>
 */
public class IngestToolRequest {

    public IngestToolRequest(Properties prop, String[] dc, String[] files){
        m_prop = prop;
        m_dc = dc;
        m_files = files;
    }

    /**
     * A stop request leaves properties, dc and files null, so a consumer should check stop()
     * before reading them.
     */
    public IngestToolRequest(boolean stop){
        m_stop = stop;
    }

    public Properties getProp() {
        return m_prop;
    }

    public String[] getDc() {
        return m_dc;
    }

    public String[] getFiles() {
        return m_files;
    }

    public boolean stop() {
        return m_stop;
    }

    public void setStop(boolean in) {
        m_stop = in;
    }

    // fields
    private Properties m_prop = null;
    private String[] m_dc = null;
    private String[] m_files = null;
    private boolean m_stop = false;
}
