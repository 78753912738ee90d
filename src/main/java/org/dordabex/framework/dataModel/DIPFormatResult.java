/*
 * Holds one formatted output: an input stream with its name and content type, plus archive
 * properties merged from object and version sources through PropertiesUtil.copyProperties.
 */
package org.dordabex.framework.dataModel;

import java.io.InputStream;
import java.util.Properties;

import org.dordabex.framework.utility.PropertiesUtil;

public class DIPFormatResult {

    private InputStream m_inputStream;
    private String m_contentType;
    private String m_name;
    /**
     * Null until the first call to one of the archive-property setters.
     */
    private Properties m_archiveProperties = null;

    public DIPFormatResult() {

    }

    public InputStream getInputStream() {
        return m_inputStream;
    }
    
    public String getName() {
        return m_name;
    }
    
    public void setInputStream(InputStream inputStream) {
        m_inputStream = inputStream;
    }
    
    public void setContentType(String contentType) {
        m_contentType = contentType;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getContentType() {
        return m_contentType;
    }
    
    public Properties getArchiveProperties() {
        return m_archiveProperties;
    }
    /**
     * Passes the current set as the target with an empty prefix and keeps whatever copyProperties
     * returns; the version setter does the same with the prefix "version".
     */
    public void setObjectArchiveProperties(Properties in) {
        m_archiveProperties = PropertiesUtil.copyProperties(in, "", m_archiveProperties);
    }
    public void setVersionArchiveProperties(Properties in) {
        m_archiveProperties = PropertiesUtil.copyProperties(in, "version", m_archiveProperties);
    }

}
/* end of DIPFormatResult */
