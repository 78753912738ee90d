package org.dordabex.framework.dataManagement;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;

/**
* This manager provides style sheets from the local file system.
*/

public class StyleSheetManager_FILE implements FrameworkComponent,StyleSheetManager
{
   private Framework m_framework;
   private String m_fileBase;
   /**
    * Keys are the lowercased fileID, then ".", then the group, so IDs that differ only in case
    * share one entry.
    */
   private Hashtable m_styleSheets = new Hashtable(20); // caches style sheets

   /**
    * This method is used to initialize the component.
    * 
    */
   public void initialize(Framework fw )
   {
       m_framework = fw;
      if (m_framework == null)
         throw new FrameworkRuntimeException(1001,"StyleSheetManager_FILE: initialize framework missing");

       // Required; initialize throws if it is missing. getStyleSheet puts a "/" between this base
       // and the fileID.
       m_fileBase = fw.getProperty("styleSheetManager_FILE.fileBase");
      if (m_fileBase == null)
         throw new FrameworkRuntimeException(1001,"StyleSheetManager_FILE: styleSheetManager_FILE.fileBase missing");
     }


   /**
    * This method is used to get a style sheet by its fileID.
    *
    * @param fileID is the identification or full file name of the style sheet
    * @return the style sheet
    *
    * @exception FrameworkException thrown if the fileId document is missing or invalid
    */
   public synchronized Templates getStyleSheet(String fileID, String styleSheetGroup)
   throws FrameworkException
   {
        try
        {
          // get the name we will use for this file
          String lowerID = fileID.toLowerCase();
          String cacheKey = lowerID + "." + styleSheetGroup;

          // see if we already have it in cache
          Templates stylesheet = (Templates) m_styleSheets.get(cacheKey);
          if (stylesheet != null)
          {
            return stylesheet;
          }//if

          // load the style sheet
          String filePath = m_fileBase+"/"+fileID+".xsl";
          File file = new File(filePath);
          FileInputStream fis = new FileInputStream(file);
          TransformerFactory factory = TransformerFactory.newInstance();
          stylesheet = factory.newTemplates(new StreamSource(fis));
          // Only a successful compile is cached; a missing file is reported as status 1100 and
          // tried again on the next call.
          m_styleSheets.put(cacheKey,stylesheet);

          return stylesheet;
        }

        catch (Exception e)
        {
          String message = "Failed to get a style sheet for fileID: "+fileID+" Type: "+styleSheetGroup+" Exception: "+e;
          m_framework.getLogger().logError("StyleSheetManager_FILE: "+message, 0);
          throw new FrameworkException(1100,message);
        }
   }


}
