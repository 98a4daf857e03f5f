/*
 * Drives EndUserTokenValidator end to end by minting its own tokens in both accepted formats and
 * checking each outcome. token3x signs a base64url JSON payload with HMAC-SHA256 to form
 * PAYLOAD.SIGNATURE. token2x AES-CBC-encrypts a JSON object and base64url-encodes the ciphertext.
 * Both kinds of token go through checkToken(token, mac, loginId). assertStatus compares code and
 * text against ValidateResultStatusCodeEnum, and assertIllegal expects an IllegalArgumentException
 * with an exact message. FUTURE and PAST are fixed once at class load, so every test shares the
 * same expiry instants.
 */
package tech.quamemex.euser.live.tokenvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import tech.quamemex.euser.live.tokenvalidator.bean.EndUserTokenValidateResult;
import tech.quamemex.euser.live.tokenvalidator.enums.ValidateResultStatusCodeEnum;

public class EndUserTokenValidatorTest {

    // TokenValidatorFor3x.ACCOUNT_TOKEN_KEY and TokenValidatorFor2x.AUTH_TOKEN_KEY / AES_CBC_IV
    private static final String KEY_3X = "REPLACE_WITH_TOKEN_KEY";
    private static final String KEY_2X = "cUQ/EOXPtwKBNpiuUROhmg==";
    /**
     * The IV is used as the UTF-8 bytes of this string, which AES-CBC requires to be exactly 16
     * bytes long.
     */
    private static final String IV_2X = "Ra@domI!itVe#to$";

    /**
     * Unpadded base64url is the same form in which TokenTools encodes the expected signature, so a
     * signature made here compares equal byte for byte.
     */
    private static final Base64.Encoder URL = Base64.getUrlEncoder().withoutPadding();
    /**
     * One hour after class load: a load at t ms gives t + 3,600,000, far enough ahead that no test
     * in the run sees it expire.
     */
    private static final long FUTURE = System.currentTimeMillis() + 3600_000L;
    /**
     * One second before class load, so it is already past when any test runs.
     */
    private static final long PAST = System.currentTimeMillis() - 1000L;

    private final EndUserTokenValidator validator = EndUserTokenValidator.getInstance();

    private static String token3x(String key, String json) throws Exception {
        // The MAC is computed over this base64url text, not the raw JSON, because TokenTools
        // recomputes it over the exact string before the dot.
        String payload = URL.encodeToString(json.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return payload + "." + URL.encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
    }

    private static String token2x(int version, String did, String loginId, long et) throws Exception {
        // String.format inserts the %s values unescaped, so did and loginId must contain no quote
        // characters. ct, se, properties and loginMethod are fixed, and accountId is always 7,
        // which valid2xTokenGivesItsFields reads back.
        String json = String.format("{\"v\":%d,\"did\":\"%s\",\"loginId\":\"%s\",\"ct\":0,\"et\":%d,\"se\":0,"
                + "\"properties\":0,\"loginMethod\":1,\"accountId\":7}", version, did, loginId, et);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the Base64 decoding of KEY_2X and the IV is IV_2X as UTF-8; the validator has
        // to decrypt with this same pair.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(KEY_2X), "AES"),
                new IvParameterSpec(IV_2X.getBytes(StandardCharsets.UTF_8)));
        // Unlike token3x, there is no dot and no signature: the whole token is the encrypted JSON
        // as unpadded base64url.
        return URL.encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static void assertStatus(ValidateResultStatusCodeEnum expected, EndUserTokenValidateResult result) {
        // Code and description are both checked, so a result with the right code but different
        // text still fails.
        assertEquals(expected.getStatusCode(), result.getStatusCode());
        assertEquals(expected.getStatusDescription(), result.getStatusDescription());
    }

    private void assertIllegal(String message, String token, String mac, String loginId) {
        try {
            validator.checkToken(token, mac, loginId);
            // fail is reached only if checkToken returns normally; its AssertionError is not an
            // IllegalArgumentException, so it escapes the catch and fails the test.
            fail("expected: " + message);
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void mainPrintsTheResultOfTheTokenInTheProperties() throws Exception {
        String token = token3x(KEY_3X, "{\"v\":20171216,\"li\":\"alice\",\"et\":" + FUTURE + "}");
        // System.out is saved before the redirect so that the finally block can restore it even if
        // main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main receives no arguments; the test expects it to read token and loginId from these
        // system properties.
        System.setProperty("token", token);
        System.setProperty("loginId", "alice");
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            EndUserTokenValidator.main(new String[0]);
        } finally {
            System.setOut(out);
            // Clearing the properties keeps them from leaking into later tests in the same JVM.
            System.clearProperty("token");
            System.clearProperty("loginId");
        }
        String text = printed.toString("UTF-8");
        assertTrue(text, text.startsWith("token is valid"));
        // The printed result must carry its fields in key=value form, with expiredTime equal to
        // the et placed in the token.
        assertTrue(text, text.contains("statusCode=0, statusDescription=token is valid, expiredTime=" + FUTURE));
    }

    @Test
    public void checkTokenRejectsIllegalArguments() throws Exception {
        // An empty token is rejected even though a mac is given and loginId is null.
        assertIllegal("token is null or empty", "", "aa:bb", null);
        // A null mac and an empty loginId both count as missing, so this token is rejected.
        assertIllegal("both mac and loginId are null or empty", "abc", null, "");
        // This token is well formed but signed with a different key, so the signature check fails;
        // the validator is expected to throw the unparsable message rather than return a mismatch
        // status.
        String otherKey = token3x("another key", "{\"v\":20170101,\"di\":\"aa:bb\",\"et\":" + FUTURE + "}");
        assertIllegal("token isn't parsable", otherKey, "aa:bb", null);
    }

    @Test
    public void valid3xTokenGivesItsFields() throws Exception {
        // aid 42 in the payload should come back as accountId, and di as did.
        String token = token3x(KEY_3X, "{\"v\":20170101,\"di\":\"aa:bb\",\"aid\":42,\"et\":" + FUTURE + "}");
        EndUserTokenValidateResult result = validator.checkToken(token, "aa:bb", null);
        assertStatus(ValidateResultStatusCodeEnum.VALID, result);
        assertEquals(FUTURE, result.getExpiredTime());
        assertEquals("aa:bb", result.getDid());
        assertEquals(42L, result.getAccountId());
    }

    @Test
    public void invalid3xTokensSayWhy() throws Exception {
        // The token's di is aa:bb but cc:dd is passed as the mac, so the result must be
        // MAC_MISMATCH.
        String macToken = token3x(KEY_3X, "{\"v\":20170101,\"di\":\"aa:bb\",\"et\":" + FUTURE + "}");
        assertStatus(ValidateResultStatusCodeEnum.MAC_MISMATCH, validator.checkToken(macToken, "cc:dd", null));
        // A token carrying li alice is checked by loginId against bob.
        String loginIdToken = token3x(KEY_3X, "{\"v\":20171216,\"li\":\"alice\",\"et\":" + FUTURE + "}");
        assertStatus(ValidateResultStatusCodeEnum.LOGINID_MISMATCH, validator.checkToken(loginIdToken, null, "bob"));
        // Signature and loginId both match, so only the past et can make this token EXPIRED.
        String expired = token3x(KEY_3X, "{\"v\":20171216,\"li\":\"alice\",\"et\":" + PAST + "}");
        assertStatus(ValidateResultStatusCodeEnum.EXPIRED, validator.checkToken(expired, null, "alice"));
    }

    @Test
    public void valid2xTokenGivesItsFields() throws Exception {
        // The token is made with an empty loginId and checked by mac only; accountId 7 comes from
        // the fixed field in token2x.
        EndUserTokenValidateResult result = validator.checkToken(token2x(20170101, "aa:bb", "", FUTURE), "aa:bb", null);
        assertStatus(ValidateResultStatusCodeEnum.VALID, result);
        assertEquals(FUTURE, result.getExpiredTime());
        assertEquals("aa:bb", result.getDid());
        assertEquals(7L, result.getAccountId());
    }

    @Test
    public void invalid2xTokensSayWhy() throws Exception {
        // With the v value that pairs with mac checking, another mac gives MAC_MISMATCH. The other
        // v value is checked by loginId: the same token is valid for alice, mismatched for bob,
        // and expired when et is PAST.
        assertStatus(ValidateResultStatusCodeEnum.MAC_MISMATCH,
                validator.checkToken(token2x(20170101, "aa:bb", "", FUTURE), "cc:dd", null));
        assertStatus(ValidateResultStatusCodeEnum.VALID,
                validator.checkToken(token2x(20171216, "aa:bb", "alice", FUTURE), null, "alice"));
        assertStatus(ValidateResultStatusCodeEnum.LOGINID_MISMATCH,
                validator.checkToken(token2x(20171216, "aa:bb", "alice", FUTURE), null, "bob"));
        assertStatus(ValidateResultStatusCodeEnum.EXPIRED,
                validator.checkToken(token2x(20171216, "aa:bb", "alice", PAST), null, "alice"));
    }
}
