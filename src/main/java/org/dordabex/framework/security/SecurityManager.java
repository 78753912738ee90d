package org.dordabex.framework.security;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.dordabex.framework.dataModel.ObjectID;
import org.dordabex.framework.utility.Framework;
import org.dordabex.framework.utility.FrameworkComponent;
import org.dordabex.framework.utility.FrameworkException;
import org.dordabex.framework.utility.StringUtil;

/**
*  This class provides support for authenticating and authorizing users.
*  It is also used for password protection of the database password. 
*/
public abstract class SecurityManager 
    implements FrameworkComponent
{
    /**
     * Static, so every instance in the JVM shares these keys. A key loaded by one instance is
     * reused by all others.
     */
    private static Properties secureProperties = new java.util.Properties();
    private static final String DBKEY  = "securityManager.dbKey";        // The key for the database password
    private static final String DBTOKENKEY  = "securityManager.dbTokenKey"; // The key for the security token
    private static final String TOKENTIMEOUT = "securityManager.accessTokenTimeout"; // The timeout on an access token
    /**
     * The four token fields are joined with this. A user ID or password containing it splits into
     * extra fields.
     */
    private static final String TOKENDELIM = "XyZ";
    /**
     * In milliseconds: 300000 ms is 5 minutes.
     */
    private long accessTokenTimeout = 300000; // default is 5 minutes
    
    private Framework m_fw = null;
    protected Exception m_exception = null;

    
    /**
    *  Initialize this module from the Framework.
    *
    *  @param  fw      The Framework instance of which this module is a part.
    */
    public void initialize(Framework fw)
    {
        // Runs only on the first call. Exceptions are swallowed, so a failure leaves keys unset
        // and the timeout at its default.
        try
        {   if(m_fw == null)
            {   m_fw = fw;
                setDBKey();
                setDBTokenKey();
                setAccessTokenTimeout();
            }
        }
        catch(Exception ex)
        {
        }
    }

    /**
    *  Authenticate a user.
    */
    public abstract void authenticateUser(String userID, String password) throws FrameworkException;
    
    /**
    *  Authorize a consumer for the given object and role.
    */
    public abstract void authorizeConsumer(String userID, ObjectID objectID, String role) throws FrameworkException;
    
    /**
    *  Check if user has access to the given object and permission
    */    
    public abstract boolean checkAccess(String userID, ObjectID objectID, String permission);

    /**
    *  Check if user is a system administrator.
    */    
    public abstract boolean checkSysAdmin(String userID, String password);

    /**
    *  Check if user is a valid user.
    */    
    public abstract boolean checkUser(String userID, String password);

    /**
    *  Get the users role in the group, error on group not found
    */    
    public abstract String getGroupRole(String userID, String groupName) throws FrameworkException;
    
    /**
    *  set a user's password
    */    
    public abstract void setUserPassword(String userID, String password) throws FrameworkException;
    
    /**
    *  check if object exists
    */    
    public abstract boolean objectExists(ObjectID objectID);
    
    /**
    *  check if object components exist
    */    
    public abstract boolean componentsExist(ObjectID objectID);
    

	/**
	 *  Decrypt a string using the Token key
	 *
     *  @exception FrameworkException If system level error generated
	 */
	public String getTokenDecode(String value)
        throws FrameworkException
	{   try
        {   String key = getDbTokenKey();
            // With no token key the caller gets null and must fall back to the raw value.
            if(key == null)
                return null;
            return SecurityUtil.desDecrypt(value, key);
        }
        catch(FrameworkException fe) { throw fe; }
        catch(Exception ex) { throw new FrameworkException(ex); }
	}

	/**
	 *  Encrypt a string using the DB Key
	 */
	public String getEncode(String value)
        throws FrameworkException
	{   String key = getDbKey();
        return SecurityUtil.desEncrypt(value, key);
    }

	/**
	 *  Encrypt a string using the Token key
	 */
	public String getTokenEncode(String value)
        throws FrameworkException
	{
        String key = getDbTokenKey();
        if(key == null)
            return null;
        return SecurityUtil.desEncrypt(value, key);
    }
    
    /**
    *  Return the recorded exception.
    */
    public Exception getException()
    {
        return m_exception;
    }
    
	/**
	 *  Get the password from the named property value and decrypt it
     *  using the DB key.
     *  Use getDbPassword() to decrypt a supplied password value.
	 */
	public String getDbExtractPassword(String name)
        throws FrameworkException
	{   try
        {   String key = getDbKey();
            String password = m_fw.getProperty(name);
            // With no DB key the property value is treated as plain text and returned unchanged.
            if(key == null)
                return password;
            if(password == null) return null;
            password = SecurityUtil.desDecrypt(password, key);
            return password;
        }
        catch(FrameworkException fe) { throw fe; }
        catch(Exception ex) { throw new FrameworkException(ex); }
	}

	/**
	 *  Decrypt the supplied password value using the DB key.
	 */
	public String getDbPassword(String password)
        throws FrameworkException
	{   try
        {   String key = getDbKey();
            if(key == null)
                return password;
            if(password == null) return null;
            password = SecurityUtil.desDecrypt(password, key);
            return password;
        }
        catch(FrameworkException fe) { throw fe; }
        catch(Exception ex) { throw new FrameworkException(ex); }
	}
	
	/**
	 * Reads the shared static store, not the framework properties.
	 */
	protected static String getProperty(String name)
	{
		return secureProperties.getProperty(name);
	}

	protected static void setProperty(String name, String value)
	{
		secureProperties.setProperty(name, value);
	}

	public static String getDbKey()
	{
		return getProperty(DBKEY);
	}

	public static String getDbTokenKey()
	{
		return getProperty(DBTOKENKEY);
	}

	/**
    *  Get the SecurityManager encrypt key to use to encrypt the DBMS password
    */
	protected boolean setDBKey()
	{
		// The property names a classpath resource whose content becomes the key.
		return setKey(m_fw, "securityManager.dbLoc", DBKEY);
	}
 
	/**
    *  Get the SecurityManager token key to use to encrypt tokens
    */
	protected boolean setDBTokenKey()
	{
		return setKey(m_fw, "securityManager.dbTokenLoc", DBTOKENKEY);
	}
  
	/**
    *  Get the SecurityManager access token timeout
    */
	protected long setAccessTokenTimeout()
	{
        // Resetting first makes an absent or unparsable property leave 5 minutes in force;
        // parseLong throws before assigning.
        accessTokenTimeout = 300000;
        try
        {   String sTimeout = m_fw.getProperty(TOKENTIMEOUT);
            if(sTimeout == null)
                return accessTokenTimeout;
			accessTokenTimeout = Long.parseLong(sTimeout);
            m_fw.getLogger().logMessage("SecurityManager - accessTokenTimeout=" + accessTokenTimeout, 10);
            return accessTokenTimeout;
        }
        catch(Exception ex)
        {
        }
        return accessTokenTimeout;
    }
	
	/**
	 * get a key from resources for decoding tokens
     *
     * @param fw - Framework Framework we are running from
     * @param locationName - String key to for the location of the file to read
     * @param FwName - String key to place the encoded value in the Framework
   	 * @return boolean true on success
	 */
	protected boolean setKey(Framework fw, String locationName, String FwName)
	{   try
        {   String already = getProperty(FwName);
            // The first key stored wins. Later instances and their location properties do not
            // replace it.
            if(already != null)
            {
                fw.getLogger().logMessage("SecurityManager: " + FwName + " found", 10);
                return true;
            }
            fw.getLogger().logMessage("SecurityManager: " + FwName + " not set", 10);

            String location = fw.getProperty(locationName);
            if(location == null)
            {   fw.getLogger().logMessage("SecurityManager: " + locationName + " not found", 10);
               return false;
            }
            String value = load(location);
            if(value == null)
                return false;
            // The stored key is the output of SecurityUtil.encrypt, not the raw resource text;
            // getDbKey returns this form.
            String eValue = SecurityUtil.encrypt(value);
            setProperty(FwName, eValue);
            fw.getLogger().logMessage("SecurityManager: setkey: " + FwName + " set", 10);
            return true;
        }
        catch(FrameworkException fe) { return false; }
        catch(Exception ex) { return false; }
    }
		
	/*
    *  Read up to 1000 bytes of a class path resource as a UTF-8 string
    */
    protected String load(String fileName)
        throws FrameworkException 
    {
        // Reads at most 1000 bytes in a single call, so content beyond that is not used. A missing
        // resource fails inside the try and surfaces as FrameworkException, which setKey turns
        // into false.
        byte[] bbuf = new byte[1000];
        ClassLoader classLoader = (getClass()).getClassLoader();

        int filesLoaded = 0;
        int BytesRead   = 0;
        try {

            InputStream stream = classLoader.getResourceAsStream(fileName);
            int bytesRead = stream.read(bbuf); 
            if (bytesRead == 0)
            {
                return null;
            }
            String retval = new String(bbuf, 0, bytesRead, "utf-8");
            return retval;
		}
        catch(Exception ex)
        {   
            throw new FrameworkException(ex);
        }
	}

	/*
	 *  Format the current time
	 */
	private static String getCurrentDateTime() 
	{
        StringBuffer sb = new StringBuffer(100);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-hhmmss-SSS");
        Date currentTime = new Date();
        return formatter.format(currentTime);
	}

	/*
	 *  Get the current date as a Epoch value in milliseconds
	 */
	public static long getEpochUTCDate() 
	{
        // Milliseconds since the epoch, which is independent of the default time zone.
        GregorianCalendar calendar = new GregorianCalendar();
        //  Create Date object.
        Date currentTime = new Date();
        //  Set the calendar to the current time.
        calendar.setTime(currentTime);
        long epochDate = calendar.getTimeInMillis();
        return epochDate;
	}

	/*
	 *  Build an AccessToken based on the input params (userID, password, objectID)
     *  AccessToken=date-userID-password-objectID
     *  The pieces are separated with "XyZ" and the whole is encrypted with the token key
	 *
     * @param userID - String user ID
     * @param password - String password
     * @param objectID - ObjectID object id
	 *
	 * @return String Access Token/
	 */
    public String buildAccessToken(String userID, String password, ObjectID objectID)
		throws FrameworkException
	{
        // throwError always throws, so the return is not reached. objectID must be non-null
        // because toString is called on it.
        if(userID == null || password == null)
        {   throwError(1002, "Required parm for buildAccessToken missing");
            return null;
        }
        long epochDate = getEpochUTCDate();
        // For example, "<millis>XyZuXyZpXyZo".
        String before = "" + epochDate + TOKENDELIM + userID + TOKENDELIM + password + TOKENDELIM + objectID.toString();
        String encode = getTokenEncode(before);
        m_fw.getLogger().logMessage("SecurityManager - buildAccessToken built, encoded=" + (encode != null), 10);
        if(encode != null)
        {   // Build the accessToken
            // Replaces + = / with _ . -. getAccessTokenElements applies the exact inverse, so the
            // two mappings must change together.
            encode = encode.replace('+', '_');
            encode = encode.replace('=', '.');
            encode = encode.replace('/', '-');
            encode = StringUtil.squeezeControl(encode);
        }
        else 
        {   encode = before;
        }
        // With no token key the token is the unencrypted joined string, password included.
        return encode;
    }

	/*
	 *  Get the accessToken pieces: date, userID, password, objectID
     *  This part of the process reverses transformations that may have been applied to the access token.
     *  (Note transformation of +,= and / are done in buildAccessToken).
     *  Condition the token, replace _ with +, . with = and - with / then perform token decode (which
     *  was encoded with  getTokenEncode()). Then separate the token into their portions
	 *
     * Check for token timeout
     *
	 * @param accessToken - String access token
     * @return String[] - 4 element array (if token has not timed out)
     *                    null if token has expired
     *
     * @exception  FrameworkException with a status detailing why.
	 */
    public String[] getAccessTokenElements(String accessToken)
		throws FrameworkException
	{
        if(accessToken == null || accessToken.length() == 0)
        {   throwError(1002, "Required parm for buildAccessToken missing");
            return null;
        }
        long epochDate = getEpochUTCDate();
        // The raw token is kept because the reverse mapping below also alters an unencrypted
        // token. When no key is set, the original is what gets split.
        String accessTokenSave = accessToken;
        accessToken = accessToken.replace('_', '+');
        accessToken = accessToken.replace('.', '=');
        accessToken = accessToken.replace('-', '/');
        String decode = getTokenDecode(accessToken);
        if(decode == null)
            decode = accessTokenSave;
        // split takes a regex; the delimiter has no special characters, so it matches literally.
        String[] parts = decode.split(TOKENDELIM);
        // Four or more fields pass here. extractAccessToken requires exactly four.
        if(parts == null || parts.length < 4)
        {   String dispError = "";
            if(parts == null) 
                dispError = "no parts";
            else
                dispError = "Bad length=" + parts.length;
            throwError(1002, "Required parm for buildAccessToken missing:" + dispError);
            return null;
        }
        
        // Was the epoch date out of bounds ?
        //
        long tokenDate = Long.parseLong(parts[0]);
        m_fw.getLogger().logMessage("SecurityManager - accessTokenTimeout diff=" + (epochDate - tokenDate) + " epochDate=" + epochDate + " tokenDate=" + tokenDate, 10);
        // A token older than the timeout yields null rather than an exception. With 300000 ms, a
        // token 300001 ms old is rejected, and a future-dated token gives a negative difference
        // and passes. A non-numeric first field throws NumberFormatException from the line above.
        if((epochDate - tokenDate) > accessTokenTimeout)
            return null;
        return parts;
    }

	/*
	 *  Get the UserID/Password pieces out of a supplied accessToken
     *  Note this is done only if the accessToken is present and one of the userID or
     *  authCode parts are missing. If they are supplied, then they override the Token.
     *  The objectID from the token is placed in the query properties.
     *
	 * @param query - Properties used for query
     *
     * @exception  FrameworkException with a status detailing why.
	 */
    public void extractAccessToken(Properties query)
	throws FrameworkException
	{   String accessToken = query.getProperty("accessToken");
        // Without a token the query properties are left untouched.
        if(accessToken == null) 
           return;
        String userID = query.getProperty("userID");
        String password = query.getProperty("authCode");
        // If only one of userID and authCode is supplied, both are overwritten from the token.
        if(userID != null && password != null) 
          return;  // The supplied userID/authCode take precedence over the token.
        
		m_fw.getLogger().logMessage("SecurityManager: extractAccessToken", 10);
        String[] elements = getAccessTokenElements(accessToken);
		m_fw.getLogger().logMessage("SecurityManager: extractAccessToken elements found=" + (elements != null), 10);
        // An expired token or one with extra fields leaves the query unchanged.
        if(elements == null || elements.length != 4)
        {  // Expired or malformed token
           return;
        }
        userID = elements[1];
        password = elements[2];
        String objectid = elements[3];
		m_fw.getLogger().logMessage("SecurityManager: extractAccessToken userID=" + userID, 10);
        query.setProperty("userID",userID);
        query.setProperty("authCode",password);
        // The token's object ID replaces any objectID already in the query.
        query.setProperty("objectID",objectid);
    }
    
	/*
     * throwError - throw a system error
     */
    public void throwError(int status, String msg)
        throws FrameworkException
    {
		FrameworkException fe = new FrameworkException(status, msg);
        // Always throws; it logs first only once initialize has set the framework.
        if(m_fw != null) fe.logException(m_fw, 0);
        throw fe;

    }
    
}
