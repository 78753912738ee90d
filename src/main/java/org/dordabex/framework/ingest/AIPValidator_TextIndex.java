/*
 * Sends an AIP's Dublin Core index metadata to a text index service. validate skips indexing for
 * validate-only requests and when there is no object ID. Otherwise it converts the metadata with a
 * configured prefilter stylesheet and makes two AddObject requests through the TextIndexClient
 * built in initialize: one with the converted text, and one appending the raw metadata. The AIP
 * itself is returned unchanged.
 */
package org.dordabex.framework.ingest;

import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.client.TextIndexClient;
import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.dataModel.RequestPackage;
import org.dordabex.framework.dataModel.ResultPackage;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.w3c.dom.Document;

/**
 * AIPValidator implementation that adds the AIP's Dublin Core metadata to the text index.
 */
public class AIPValidator_TextIndex implements AIPValidator {

    private Framework            m_framework;
    private TextIndexClient      m_textIndexClient;
    /**
     * Read from the aipValidator_TextIndex.indexID property in initialize and sent with both
     * requests.
     */
    private String               m_indexID;

    /**
     * Errors are logged, not thrown, so validate may later run with the client or index ID unset.
     */
    public void initialize(Framework fw) {
        m_framework = fw;
        try {
            m_textIndexClient = new TextIndexClient();
            m_indexID = fw.getProperty("aipValidator_TextIndex.indexID");
        } catch (Exception e) {
            fw.getLogger().logError(getValidatorName() + ": Failed to initialize. Exception: " + e, 0);
        }
    }

    /**
     * Any non-Framework exception, including a missing AIP, a stylesheet error or a client
     * failure, is logged and rethrown as code 210 with the cause text; a FrameworkException passes
     * through unchanged.
     */
    public AIPValidatorResult validate(AIPackage aip) throws FrameworkException {
        String message = "Failed to index metadata.";

        try{
            if (aip == null) throw new Exception("AIPackage is not present");
            if(aip.getObjectMetadataDontPreserve()){
                m_framework.getLogger().logMessage(getValidatorName() + ": This is validate only request. Text indexing is bypassed.", 10);
                return new AIPValidatorResult(aip);
            } 
            ObjectID objectID = aip.getObjectID();
            if (objectID==null) {
                m_framework.getLogger().logMessage(getValidatorName()
                    + ": Object ID is null (possibly because this is validate only request.) Text indexing is bypassed.", 10);
                return new AIPValidatorResult(aip);
            }            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            
            //do the prefiltering here
            Document qdc = aip.getDublinCoreIndex();
            m_framework.getLogger().logMessage(getValidatorName() + ": dump dublinCoreIndex:" + DOMParser.documentToString(qdc), 10);
            // The prefilter stylesheet is read and compiled on every call, so a changed resource
            // takes effect with the next AIP.
            String converterName = m_framework.getProperty("aipValidator_TextIndex.prefilterStyleSheet");
            InputStream converterIn = m_framework.getResource(converterName);
            StreamSource stylesheet = new StreamSource(converterIn);
            Transformer transformer = transformerFactory.newTransformer(stylesheet);
            DOMResult domResult = new DOMResult();
            DOMSource source = new DOMSource(qdc);
            transformer.transform(source, domResult);
            Document convertedDc = (Document)domResult.getNode();

            m_framework.getLogger().logMessage(getValidatorName() + ": Setting properties for the TextIndexClient", 10);
            // The request is built once and reused for the second call, so every property set here
            // is sent both times.
            RequestPackage request = new RequestPackage();
            request.setRequestProp("requestType", "AddObject");
            request.setRequestProp("userID", aip.getSubmitterID());
            request.setRequestProp("authCode", aip.getAuthCode());
            request.setRequestProp("accessGroupID", aip.getAccessGroupID());
            request.setRequestProp("objectID", aip.getObjectID().toString());
            request.setRequestProp("version", "0");
            request.setRequestProp("indexID", m_indexID);
            request.setRequestProp("text", DOMParser.documentToString(convertedDc));

            ResultPackage result = m_textIndexClient.request(request);
    
            //index tokens of dublin core metadata elements into separate fields
            request.setRequestProp("text", DOMParser.documentToString(qdc));
            // The second request differs from the first only in its text, now the unconverted qdc
            // document, and in this added append flag.
            request.setRequestProp("append", "true");
        
            result = m_textIndexClient.request(request);
               
            return new AIPValidatorResult(aip);
        
        }catch(FrameworkException fe){
            throw fe;
        }catch(Exception e){
            m_framework.getLogger().logError(getValidatorName() + ": " + message + " Exception: " + e, 3);
            throw new FrameworkException(210, message + " Exception: " + e);
        }
    }

    public String getValidatorName() {
        return "AIPValidator_TextIndex";
    }
}
