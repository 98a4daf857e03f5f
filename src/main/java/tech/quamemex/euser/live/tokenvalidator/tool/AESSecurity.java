/*
 * Decrypts one buffer with AES in CBC mode with PKCS5 padding. A new Cipher is built on every
 * call, so no cipher state is shared between callers.
 */
package tech.quamemex.euser.live.tokenvalidator.tool;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESSecurity {

    /**
     * AES/CBC/PKCS5Padding解密
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes and the iv 16 bytes, or init throws; a wrong key
        // usually shows up in doFinal as BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
