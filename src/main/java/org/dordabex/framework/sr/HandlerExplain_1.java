/*
 * Answers an explain request with a file returned as-is, with no transform. The framework property
 * HandlerExplain.explain names a resource, and handle opens it through the framework and returns
 * its UTF-8 text as the formatted result. initialize runs SRHandler's setup, then fetches the
 * CLASS stylesheet manager again into this class's own field and stops with code 131 if none
 * exists.
 */
package org.dordabex.framework.sr;

import java.io.InputStream;

import org.dordabex.framework.dataManagement.StyleSheetManager;
import org.dordabex.framework.dataManagement.TextIndexManager;
import org.dordabex.framework.dataModel.SRRequest;
import org.dordabex.framework.dataModel.SRResult;
import org.dordabex.framework.dataModel.TransactionID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.FrameworkRuntimeException;
import org.dordabex.framework.utility.StringUtil;

public class HandlerExplain_1 extends SRHandler 
{
  private static final String NAME="HandlerExplain";
  private static final String message=NAME+": ";
  private TextIndexManager m_textIndexManager;
  private String m_indexID=null;
  private StyleSheetManager m_styleSheetManager=null;

  public void initialize(Framework fw)
  {
    super.initialize(fw);
    try 
    {
       m_styleSheetManager=fw.getStyleSheetManager("CLASS");
       if (m_styleSheetManager==null)
       {
         throw new FrameworkRuntimeException(131,
           message+"stylesheet manager not found");
       }
    } catch (FrameworkRuntimeException fre){
      throw fre;
    } catch (Exception e) {
      fw.getLogger().logError
        ("HandlerSearch: Failed to initialize. Exception: "+e,0);
    }
  }
  
  /**
   * Handles an explain request by returning the configured explain XML page
   * @param request info on the request
   * @return SRResult 
   *
   */

  public SRResult handle(SRRequest request)
  throws FrameworkException
  {
    TransactionID transactionID= request.getTransactionID();
    SRResult srResult=new SRResult(transactionID);
    try 
    {
      request.getProperties();
      // A missing property and a missing resource both fail with code 1001, and the
      // FrameworkException catch below passes them on unchanged.
      String explainXMLName=m_framework.getProperty("HandlerExplain.explain");
      if (explainXMLName==null)
      {
         throw new FrameworkException(1001,
            message+"Explain XML page name not found" );
      }
      InputStream explainXMLIO=m_framework.getResource(explainXMLName);
      if (explainXMLIO==null)
      {
         throw new FrameworkException(1001,
            message+"Explain XML page not found" );
      }
      // The stream is decoded as UTF-8 whatever encoding the resource itself declares.
      String explainXML=StringUtil.streamToString(explainXMLIO,"utf-8");
      srResult.setFormattedResult(explainXML);
      return srResult;
    } catch (FrameworkException fe)
    {
        throw fe;
    } catch (Exception e) {
      m_framework.getLogger().logError
        (message+"Search of text index failed.",0);
      throw new FrameworkException(1100,
                     "HandlerSearch: "+ e.getMessage());
    }
  }
}
