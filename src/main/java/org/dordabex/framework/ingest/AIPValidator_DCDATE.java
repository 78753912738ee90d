/*
 * Adds date elements to an archival package's Dublin Core document and, when there is one, to its
 * Dublin Core index. validate asks DateNormalizer to extract key=value date entries from the
 * Dublin Core root, using an era normalizer from getEras. addListDOM then writes each entry whose
 * key dcProp maps to the target being written ("dc" or "index") or to "all". initialize must run
 * first, since it builds the normalizer, the key-to-target map and the era cache that the other
 * methods read. When extraction yields nothing, fixed Unknown entries are written instead.
 */
package org.dordabex.framework.ingest;

import java.util.Hashtable;
import java.util.Properties;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.EraNormalize;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.DOMParser;
import org.dordabex.framework.utility.DateNormalizer;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.PropertiesUtil;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * AIPValidator_DCDATE extracts normalized dates from the Dublin Core and adds
 * them to the Dublin Core and, if present, the Dublin Core index.
 */
public class AIPValidator_DCDATE implements AIPValidator
{
	private static final String MESSAGE = 
	        "Failed to add DC Date.";
	private Framework m_framework;
	/**
	 * Builds the key=value date entries in validate from the Dublin Core root element and an
	 * optional EraNormalize.
	 */
	private DateNormalizer m_dateNormalizer = null;
	/**
	 * Maps each date key to the document it belongs in; an entry whose key is missing from this
	 * map is never written by addListDOM.
	 */
	private Properties dcProp = null;
	/**
	 * Cache of EraNormalize objects keyed by profile name, read by getEras; if initialize fails
	 * before creating it, getEras catches the resulting exception and returns null.
	 */
	private Hashtable eraList = null;

	/********************************************/
	/**********Implement Interfaces  Begin*******/
	/********************************************/
	@Override
	public void initialize( Framework fw )
	{
	    //--
	    //-- Initialize parameters.
	    //--
		m_framework = fw;

		// A failure here is only logged, so any field set after the failing step stays null, and
		// validate then fails with a FrameworkException when it reaches that field.
		try
		{
            //--
			//-- Initialize the utilities.
			//--
	        m_dateNormalizer = new DateNormalizer();
	        m_dateNormalizer.initialize( m_framework );

	        //--
	        //-- DC Processing Options.
	        //-- Each date key maps to where it is written: dc, index or all.
	        //--
            dcProp = new Properties();
            // With this map, date.tokens and date.decade go only to the index, date.era goes to
            // both documents, and the remaining keys go only to the Dublin Core.
            dcProp.setProperty( "date.normalize", "dc" );
            dcProp.setProperty( "date.found", "dc" );
            dcProp.setProperty( "date.guess", "dc" );
            dcProp.setProperty( "date.temper", "dc" );
            dcProp.setProperty( "date.tokens", "index" );
            dcProp.setProperty( "date.decade", "index" );
            dcProp.setProperty( "date.era", "all" );

            //--
            //-- Initialize the eraList. 
            //--
            eraList = new Hashtable(5);
		}
		catch( Exception e )
		{
            fw.getLogger().logError( 
                getValidatorName() + ": Failed to initialize. " +
                "Exception: " + e, 0);
		}
		return;
	}


	@Override
	public AIPValidatorResult validate( AIPackage aip )
        throws FrameworkException
    {
        // Used in log messages and passed to extract; it stays "none" when the package has no
        // object ID.
        String name = "none";
        try
        {
            //--
            //-- Begin the given AIP 
            //-- Determine the object id.
            //--
            ObjectID objectID = aip.getObjectID();
            if( objectID != null ) {
                name = objectID.toString();
            }
            String key = null;
            // Stays empty unless dates were found and the document's first child node has a name
            // with a colon.
            String prefix = "";

            //--
            //-- Begin processing.
            //--
            m_framework.getLogger().logMessage( 
                "****Begin DCDATE processing:" + name,10);
            
            //--
            //-- get Eras. 
            //--
            EraNormalize eras = getEras( aip.getProfile() );
            // A null result is still passed to extract below; it only changes whether this message
            // is logged.
            if( eras != null ) {
                m_framework.getLogger().logMessage( 
                    "AIPValidator_DCDATE era found for " + aip.getProfile(), 10 );
            }

            //--
            //-- Gather the Dates.
            //--
            Document      qdc = aip.getDublinCore();  
            // Each returned string is a key=value entry, in the same form as the Unknown fallback
            // below, which addListDOM later splits at the equals sign.
            String[]      dates = m_dateNormalizer.extract( name, qdc.getDocumentElement(), eras );
            if( (dates != null) && (dates.length > 0) )
            {
                // The prefix is taken from the document's first child node: a name such as
                // dc:record gives "dc:", which is then put in front of every new element name.
                NodeList dcChildren = qdc.getChildNodes();
                if( dcChildren.getLength() > 0 ) 
                {
                    Node n = dcChildren.item( 0 );
                    key = n.getNodeName();
                    int prepos = key.indexOf( ":" );
                    if( prepos >= 0 ) {
                        prefix = key.substring( 0, prepos + 1 );
                    }
                }
            }
            else 
            {
                // Fallback entries for when nothing was extracted; by dcProp, date.normalize and
                // date.temper reach only the Dublin Core and date.tokens reaches only the index.
                dates = new String[ 3 ];
                //-- Unknown.
                dates[0] = "date.normalize=(:unkn)Unknown";
                dates[1] = "date.temper=(:unkn)Unknown";
                dates[2] =  "date.tokens=(:unkn)Unknown";
            }

            //-- 
            //-- Now add to DC.
            //-- 
            addListDOM( dates, qdc, prefix, "dc" );

            //-- 
            //-- Now add to Dublin Core Index.
            //-- 
            Document qdcIndex = aip.getDublinCoreIndex();
            // The index gets the same entries, but only keys mapped to index or all pass the
            // filter in addListDOM.
            if( qdcIndex != null ) 
            {
                addListDOM( dates, qdcIndex, prefix, "index" );
                m_framework.getLogger().logMessage( 
                    "AIPValidator_DCDATE - index:" + DOMParser.documentToString( qdcIndex ),10);
            }
            
            //--
            //-- End.
            //--
        	m_framework.getLogger().flush();
        	return new AIPValidatorResult(aip);
        }
        catch ( FrameworkException fe) {
        	// FrameworkExceptions, such as those thrown by addListDOM, pass through unchanged; any
        	// other exception is logged twice and wrapped with code 210.
        	throw fe;
		}
        catch( Exception e)
        {
			m_framework.getLogger().logError( 
			    getValidatorName() + ": " +
                MESSAGE + 
                " Exception: " + e, 3 );
            m_framework.getLogger().logError( 
                getValidatorName() + ": " +
                MESSAGE + 
               " Trace: " + StringUtil.stackTrace( e ), 10 );
			m_framework.getLogger().flush();
            throw new FrameworkException(210,
                  MESSAGE + " Exception: " + e);
		}
	}


	@Override
	public String getValidatorName()
	{
		return "AIPValidator_DCDATE";
	}


	/********************************************/
	/**********Implement Interfaces  End.********/
	/********************************************/

	/**
	* Add each <code>key=value</code> entry of <code>list</code> whose key is
	* configured for the given <code>type</code> as an element of the Document.
	*/
	private void addListDOM( String[] list, Document dc, String prefix, String type ) 
	    throws FrameworkException
	{
		//--
		//-- Trap some exceptions.
		//--
		if( (list == null) || (list.length == 0) ) {
		    return;
		}
		if( dc == null ) {
			return;
		}

		//--
		//-- Main Point.
		//--
		try
		{
            // Existing elements are never removed, so running this twice on one document adds each
            // element a second time.
            for( int i = 0; i < list.length; i++ )
            {
                String line = list[i];
                // Splits around every equals sign together with its surrounding whitespace, so
                // "date.temper = x" gives date.temper and x; an entry with no equals sign, an
                // empty value, or a second equals sign fails the length check and is skipped.
                String[] kv = line.split( "\\s*?=\\s*" );
                if( kv.length == 2 ) 
                {
                    //--
                    //-- Should process?
                    //--
                    String kvType = dcProp.getProperty( kv[0] );
                    // For type index, date.era (all) and date.tokens (index) pass this check,
                    // while date.normalize (dc) does not.
                    if( (kvType != null) && ((kvType.equals("all")) || (kvType.equals(type))) )
                    {

                        // With prefix "dc:" and key date.era, the element is named dc:date.era.
                        Element dcEle = dc.createElement( prefix + kv[0] );

                        m_framework.getLogger().logMessage(getValidatorName() + ": " + "addListDOM(" + 
                            type + "):" + prefix + kv[0] + "*=*" + kv[1], 10  );

                        Text dcText = dc.createTextNode( kv[1] );
                        dcEle.appendChild( dcText );
                        // Each new element becomes the last child of the root element, after every
                        // element already there.
                        dc.getDocumentElement().appendChild( dcEle );
                    }
                }
            }
		}
		catch( Exception ex )
		{
			m_framework.getLogger().logError( 
                getValidatorName() + ": " +
			    MESSAGE + 
			    " Exception: " + ex, 3 );
			m_framework.getLogger().logError( 
                getValidatorName() +": " +
			    MESSAGE +
			    " Trace: " + StringUtil.stackTrace(ex), 10 );
			throw new FrameworkException(
				210,
				MESSAGE + " Exception: " + ex);
		}
	}

    /**
     * Returns the cached EraNormalize for the profile name or builds one from the framework
     * properties under "era"; it returns null when there are no such properties or when any step
     * throws, for example Hashtable.get on a null name.
     */
    public EraNormalize getEras( String name )
    {
        //--
        //-- Setup the EraNormalize, trap on error.
        //--
        try
        {
            //--
            //-- Find the list.
            //--
            EraNormalize era = (EraNormalize)eraList.get( name );
            if( era != null ) {
                return era;
            }

            //--
            //-- Setup a new EraNormalize.
            //--
            Properties eraProp = PropertiesUtil.
                getSubsetNameValue( "era", m_framework.getProperties() );
            if( eraProp != null ) {
                era = new EraNormalize( eraProp );
            }
            return era;
        }
        catch( Exception ex ) {
            m_framework.getLogger().logError(
                "AIPValidator_DCDATE exception:" + ex, 3 );
        }
        return null;
    }
    

}
