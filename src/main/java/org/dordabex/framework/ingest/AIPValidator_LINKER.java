/*
 * Picks one component of an archival package as its access link and records that component's URI
 * in the Dublin Core. validate runs three steps in order. testComponents connects to each
 * component URI, stores the MIME type and source URL it gets back, and removes components with no
 * URI, an unparseable URL or no source URL. selectID then chooses among the remaining components,
 * preferring an HTML type. saveIDDublinCore replaces any cdl.accessURL elements with a single one
 * holding the chosen URI. Exceptions that are not FrameworkExceptions are logged and wrapped by
 * passException with code 210.
 */
package org.dordabex.framework.ingest;

import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Iterator;

import org.dordabex.framework.dataModel.AIPValidatorResult;
import org.dordabex.framework.dataModel.AIPackage;
import org.dordabex.framework.dataModel.IPComponent;
import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.HTTPUtil;
import org.dordabex.framework.utility.StringUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * AIPValidator_LINKER targets a component URL based on type.
 */
public class AIPValidator_LINKER implements AIPValidator
{
	private static final String NAME = 
	        "AIPValidator_LINKER";
	private static final String message = 
	        NAME + ": ";
	/**
	 * Element name that saveIDDublinCore first clears from the Dublin Core and then writes again.
	 */
	private static final String ACCESSURL = 
	        "cdl.accessURL";
	private Framework m_framework;

	/********************************************/
	/**********Implement Interfaces  Begin*******/
	/********************************************/
	@Override
	public void initialize( Framework fw )
	{
		m_framework = fw;
		return;
	}


	@Override
	public AIPValidatorResult validate( AIPackage aip )
        throws FrameworkException
    {
        String name = "none";
        try
        {
            ObjectID objectID = aip.getObjectID();
            if( objectID != null ) {
                name = objectID.toString();
            }
            
            //--
            //-- Logger. 
            //--
            m_framework.getLogger().logMessage( 
                    message + "begin processing " + name,10 );
            
            //--
            //-- Process the components. 
            //--
            testComponents( name, aip );

            //--
            //-- Select a component. 
            //--
            IPComponent selectComponent = selectID( name, aip );
            // selectID returns null only when no components remain after testComponents, and in
            // that case the Dublin Core is left unchanged.
            if( selectComponent != null )
            {
                //--
                //-- save.
                //--
                saveIDDublinCore( name, aip, selectComponent ); 
            }

        	//--
        	//-- Flush logger, end processing. 
        	//--
        	m_framework.getLogger().flush();
        	return new AIPValidatorResult(aip);
        }
        catch( Exception ex) {
			// A FrameworkException thrown by a step is rethrown as it is; any other exception is
			// replaced by one with code 210.
			throw passException( ex,
			    message + " Exception: " + ex,
			    210);
		}
	}

	/********************************************/
    /**********Implement Interfaces  End.********/
    /********************************************/


    /**
     * Test each component and drop if we can't get a connection, then record info
     * for each component.
     * <p>
     * @param name of the object
     * @param aip is the AIPackage
     * @throws FrameworkException.
     */
    private void testComponents( String name, AIPackage aip )
        throws FrameworkException
    {
        // Declared outside the try so that the outer error message can name the URL being
        // processed when the failure happened.
        String urlS = null;
        try
        {
            String key = null;
            String prefix = "";
            
            //--
            //-- get Components
            //--
            Hashtable components = aip.getComponents();
            // Removing through this values iterator deletes the entry from the Hashtable that
            // getComponents returned, so the removals below change the package's component table.
            Iterator iterator = components.values().iterator();

            //--
            //-- Process.
            //--
            IPComponent ipComponent = null;
            URL         url = null;
            URI         uri = null;
            String      content = null;
            while( iterator.hasNext() ) 
            {
                //--
                //-- see if the URL exists. 
                //--
                ipComponent = (IPComponent)iterator.next();
                if( (uri=ipComponent.getURI()) != null ) 
                {
                    urlS = uri.toString();
                    try {
                        // A URI that java.net.URL cannot parse, such as one without a scheme or
                        // with a scheme that has no handler, throws here and the component is
                        // dropped.
                        url = new URL( urlS );
                    } 
                    catch ( Exception ex ) {
                        m_framework.getLogger().logMessage(
                            message + " Drop (" + name + "):" + urlS, 10 );
                        iterator.remove();
                        continue;
                    }
                    
                    //--
                    //-- Set the component.
                    //--
                    setComponent( url, ipComponent );
                    
                    //--
                    //-- get rid of components where no connection can be made.
                    //--
                    if( ipComponent.getSourceURL() == null ) {
                        // A component is kept only if it has a source URL after setComponent;
                        // setComponent clears the source URL whenever the connection throws.
                        iterator.remove();
                    }
                }
                else 
                {
                    //--
                    //-- get rid of components that have no URI.
                    //--
                    iterator.remove();
                }
            }
            return;
        }
        catch ( Exception ex ) {
            throw passException(
                ex,
                message + " Exception(" + urlS + "): " + ex,
                210 );
        }
    }


    /**
     * Select a component.
     * <p>
     * @param name of the object
     * @param aip is the AIPackage
     * @throws FrameworkException.
     */
    private IPComponent selectID( String name, AIPackage aip )
        throws FrameworkException
    {
        IPComponent selectComponent = null;
        IPComponent firstComponent  = null;
        try
        {
            String key = null;
            String prefix = "";
            
            //--
            //-- get Components
            //--
            Hashtable components = aip.getComponents();
            Iterator iterator = components.values().iterator();
            IPComponent ipComponent = null;
            String mimeType = null;
            String content = null;
            int    i = 0;
            while( iterator.hasNext() ) 
            {
                ipComponent = (IPComponent)iterator.next();

                //--
                //-- if only one component, then it had best not fail.
                //--
                if( components.size() == 1 ) 
                {
                    selectComponent = ipComponent;
                    break;
                }
                // i counts iterations, so firstComponent is the first value in Hashtable iteration
                // order, which does not follow insertion order.
                if( i == 0 ) {
                    firstComponent = ipComponent;
                }
                
                //--
                //-- should we use this component. 
                //--
                if( (mimeType = ipComponent.getMimeType() ) != null )
                {
                    //--
                    //-- select
                    //--
                    mimeType = mimeType.toLowerCase();
                    // Because of the lower-casing the match ignores case: "text/HTML;
                    // charset=UTF-8" contains html, so that component is chosen at once and the
                    // loop stops.
                    if( mimeType.indexOf( "html" ) >= 0 )  
                    {
                        selectComponent = ipComponent;
                        break;
                    }
                }
                i += 1;
            }
            // When no component has an html type, the first component met in the loop is used.
            if( (selectComponent == null) && (firstComponent != null) )
            {
                selectComponent = firstComponent;
            }
            return selectComponent;
        }
        catch ( Exception ex ) {
            throw passException(
                ex,
                message + " Exception: " + ex,
                210 );
        }
    }
    

	/**
	 * save Dublin Core.
     * <p>
	 * @param name of the object
	 * @param aip is the AIPackage
     * @param selectComponent to use.
     */
    private void saveIDDublinCore(  String name, 
                                    AIPackage aip,
                                    IPComponent selectComponent )
    {
        //--
        //-- Locate the metadata for the aip.
        //--
        Document document = aip.getDublinCore();
        if( document == null )
        {
            m_framework.getLogger().logError(
                message + " aip MetaData not found", 10 );
            return;
        }

        //--
        //-- Must have a select component. 
        //--
        if( selectComponent == null )
        {
            m_framework.getLogger().logError(
                message + " select component not found", 10 );
            return;
        }

        //--
        //-- Remove any CDL_ACCESSURL; the node list is live, so walk it backwards.
        //--
        NodeList accessNodes = document.getElementsByTagName( ACCESSURL );
        if( (accessNodes != null) && (accessNodes.getLength() > 0) )
        {
            Node removeNode = null;
            Node parentNode = null;
            // Going forward from index 0 would skip nodes, because each removal shifts the later
            // ones down; the loop removes every cdl.accessURL element anywhere in the document,
            // whatever its parent.
            for( int i = accessNodes.getLength() - 1; i >= 0; i-- )
            {
                removeNode = accessNodes.item( i );
                parentNode =  removeNode.getParentNode();
                parentNode.removeChild( removeNode );
            }
        }

        //--
        //-- save the select URI.
        //--
        Element docEle  = document.getDocumentElement();
        Element selectElement = document.createElement( ACCESSURL );
        // The value saved is the component's original URI, not the source URL that setComponent
        // recorded.
        URI uri = selectComponent.getURI();
        Text dcText = document.createTextNode( uri.toString() );
        selectElement.appendChild( dcText );
        docEle.appendChild( selectElement );
        m_framework.getLogger().logMessage(
            message + " select URI:" + uri.toString(), 10 );

        //--
        //-- Debug:
        //--
        int debugLvl = 11;
        // The whole document is logged only when the logger accepts messages at level 11 or
        // higher.
        if( m_framework.getLogger().getMessageMaxLevel() >= debugLvl )
        {
            m_framework.getLogger().logMessage(
                message + "transform:" + document, debugLvl );
        }
        return;
    }

    @Override
	public String getValidatorName()
	{
		return NAME;
	}

	/**
	 * Attempt to connect to the actual URL and record
	 * the URL and the MIME type.
     * <p>
	 * @param url to connect to. 
     * @param ipComponent to change.
	 */
    private void setComponent( URL url, IPComponent ipComponent )
    {
        try
        {
            //--
            //-- Get the connection. 
            //--
            URLConnection connection = HTTPUtil.getTimeoutConnection(
                url, 
                120, 
                m_framework );
            // A null connection only logs and returns, leaving the MIME type and source URL as
            // they were before this call.
            if( connection == null )
            {
                m_framework.getLogger().logError(
                    message + " connection not made:" + url, 10 );
                return;
            }
            
            //--
            //-- Slip in the mime type. 
            //--
            String contentType = connection.getContentType();
            if( contentType != null )
            {
                // The Content-Type value is stored as it is, parameters included; selectID later
                // searches this value for html.
                ipComponent.setMimeType( contentType );
            }

            //--
            //-- Set the source URL to the component.
            //--
            URL connectionURL = HTTPUtil.getConnectionURL( connection );
            // Records the URL that HTTPUtil reports for the connection; testComponents keeps the
            // component only when this value is non-null.
            ipComponent.setSourceURL( connectionURL );

            //-- 
            //-- Debug.
            //--
            int debugLvl = 10;
            if( m_framework.getLogger().
                getMessageMaxLevel() <= debugLvl )
            {
                if( contentType != null )
                {
                    m_framework.getLogger().logMessage( 
                        message + " ContentType found:" + contentType, debugLvl );
                }
                else 
                {
                    m_framework.getLogger().logMessage( 
                        message + " no ContentType found", debugLvl );
                }
                m_framework.getLogger().logMessage( 
                    message + " original URL:" + url.toString(), debugLvl );
                m_framework.getLogger().logMessage( 
                    message + " found    URL:" + connectionURL, debugLvl );
            }
        }
        catch( Exception ex ) {
            m_framework.getLogger().
                logError( message + " Exception: " + ex, 3 );
            // Clearing the source URL on any failure makes testComponents drop this component.
            ipComponent.setSourceURL( null );
        }
        return;
    }

    private FrameworkException passException(
        Exception ex, 
        String msg, 
        int errcode )
    {
        // A FrameworkException is returned unchanged and not logged again; any other exception is
        // logged with its stack trace, the logger is flushed, and a new FrameworkException with
        // code 210 is returned for the caller to throw.
        if( ex instanceof FrameworkException ) {
            return (FrameworkException)ex; 
        }
        m_framework.getLogger().logError( msg, 3 );
        m_framework.getLogger().logError( 
            message + " Trace: " + StringUtil.stackTrace(ex), 10 );
        m_framework.getLogger().flush();
        FrameworkException fex = new FrameworkException(
            210, 
            message + " Exception: " + ex);
        return fex;
    }
}
