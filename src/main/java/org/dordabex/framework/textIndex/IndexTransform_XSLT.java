/*
 * Runs an XSLT stylesheet over a document string to prepare it for indexing. transform creates the
 * stylesheet manager on its first call and reuses it afterwards. It reads the document and index
 * profile from the transform data and maps the profile to a stylesheet ID through a framework
 * property. setIndex applies that stylesheet, and its output replaces the document in the same
 * transform data object. Errors that are not already FrameworkExceptions are logged and rethrown
 * as FrameworkException code 801.
 */
package org.dordabex.framework.textIndex;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.dataManagement.StyleSheetManager;
import org.dordabex.framework.dataManagement.StyleSheetManager_CLASS;
import org.dordabex.framework.dataModel.IndexTransformData;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.Logger;
import org.dordabex.framework.utility.StringUtil;

/**
 * Perform an XSLT transformation for the purpose of indexing.
 * 
 */
public class IndexTransform_XSLT 
 extends IndexTransform
 implements FrameworkComponent
{
   // ===================================
   // class private constants and variables
   private static final String NAME = "IndexTransform_XSLT";
   private static final String message = NAME + ":";

   // ===================================
   // instance private constants and variables
   private StyleSheetManager m_styleSheetManager = null;
   
   
   // ===================================
   public IndexTransform_XSLT()
   {
   }


   // ===================================
   /**
    * Perform the transform
    * @param transformData used to pass info in and to get result out
    */
   public void transform(IndexTransformData transformData)
    throws FrameworkException 
   {
      // The manager is built once per instance and then reused, so it needs m_framework to be set
      // before the first transform call.
      if (m_styleSheetManager == null)
      {
         m_styleSheetManager = new StyleSheetManager_CLASS(m_framework);
      }
      Logger logger = m_framework.getLogger();

      //fetch data values
      logger.logMessage(message + " entered", 4);
      String document = transformData.getDocument();
      if ( (document == null) && (document == null) ){
        throw new FrameworkException(131,
          "IndexTranform_XSLT: no Document provided");
      }
      String profile = transformData.getIndexProfile();
      if ( (profile == null) && (m_framework == null) ){
        throw new FrameworkException(131,
          "IndexTranform_XSLT: no profile provided");
      }
      
      try {
         // The profile picks the stylesheet: for profile "default" the key is
         // "IndexTransform_XSLT.default", and that property's value is the style ID passed to the
         // manager.
         String styleID = m_framework.getProperty(  
           "IndexTransform_XSLT." + profile);
 
          // The transformed XML overwrites the input document, so the caller reads the result from
          // the same IndexTransformData it passed in.
          String convert = setIndex(styleID, document);
          //finish up
          transformData.setDocument(convert);
      
      } 
      catch (FrameworkException fe) {
         // Rethrown unchanged so that specific codes such as 131 or 210 reach the caller instead
         // of being replaced by the generic 801.
         throw fe ;
      } 
      catch(Exception e) {
         m_framework.getLogger().logError(
               NAME + ": Exception: " + e, 3);
         throw new FrameworkException(801,
               NAME + ": Exception: " + e);
      }
   }


   // ===================================
   /************* 
    * Perform the indexing
    *@param styleID used to retrieve style
    *@param metadata the metadata 
    *@return the xml produced
    *@throws FrameworkException on error
    ***************/
   private String setIndex(String styleID, String metadata )
      throws FrameworkException{
      Logger logger = null;
      try {
         logger = m_framework.getLogger();

         // Templates is the compiled stylesheet, and each call makes its own Transformer from it
         // because a Transformer holds per-run state.
         Templates template = m_styleSheetManager.getStyleSheet(
          	styleID, NAME);

			// Logs the concrete transformer class and the factory system property at level 3,
			// which shows which JAXP implementation is in use.
			Transformer xformer = template.newTransformer();
			Class cls = xformer.getClass();
			logger.logMessage(message + "transformer class:" + cls.getName(), 
				3);
			String xformerFactory = 
				System.getProperty("javax.xml.parsers.TransformerFactory");
			logger.logMessage(message + "TransformerFactory:" + xformerFactory,
				3);
            // The StreamResult writes into this StringWriter, which gathers the whole output as a
            // single string after transform returns.
            StringWriter writerString = new StringWriter();
            StreamResult resultXML
               = new StreamResult(writerString);
         
            logger.logMessage(message + " metadata=" + metadata,  
              10);
			StringReader readerXML = new StringReader(metadata);
			Source source = new StreamSource(readerXML);
            
            xformer.transform(source, resultXML);
            //get result from accumulator
            String xtfQuery = writerString.toString();
            //check result
            
            if((xtfQuery == null) || (xtfQuery.length() == 0)) {
               // Output with zero length counts as a failed transform and raises code 210 rather
               // than storing an empty document.
               throw new FrameworkException(
                 210,
                  message + 
              "Exception: IndexTransform failed"); 
            }
            logger.logMessage(message + 
              " result=" + xtfQuery, 
              10);
            
            logger.flush();
            return(xtfQuery);
		} 
       catch (FrameworkException fe) {
          throw fe;
       } 
       catch(Exception e) {
          // The exception itself is logged at level 3, but the full stack trace is logged only at
          // the more detailed level 10.
          m_framework.getLogger().logError(
                NAME + ": Exception: " + e, 3);
          m_framework.getLogger().logError(
                NAME + ": StackTrace: " + 
                StringUtil.stackTrace(e), 10);
          throw new FrameworkException(801,
                NAME + ": Exception: " + e);
       }
	   		
   }

 
/**
 * getTransformName
 * Fetch the transformation name
 * @return transformation name
 */
	public String getTransformName(){
		// Returns the fixed NAME constant, the same prefix used in this class's log and error
		// messages.
		return(NAME);
	}
} // class
