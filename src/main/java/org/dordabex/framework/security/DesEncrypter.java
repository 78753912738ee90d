/*
 * Encrypts and decrypts UTF-8 text with password-based DES. The constructor derives one key from
 * the pass phrase, a fixed salt and an iteration count, then readies one cipher for each
 * direction, which encrypt and decrypt reuse. Encrypted text is carried as Base64.
 */
package org.dordabex.framework.security;

import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * DES encryption of text with a key made from a pass phrase; the encrypted
 * text is Base64.
 */
public class DesEncrypter
{
    /**
     * The salt and iteration count feed both the key and the cipher parameters, so text decrypts
     * only with the same pass phrase, salt and count that encrypted it.
     */
    private static final byte[] SALT = {
        (byte)0xA9, (byte)0x9B, (byte)0xC8, (byte)0x32,
        (byte)0x56, (byte)0x35, (byte)0xE3, (byte)0x03
    };
    private static final int ITERATIONS = 19;
    private static final String ALGORITHM = "PBEWithMD5AndDES";

    private Cipher m_encipher = null;
    private Cipher m_decipher = null;

    public DesEncrypter(String passPhrase)
        throws Exception
    {
        KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), SALT, ITERATIONS);
        SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
        PBEParameterSpec paramSpec = new PBEParameterSpec(SALT, ITERATIONS);
        m_encipher = Cipher.getInstance(ALGORITHM);
        m_decipher = Cipher.getInstance(ALGORITHM);
        m_encipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        m_decipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
    }

    public String encrypt(String text)
        throws Exception
    {
        // The basic encoder writes one unbroken Base64 line.
        return Base64.getEncoder().encodeToString(m_encipher.doFinal(text.getBytes("UTF8")));
    }

    public String decrypt(String text)
        throws Exception
    {
        // The MIME decoder skips line separators, so Base64 text that was wrapped over several
        // lines still decodes.
        return new String(m_decipher.doFinal(Base64.getMimeDecoder().decode(text)), "UTF8");
    }
}
