/*
 * Decodes Base64 text with java.util.Base64, choosing the URL-safe alphabet only when bit 8 of
 * flags is set.
 */
package tech.quamemex.euser.live.tokenvalidator.tool;

/**
 * Base64解码，flags取常用的Base64标志值：2为NO_WRAP，8为URL_SAFE
 */
public class Base64 {

    private static final int URL_SAFE = 8;

    public static byte[] decode(String str, int flags) {
        // Other flag bits, including 2, change nothing; malformed input throws
        // IllegalArgumentException.
        java.util.Base64.Decoder decoder = (flags & URL_SAFE) != 0
                ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder();
        return decoder.decode(str);
    }
}
