package org.dordabex.framework.dataManagement;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * This manager provides style sheets from the class path
 */

public class StyleSheetManager_CLASS implements FrameworkComponent,StyleSheetManager
{
    private Framework m_framework;
    private String    m_fileBase;

    /**
     * Keys are the lowercased fileID, then ".", then the group. getStyleSheet is synchronized, so
     * lookup and insert happen together.
     */
    private Hashtable m_styleSheets = new Hashtable(20); // caches style sheets


    /**
     * constructor for this class
     */
    public StyleSheetManager_CLASS()
    {}


    /**
     * constructor for this class.
     */
    public StyleSheetManager_CLASS(Framework fw)
    {
        // Throws FrameworkRuntimeException when fw is null or the fileBase property is missing.
        initialize(fw);
    }


     /**
     * This method is used to initialize the component.
     * 
     */
    public void initialize(Framework fw )
    {
        m_framework = fw;

        if (m_framework == null)
        {
            throw new FrameworkRuntimeException(1001,
            "StyleSheetManager_CLASS: initialize framework missing");
        }

        // This is joined to fileID with no separator, so it must end in "/" to name a folder. For
        // example, "xsl/" plus "toQDC" gives "xsl/toQDC.xsl".
        m_fileBase = fw.getProperty("styleSheetManager_CLASS.fileBase");
        if (m_fileBase == null)
        {
            throw new FrameworkRuntimeException(1001,
            "StyleSheetManager_CLASS: styleSheetManager_CLASS.fileBase missing");
        }
    }


    /**
     * This method is used to get a style sheet by its fileId.
     * This style sheet is fetched from
     * a constructed filename: ..../fileID + ".xsl"
     *
     * @param fileID is the identification or full file name of the style sheet
     * @param styleSheetGroup is the styleSheetGroup which this style sheet
     * is contained in
     * @return the style sheet
     *
     * @exception FrameworkException thrown if the fileId document is missing or invalid
     */
    public synchronized Templates getStyleSheet(String fileID, String styleSheetGroup)
    throws FrameworkException
    {
      String filePath = null;
      try
      {
        // get the name we will use for this file
        String lowerID = fileID.toLowerCase();
        // The key uses the lowercased fileID but the path keeps the original case. So "ToQDC" and
        // "toqdc" share one cache entry, and whichever is loaded first is returned for both.
        String cacheKey = lowerID + "." + styleSheetGroup;

        // see if we already have it in cache
        filePath = m_fileBase+fileID+".xsl";
        // filePath is set before the cache lookup so the catch block can report it.
        m_framework.getLogger().logMessage("StyleSheetManager_CLASS request for " + filePath, 5);        

        Templates stylesheet = (Templates) m_styleSheets.get(cacheKey);
        if (stylesheet != null)
        {
          return stylesheet;
        }//if

        // load the style sheet
        InputStream classStream = loadFile(filePath,m_framework.getLogger());
        TransformerFactory factory = TransformerFactory.newInstance();
        stylesheet = factory.newTemplates(new StreamSource(classStream));
        // Only compiled templates are cached, so a failed load is tried again on the next call.
        m_styleSheets.put(cacheKey,stylesheet);

        return stylesheet;
      }//try

      catch (Exception e)
      {
        String message = "Failed to get a style sheet for filePath: "+filePath+" Type: "+styleSheetGroup+" Exception: "+e;
        m_framework.getLogger().logError("StyleSheetManager_CLASS: "+message, 0);
        m_framework.getLogger().logError("StyleSheetManager_CLASS: stack Trace"+ StringUtil.stackTrace(e), 10);        
        throw new FrameworkException(1100,message);
      }
    }


    /** 
     * Loads a resource from the class path, logging it in the process
     */
    public InputStream loadFile(String fileName, Logger logger)
        throws FrameworkException
    {
        // Both arguments are required; a missing one fails with status 1100 before any lookup.
        if( logger == null )
        {
            String textMessage = "IngestTool_METS: loadFile - logger not passed";
            throw new FrameworkException(
                1100, 
                textMessage);
        }
        if( fileName == null )
        {
            throw new FrameworkException(
                1100, 
                "IngestTool_METS: loadFile - fileName not passed");
        }
        
        // Names are resolved by the class loader of the logger's class, so they are class-path
        // resource names, not file-system paths.
        ClassLoader classLoader = logger.getClass().getClassLoader();
        String textMessage = "";
        try
        {
            textMessage = "IngetstTool_METS:  Loading " + fileName;     
            logger.logMessage(textMessage, 0);
            InputStream stream = classLoader.getResourceAsStream(fileName);
            
            return stream;  
        }
        catch( Exception e )
        {
            textMessage = 
                "IngestTool_METS:  Warning:  Failed to load properties from "
                + "file \"" 
                + fileName 
                + "\".  Exception:  \""
                + e 
                + "\", stack trace = \""
                + StringUtil.stackTrace(e)
                + "\"";
            logger.logError(textMessage, 3);
            throw new FrameworkException(
                1100,
                textMessage); 
        }        
    }
}
