// Stand-in for the maker's shared token library, which no registry serves: only what the 3.x validator calls.
package tech.quamemex.common.base.token;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import tech.quamemex.common.base.exception.ApiException;

/**
 * token格式：PAYLOAD.SIGNATURE
 * PAYLOAD为JSON对象的base64url（无填充），SIGNATURE为以key的UTF-8字节对PAYLOAD做HMAC-SHA256后的base64url（无填充）
 */
public class TokenTools {

    private static final String HMAC_SHA256 = "HmacSHA256";

    public static TokenObject decodeToken(String key, String token) throws ApiException {
        int dot = token.indexOf('.');
        if (dot < 0) {
            throw new ApiException("token has no signature");
        }
        String payload = token.substring(0, dot);
        String signature = token.substring(dot + 1);

        byte[] expected;
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
            expected = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new ApiException("token signature can't be computed: " + e.getMessage());
        }
        String expectedSignature = Base64.getUrlEncoder().withoutPadding().encodeToString(expected);
        if (!MessageDigest.isEqual(expectedSignature.getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8))) {
            throw new ApiException("token signature mismatch");
        }

        try {
            return new TokenObject(new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException | JSONException e) {
            throw new ApiException("token payload is no JSON object");
        }
    }
}
