/*
 * Encrypts and decrypts text with a key derived from a pass phrase. The constructor derives the
 * key once and sets up one cipher for each direction; encrypt turns UTF-8 bytes into Base64 text,
 * and decrypt reverses each of those steps.
 */
package org.welrito.util.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Password based DES (PBEWithMD5AndDES) encryption of text; the encrypted form is Base64.
 * A value encrypted with a pass phrase decrypts with the same pass phrase.
 */
public class DesEncrypter {

    // ======================================================== constants

    private static final String ALGORITHM = "PBEWithMD5AndDES";
    /**
     * The salt and the iteration count feed the key derivation together with the pass phrase, so
     * changing either one makes every value encrypted earlier undecryptable.
     */
    private static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03 };
    private static final int ITERATION_COUNT = 19;

    // ======================================================== constructor

    public DesEncrypter(String pPassPhrase) {
        try {
            SecretKey lKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(pPassPhrase.toCharArray()));
            PBEParameterSpec lParameterSpec = new PBEParameterSpec(SALT, ITERATION_COUNT);
            // Each direction gets its own initialised Cipher. doFinal leaves a cipher ready for
            // the next call, so both are reused for every value.
            iEncryptCipher = Cipher.getInstance(ALGORITHM);
            iEncryptCipher.init(Cipher.ENCRYPT_MODE, lKey, lParameterSpec);
            iDecryptCipher = Cipher.getInstance(ALGORITHM);
            iDecryptCipher.init(Cipher.DECRYPT_MODE, lKey, lParameterSpec);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key surfaces here, from the constructor, as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }
    private Cipher iEncryptCipher;
    private Cipher iDecryptCipher;

    // ======================================================== encrypt / decrypt

    public String encrypt(String pText) {
        try {
            return Base64.encodeBase64String(iEncryptCipher.doFinal(pText.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String decrypt(String pEncrypted) {
        try {
            return new String(iDecryptCipher.doFinal(Base64.decodeBase64(pEncrypted)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // A GeneralSecurityException, such as a padding failure on mismatched or damaged
            // input, is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }
}
