package org.dordabex.framework.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * Stateless helpers for probing URLs, reading them into memory and mapping file extensions to
 * content types and back; both lookup tables are built once when the class loads.
 */
public class HTTPUtil {

    // hashtable containing default extension-to-content-type mappings
    static Properties extensionTable = HTTPUtil.getDefaultExtensions();
    // hashtable containing default content-type-to-extension mappings
    static Properties contentTypeTable = HTTPUtil.getDefaultContentTypes();

//************************************************************************
//
//************************************************************************

/**
 * HTTPUtil: Test whether an abstract URL name is valid, meaning connectable
 * and not returning error code 4xx.
 *
 * @param URLstring abstract URL name
 * @throws FrameworkException if the URL is invalid or connectivity is otherwise compromised
 */
public static void testURL( String URLstring ) throws FrameworkException {
    HTTPUtil.testURL( URLstring, null );
}

public static void testURL( String URLstring, Logger logger ) throws FrameworkException {
    HTTPUtil.testURL( URLstring, logger, null );
}

/**
 * HTTPUtil: Test whether an abstract URL name is valid, meaning connectable
 * and not returning error code 4xx, or, if reqCode is given, returning a
 * response code matching that regular expression.
 *
 * @param URLstring abstract URL name
 * @throws FrameworkException if the URL is invalid or connectivity is otherwise compromised
 */
public static void testURL( String URLstring, Logger logger, String reqCode )
        throws FrameworkException {

    HttpURLConnection UC = null;

    try {
        URL testURL = new URL(URLstring);
        UC = (HttpURLConnection) testURL.openConnection();
        // getResponseCode opens the connection, so connect failures surface here as IOException
        // and are reported as code 1089 below.
        String code = Integer.toString(UC.getResponseCode());
        // With no reqCode, any 4xx response fails; 5xx, 3xx and 2xx all pass. With reqCode, the
        // three-digit code must match it, so "2.." accepts only success codes.
        if ( StringUtil.isEmpty(reqCode) ) {
            if ( code.startsWith("4") ) {
                try { UC.disconnect(); } catch ( Exception e ) {}
                throw new FrameworkException(1089,
                        "HTTPUtil.testURL: Invalid URL " + URLstring +
                        ", server responded " + code);
            }
        } else {
            if ( ! StringUtil.matchRegex(code,reqCode) ) {
                try { UC.disconnect(); } catch ( Exception e ) {}
                throw new FrameworkException(1089,
                        "HTTPUtil.testURL: " + URLstring +
                        "did not match required code " + reqCode +
                        ", server responded " + code);
            }
        }
        UC.disconnect();
    } catch ( FrameworkException fe ) {
        // UC may still be null here if the URL was malformed or opening failed; the surrounding
        // try swallows the resulting NullPointerException so the original error is still thrown.
        try { UC.disconnect(); } catch ( Exception e ) {}
        throw fe;
    } catch ( IOException io ) {
        try { UC.disconnect(); } catch ( Exception e ) {}
        if ( logger != null ) {
            logger.logError("HTTPUtil.testURL: Problem connecting to " +
                    URLstring + ": " + io.toString(), 0);
        }
        throw new FrameworkException(1089,
                "HTTPUtil.testURL: Problem connecting to " +
                URLstring + ": " + io.toString());
    } catch ( Exception e ) {
        try { UC.disconnect(); } catch ( Exception e2 ) {}
        if ( logger != null ) {
            logger.logError("HTTPUtil.testURL: " + e.toString(), 0);
        }
        // Non-I/O failures use code 1090, keeping them apart from the 1089 connection and response
        // failures. A ClassCastException for a non-HTTP URL such as file: lands here.
        throw new FrameworkException(1090,
                "HTTPUtil.testURL: " + e.toString());
    }
}

//**************************************************************************
//**************************************************************************
//**************************************************************************

/**
 * HTTPUtil: Convert a file extension to the default content-type.
 *
 * @param extension the file extension without leading period
 * @return the default content type for this extension, or null if none
 */
public static String extensionToDefaultContentType( String extension ) {
    // Lookup is case-sensitive, so "JPG" finds nothing; empty or null input returns null rather
    // than querying the table.
    if ( StringUtil.isEmpty(extension) ) return null;
    return extensionTable.getProperty(extension);
}

//**************************************************************************
//**************************************************************************
//**************************************************************************

/**
 * HTTPUtil: Convert a content type to the default file extension.
 *
 * @param contentType the content type string
 * @return the default extension (without leading period) for this content type, or null if none
 */
public static String contentTypeToExtension( String contentType ) {
    // An empty string is passed through to the lookup and simply finds no entry.
    if ( contentType == null ) return null;
    return contentTypeTable.getProperty(contentType);
}

//**************************************************************************
//**************************************************************************
//**************************************************************************

/**
 * HTTPUtil: Convert a filename to a defaultContentType, based on standard
 * file extensions; return null if there is no match.
 *
 * @param name a filename (or local URI)
 *
 * @return a default ContentType string, null if none
 **************************************************************************/
public static String filenameToDefaultContentType( String name ) {
    // Only the text after the last period counts: "a.tar.gz" looks up "gz" and "dir.v1/readme"
    // looks up "v1/readme". A trailing period, as in "file.", returns null via the length check
    // below.
    if ( name == null  || name.length() < 2 ) return null;
    int     extpos;

    extpos = name.lastIndexOf('.');
    if ( extpos < 0 ) return null;
    if ( name.length() - extpos <= 1 ) return null;
    String extension = name.substring(extpos+1);
    return extensionTable.getProperty(extension);
}

//*******************************************************************
//*******************************************************************
//*******************************************************************
/**
 * HTTPUtil: Create a hashtable mapping the legal file extensions to
 * content-types.
 *
 * @return a new Properties (hashtable) object
 **************************************************************************/
public static Properties getDefaultExtensions() {
    // Several extensions share one type; the reverse table picks a single preferred extension per
    // type, so a round trip can change the extension, e.g. "jpeg" to "image/jpeg" to "jpg".
    Properties prop = new Properties();

    prop.setProperty( "ai", "application/postscript" );
    prop.setProperty( "eps", "application/postscript" );
    prop.setProperty( "ps", "application/postscript" );
    prop.setProperty( "rtf", "application/rtf" );
    prop.setProperty( "tex", "application/x-tex" );
    prop.setProperty( "texinfo", "application/x-texinfo" );
    prop.setProperty( "texi", "application/x-texinfo" );
    prop.setProperty( "t", "application/x-troff" );
    prop.setProperty( "tr", "application/x-troff" );
    prop.setProperty( "roff", "application/x-troff" );
    prop.setProperty( "au", "audio/basic" );
    prop.setProperty( "snd", "audio/basic" );
    prop.setProperty( "aif", "audio/x-aiff" );
    prop.setProperty( "aiff", "audio/x-aiff" );
    prop.setProperty( "aifc", "audio/x-aiff" );
    prop.setProperty( "wav", "audio/x-wav" );
    prop.setProperty( "gif", "image/gif" );
    prop.setProperty( "ief", "image/ief" );
    prop.setProperty( "jpeg", "image/jpeg" );
    prop.setProperty( "jpg", "image/jpeg" );
    prop.setProperty( "jpe", "image/jpeg" );
    prop.setProperty( "png", "image/png" );
    prop.setProperty( "tiff", "image/tiff" );
    prop.setProperty( "tif", "image/tiff" );
    prop.setProperty( "xwd", "image/x-xwindowdump" );
    prop.setProperty( "html", "text/html" );
    prop.setProperty( "txt", "text/plain" );
    prop.setProperty( "mpeg", "video/mpeg" );
    prop.setProperty( "mpg", "video/mpeg" );
    prop.setProperty( "mpe", "video/mpeg" );
    prop.setProperty( "qt", "video/quicktime" );
    prop.setProperty( "mov", "video/quicktime" );
    prop.setProperty( "avi", "video/x-msvideo" );
    prop.setProperty( "movie", "video/x-sgi-movie" );

    return prop;
}

//*******************************************************************
//*******************************************************************
//*******************************************************************
/**
 * HTTPUtil: Create a hashtable mapping the content-types to legal file
 * extensions.
 *
 * @return a new Properties (hashtable) object
 **************************************************************************/
public static Properties getDefaultContentTypes() {
    Properties prop = new Properties();

    // "application/pdf" appears only in this direction, so "pdf" has no entry in the extension
    // table.
    prop.setProperty( "application/postscript", "ps" );
    prop.setProperty( "application/pdf", "pdf" );
    prop.setProperty( "application/rtf", "rtf" );
    prop.setProperty( "application/x-tex", "tex" );
    prop.setProperty( "application/x-texinfo", "texi" );
    prop.setProperty( "application/x-troff", "tr" );
    prop.setProperty( "audio/basic", "au" );
    prop.setProperty( "audio/x-aiff", "aif" );
    prop.setProperty( "audio/x-wav", "wav" );
    prop.setProperty( "image/gif", "gif" );
    prop.setProperty( "image/ief", "ief" );
    prop.setProperty( "image/jpeg", "jpg" );
    prop.setProperty( "image/png", "png" );
    prop.setProperty( "image/tiff", "tiff" );
    prop.setProperty( "image/x-xwindowdump", "xwd" );
    prop.setProperty( "text/html", "html" );
    prop.setProperty( "text/plain", "txt" );
    prop.setProperty( "video/mpeg", "mpg" );
    prop.setProperty( "video/quicktime", "qt" );
    prop.setProperty( "video/x-msvideo", "avi" );
    prop.setProperty( "video/x-sgi-movie", "movie" );

    return prop;
}

//*******************************************************************
//*******************************************************************
//*******************************************************************
/**
 * inputStreamFromURL: Manufacture an inputStream from a URL string
 *
 * @param URLstring a URL string
 *
 * @return a stream over the content read from the URL
 **************************************************************************/
public static ByteArrayInputStream inputStreamFromURL( String URLstring, Logger logger  )
                throws FrameworkException {
    HttpURLConnection   connect = null;

    try {
        // This first request only probes for a 4xx response and is closed before the content is
        // fetched with a second request.
        testURL(URLstring,logger);
        URL                 connection = new URL(URLstring);
        connect = (HttpURLConnection)connection.openConnection();
        // The content is read from the URL itself, not from connect; connect is kept only to be
        // disconnected later.
        InputStream in = connection.openStream();
        in = new BufferedInputStream(in);

        ByteArrayOutputStream os = new  ByteArrayOutputStream();
        BufferedOutputStream o = new BufferedOutputStream(os);
        int i;
        while ( (i = in.read()) != -1) {
            o.write(i);
        }
        o.flush();
        connect.disconnect();
        // The whole body is held in memory, so the size of the response is limited by the heap.
        return new ByteArrayInputStream(os.toByteArray());
    } catch ( FrameworkException fe ) {
        try { connect.disconnect(); } catch( Exception e ) {}
        fe.setDetail("HTTPUtil.inputStreamFromURL: " + URLstring );
        throw fe;
    } catch ( Exception e ) {
        try { connect.disconnect(); } catch( Exception e2 ) {}
        throw new FrameworkException(1089,
                    "HTTPUtil.inputStreamFromURL: Problem reading from " +
                    URLstring + ": " + e);
    }
}



//*******************************************************************
//*******************************************************************
//*******************************************************************
/*
 * Description:
 * This method attempts to get a URL Connection based on a timeout value.
 * The connection is made in a separate thread; if that thread does not
 * finish within the timeout it is interrupted and an exception is thrown.
 *
 * @param sourceURL - the URL to connect to
 * @param timeout - the maximum time in seconds to wait for call
 * to access server
 **************************************************************************/
static public URLConnection getTimeoutConnection(URL sourceURL, int timeout, Framework fw) throws FrameworkException
{
    String message = "HTTPUtil.getTimeoutConnection: ";
    URLConnection urlConnect = null;

    try {

        URLConnectionTimeout urlConnectionTimeout = new URLConnectionTimeout(sourceURL, fw);
        Thread urlThread = null;

        // start thread
        urlThread = new Thread(urlConnectionTimeout);
        urlThread.start();

        // wait for thread to terminate
        urlThread.join(timeout * 1000);
        if ( urlThread.isAlive() ) {
            // interrupt does not end a blocking network call, so the worker thread may keep
            // running after this method has thrown.
            urlThread.interrupt();
            throw new FrameworkException(1090, "Timed out waiting for response from the NOID server");
        }
        urlConnect = urlConnectionTimeout.getURLConnection();
        if ( urlConnect == null ) {
            throw new FrameworkException(1090,
                    "Failed to get a connection");
        }
        return urlConnect;

    } catch ( FrameworkException fe ) {
        throw fe;
    } catch ( Exception ex ) {
        fw.getLogger().logError(message + " Exception: " + ex, 3);
        fw.getLogger().logError(message + " StackTrace: " + StringUtil.stackTrace(ex), 10);
        throw new FrameworkException(851,
                message + " Exception: " + ex);
    }
}


/*
 * Description:
 * This method attempts to get a URL Connection based on a timeout value,
 * retrying up to the given number of tries.
 *
 * @param sourceURL - the URL to connect to
 * @param timeout - the maximum time in seconds to wait for call
 * to access server
 * @param tries - the number of attempts
 **************************************************************************/
static public URLConnection getTimeoutConnection(URL sourceURL, int timeout, int tries, Framework fw) throws FrameworkException {

    // A null URL or a count of tries that is zero or less returns null without any attempt;
    // callers must handle null as well as the exception.
    if ( sourceURL == null ) return null;
    URLConnection urlConnect = null;
    if ( tries <= 0 ) {
        return null;
    }
    // Every failed attempt is only logged, and the last failure's cause is not kept. After all
    // tries fail, one generic 1090 error is thrown.
    for ( int itry = 0; itry < tries; itry++ ) {
        try {
            urlConnect = getTimeoutConnection(sourceURL, timeout, fw);
            if ( urlConnect != null ) {
                break;
            }
        } catch ( Exception ex ) {
            fw.getLogger().logMessage(
                    "HTTPUtil.getTimeoutConnection - connection fails (" +
                    itry + "):" + sourceURL.toString(), 10);
        }
    }
    if ( urlConnect == null ) {
        throw new FrameworkException(1090,
                "Timed out waiting for response after " + tries + "attempts");
    }
    return urlConnect;
}

static public URL getConnectionURL( URLConnection connection )
{
    // extract the URL from the connection's toString() form
    try {
        String strURL = connection.toString();
        if ( strURL == null || strURL.length() == 0 ) {
            return null;
        }
        int pos = strURL.indexOf("http://");
        if ( pos < 0 ) pos = strURL.indexOf("https://");
        if ( pos >= 0 ) {
            strURL = strURL.substring(pos);
        }
        URL url = new URL(strURL);
        return url;

    } catch ( Exception ex ) {
        return null;
    }
}

}
