package org.dordabex.framework.ingest;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;
import org.dordabex.framework.utility.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AIPValidator_DC 
	implements AIPValidator
{

    private Framework m_framework;
	/**
	 * Compiled once in initialize and reused for each package; stays null if initialize failed, so
	 * a qdc2 conversion in validate would then throw.
	 */
	private Templates m_converter;

	public void initialize( Framework fw )
	{	
		m_framework = fw;
	
		// cache the qdc2 to qdc converter stylesheet.

		try {
			// find the converter stylesheet.
        	String converterName = m_framework.getProperty("aipValidator_DC.qdc22qdcStyleSheet");
			// The stylesheet name comes from the aipValidator_DC.qdc22qdcStyleSheet property.
			InputStream converterIn = m_framework.getResource( converterName );
        	TransformerFactory factory = TransformerFactory.newInstance();
			// use Templates for efficiency. 
			m_converter = factory.newTemplates(new StreamSource(converterIn));
		} catch (Exception e) {
			// failure is only logged, not thrown. 
			m_framework.getLogger().logError("AIPValidator_DC: Failed to initialize. Exception: " + e, 3);
		}
	}

	public AIPValidatorResult validate( AIPackage aip )
		throws FrameworkException
	{
		final String message = "Failed to validate and extract core descriptive elements.";

		try {

            // configure the XML processors from the framework properties. 
            XMLUtil.setXMLProcessors(m_framework.getProperties());
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
			m_framework.getLogger().logMessage("AIPValidator_DC: TransformerFactory class:" 
											   + transformerFactory.getClass().getName(), 3);
			m_framework.getLogger().logMessage("AIPValidator_DC: DocumentBuilderFactory class:" 
											   + documentFactory.getClass().getName(), 3);
			
			// ensure at least a profile and a metadata section exist.
			String profile = aip.getProfile();
			if (StringUtil.isEmpty(profile)) { 
				throw new FrameworkException(210, 
								message + " Exception: No profile in AIP");
			}

			Document metadata = aip.getMetaData();
			if ((metadata == null) || (!metadata.hasChildNodes())) {
				throw new FrameworkException(210, 
								message + " Exception: No metadata in AIP");
			}

			// validate that there is a mets tag in the metadata,
			// matching by local name in any name space
			String[] mets = DOMParser.findValues( metadata.getDocumentElement(), 
												  "/*[local-name()='mets']/*", 
													m_framework.getLogger());
			if ((mets == null) || (mets.length < 1)) {
				// a mets element by its local name, prefixed or not
				NodeList m = metadata.getElementsByTagNameNS("*", "mets");
				if ((m == null) || (m.getLength() < 1)) {
					throw new FrameworkException(210, 
								message + " Exception: No mets tag in metadata");
				}
			}

            // retrieve stylesheet for the profile,
            // and create a Transformer to transform 
			// the metadata portion of the profile to
			// qualified Dublin Core.
			Templates stylesheet =  m_framework.getStyleSheetManager().getStyleSheet(profile, "toQDC");
			Transformer transformer = stylesheet.newTransformer();
			
			Class cls = transformer.getClass();
			m_framework.getLogger().logMessage("AIPValidator_DC: transformer class:" + cls.getName(), 3);
			// Logs only the system property's value, which is null when it is unset.
			m_framework.getLogger().logMessage("AIPValidator_DC: TransformerFactory:" + System.getProperty("javax.xml.parsers.TransformerFactory"), 3);
			
			DOMResult result = new DOMResult();
			DOMSource source = new DOMSource(metadata);
			transformer.transform(source, result);
			// DOMResult with no node given makes the transformer create the Document that is read
			// back here.
			Document dublinCore = (Document)result.getNode();
			
			// ensure valid structures were created.
			if ((dublinCore == null) || (!dublinCore.hasChildNodes())) {
				throw new FrameworkException(210, 
								message + " Exception: Dublin Core transformation failed");
			}

			// convert qdc2 output to qdc with the cached converter.
			if (dublinCore.getElementsByTagName("qdc2").getLength() > 0) {
           		String converterName = m_framework.getProperty("aipValidator_DC.qdc22qdcStyleSheet");
				m_framework.getResource( converterName );
				transformer = m_converter.newTransformer();
				result = new DOMResult();
				source = new DOMSource(dublinCore);
				transformer.transform(source, result);
				dublinCore = (Document)result.getNode();
			}
	
			m_framework.getLogger().logMessage("AIPValidator_DC: Generated Dublin Core for profile " + profile + ":\n" + 
			   							DOMParser.documentToString(dublinCore), 10);

			// The AIP is changed in place: it gets both the Dublin Core and a separate copy for
			// indexing, so changes to one do not affect the other.
			aip.setDublinCore( dublinCore );

			// clone the Dublin Core so transforms don't alter the original
			Document dublinCoreIndex = DOMParser.cloneDocument( dublinCore, m_framework.getLogger() );
			aip.setDublinCoreIndex( dublinCoreIndex );

			return new AIPValidatorResult( aip );

		} catch (FrameworkException fe) {
			throw fe;

		} catch (Exception e) {
			m_framework.getLogger().logError("AIPValidator_DC: " + message + " Exception: " + e, 3);
			m_framework.getLogger().logError("AIPValidator_DC: trace:" + StringUtil.stackTrace(e), 10);
			// Any exception that is not a FrameworkException becomes code 210 with the exception
			// text added to the shared message.
			throw new FrameworkException(210, 
									message + " Exception: " + e);
		}
	}
	
	public String getValidatorName()
	{
		return "AIPValidator_DC";
	}

}
