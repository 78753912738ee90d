package org.dordabex.framework.security;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Base64;

import org.dordabex.framework.utility.FrameworkException;

/**
 * Hashing, DES and Base64 helpers; all failures surface as FrameworkException.
 */
public class SecurityUtil
{
    /** Base64 in lines of 76 characters, each ended by a line feed */
    private static final Base64.Encoder BASE64 = Base64.getMimeEncoder(76, new byte[] {'\n'});

    /**
     * Stored passwords are compared with this exact output, so changing the algorithm or encoder
     * makes every existing stored hash fail to match.
     */
    public static String encrypt(String password)
            throws FrameworkException
    {
        return encrypt(password, "MD5");
    }


    public static String encrypt(String password, String type)
            throws FrameworkException
    {
        String retval = null;
        try
        {
            // prepare the array of bytes to digest
            byte[] byteArr = password.getBytes("utf-8");

            // An unknown algorithm name fails here; a null password has already failed on
            // getBytes.
            MessageDigest md = MessageDigest.getInstance(type);

            // digest it
            md.update(byteArr);
            byte[] digest = md.digest();

            // A 16-byte MD5 digest gives 24 characters with no line feed; a 64-byte SHA-512 digest
            // gives 88, broken by a line feed after 76.
            retval = BASE64.encodeToString(digest);
        }
        catch (Exception ex)
        {
            throw new FrameworkException(ex);
        }
        return retval;
    }


    public static String desEncrypt(String text, String tkey)
            throws FrameworkException
    {
        try
        {
            // A new instance is built with the key on every call.
            DesEncrypter encrypter = new DesEncrypter(tkey);
            return encrypter.encrypt(text);
        }
        catch (Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }


    public static String desDecrypt(String text, String tkey)
            throws FrameworkException
    {
        try
        {
            DesEncrypter encrypter = new DesEncrypter(tkey);
            return encrypter.decrypt(text);
        }
        catch (Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }


    public static String encodeBase64(InputStream inputStream)
            throws FrameworkException
    {
        try
        {
            // create an array of bytes to store the data in
            byte [] byteArray = new byte[2048];

            // create a stream to gather the data to encode
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // read data interatively via a while loop
            int len;
            // Reads to end of stream; the stream is left open for the caller to close.
            while ((len = inputStream.read(byteArray)) != -1)
            {
                // write data to stream
                byteArrayOutputStream.write(byteArray, 0, len);
            }
            // The encoder adds no separator after the last line, so a line feed is appended; empty
            // input returns just "\n".
            return BASE64.encodeToString( byteArrayOutputStream.toByteArray() ) + "\n";
        }
        catch (Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }

    
    public static String encodeBase64(String str)
            throws FrameworkException
    {
        try
        {
            // create an array of bytes from the string
            byte [] utf8 = str.getBytes("UTF8");

            // Unlike the stream version, no trailing line feed is added.
            return BASE64.encodeToString(utf8);
        }
        catch (Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }


    public static String decodeBase64(String str)
            throws FrameworkException
    {
        try
        {
            // decode the base64 string into bytes
            byte [] dec = Base64.getMimeDecoder().decode(str);

            // build string from bytes
            return new String( dec, "UTF8" );
        }
        catch (Exception ex)
        {
            throw new FrameworkException(ex);
        }
    }
}
