/*
 * Validates 2.x tokens. The token is Base64-decoded, decrypted through AESSecurity with a fixed
 * key and byte array, and parsed as JSON into an AuthToken. checkToken then runs its checks in a
 * fixed order (parse, mac for V1 tokens, loginId for V2 tokens, expiry) and returns at the first
 * failure. Any exception while parsing marks the result tokenIllegal, which tells
 * EndUserTokenValidator to try another format. With order 200, this validator runs after the 3.x
 * one.
 */
package tech.quamemex.euser.live.tokenvalidator.validatorimpl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.quamemex.common.base.exception.ApiException;
import tech.quamemex.euser.live.tokenvalidator.ITokenValidator;
import tech.quamemex.euser.live.tokenvalidator.annotation.TokenValidator;
import tech.quamemex.euser.live.tokenvalidator.bean.AuthToken;
import tech.quamemex.euser.live.tokenvalidator.bean.ValidatorCheckResultEndUser;
import tech.quamemex.euser.live.tokenvalidator.enums.ValidateResultStatusCodeEnum;
import tech.quamemex.euser.live.tokenvalidator.tool.AESSecurity;
import tech.quamemex.euser.live.tokenvalidator.tool.Base64;

/**
 * 2.X字段解析
 *
 */
@TokenValidator(order = 200)
public class TokenValidatorFor2x implements ITokenValidator {

    private static final Logger logger = LoggerFactory.getLogger(TokenValidatorFor2x.class);

    private static final String AUTH_TOKEN_KEY = "cUQ/EOXPtwKBNpiuUROhmg==";
    private static final byte[] AES_CBC_IV = "Ra@domI!itVe#to$".getBytes();

    /**
     * 校验2.x用户token
     *
     * @param token
     * @param mac     token中的mac，若没有，请设置为null
     * @param loginId token中的loginId，若没有，请设置为null
     * @return 校验结果
     */
    @Override
    public ValidatorCheckResultEndUser checkToken(String token, String mac, String loginId) {
        // tokenIllegal starts false, so every return below except the parse failure ends the
        // search in EndUserTokenValidator.
        ValidatorCheckResultEndUser checkResult = new ValidatorCheckResultEndUser();
        AuthToken authToken;

        // 1. 解析token
        try {
            // The catch covers bad Base64, failed decryption, null plaintext and missing required
            // JSON keys alike. All of them mean "not a 2.x token" rather than "invalid 2.x token".
            authToken = parseAccountToken(token);
        } catch (Exception e) {
            logger.error("[enduser-token-validator] Error in Parse 2.x Token", e);
            checkResult.setTokenIllegal(true);
            return checkResult;
        }

        // 2.检查mac是否合法
        if (authToken.getVersion() == AuthToken.V1 && !StringUtils.equals(authToken.getDid(), mac)) {
            // Reached only for V1 tokens whose did differs from mac. StringUtils.equals counts two
            // nulls as equal and null versus "" as different, and tokens of any other version skip
            // both identity checks.
            logger.error("[enduser-token-validator]token(2.x) is invalid: mac is mismatched, mac={} tokenMac={}", mac, authToken.getDid());
            checkResult.setStatusCode(ValidateResultStatusCodeEnum.MAC_MISMATCH.getStatusCode());
            checkResult.setStatusDescription(ValidateResultStatusCodeEnum.MAC_MISMATCH.getStatusDescription());
            return checkResult;
        }

        // 3.检查loginId是否合法
        if (authToken.getVersion() == AuthToken.V2 && !StringUtils.equals(authToken.getLoginId(), loginId)) {
            // Reached for V2 tokens whose loginId differs. A V2 token without loginId was parsed
            // as "", so a null loginId argument also lands here.
            logger.error("[enduser-token-validator]token(2.x) is invalid: loginId is mismatched, loginId={} tokenLoginId={}", loginId, authToken.getLoginId());
            checkResult.setStatusCode(ValidateResultStatusCodeEnum.LOGINID_MISMATCH.getStatusCode());
            checkResult.setStatusDescription(ValidateResultStatusCodeEnum.LOGINID_MISMATCH.getStatusDescription());
            return checkResult;
        }

        // 4.检查有效期是否有效
        long tokenExpiredTime = authToken.getEt();
        // The comparison is strict, so a token whose et equals the current millisecond still
        // passes.
        if (System.currentTimeMillis() > tokenExpiredTime) { // 当前时间大于token的过期时间
            logger.error("[enduser-token-validator]token(2.x) is invalid: account token is expired, tokenExpiredTime={}", tokenExpiredTime);
            checkResult.setStatusCode(ValidateResultStatusCodeEnum.EXPIRED.getStatusCode());
            checkResult.setStatusDescription(ValidateResultStatusCodeEnum.EXPIRED.getStatusDescription());
            return checkResult;
        }

        // token合法，校验成功
        checkResult.setStatusCode(ValidateResultStatusCodeEnum.VALID.getStatusCode());
        checkResult.setStatusDescription(ValidateResultStatusCodeEnum.VALID.getStatusDescription());
        // Only the success path fills expiredTime, did and accountId; failure results carry just
        // the status.
        checkResult.setExpiredTime(tokenExpiredTime);
        checkResult.setDid(authToken.getDid());
        checkResult.setAccountId(authToken.getAccountId());
        return checkResult;
    }

    private AuthToken parseAccountToken(String token)
            throws ApiException, JSONException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // The token text becomes bytes first. Decryption then uses the decoded AUTH_TOKEN_KEY and
        // the byte array AES_CBC_IV, which are the same for every token.
        byte[] bytesToken = Base64.decode(token, 10);
        byte[] decryptedBytesToken = AESSecurity.decrypt(bytesToken, Base64.decode(AUTH_TOKEN_KEY, 2), AES_CBC_IV);

        // A null plaintext becomes an exception, so checkToken's catch reports it as an illegal
        // token.
        if (decryptedBytesToken == null) {
            throw new ApiException("decrypted 2.x token is null");
        }

        // new String uses the platform default charset, so non-ASCII JSON values depend on the
        // JVM's encoding.
        JSONObject jsonToken = new JSONObject(new String(decryptedBytesToken));

        // did, ct and et are required: getString and getLong throw JSONException on a missing key,
        // which checkToken treats as an illegal token.
        String did = jsonToken.getString("did");
        String g = null;
        String p = null;
        if (jsonToken.has("g")) {
            g = jsonToken.getString("g");
        }

        if (jsonToken.has("p")) {
            p = jsonToken.getString("p");
        }

        long ct = jsonToken.getLong("ct");
        long et = jsonToken.getLong("et");

        AuthToken authToken = new AuthToken();
        authToken.setDid(did);
        authToken.setG(g);
        authToken.setP(p);
        authToken.setCt(ct);
        authToken.setEt(et);

        if (jsonToken.has("clientId")) {
            authToken.setClientId(jsonToken.getLong("clientId"));
        }
        // clientSession, loginId and duid default to "" when absent, while the later optional
        // fields default to null or 0. The "" for loginId feeds the V2 loginId check.
        if (jsonToken.has("clientSession")) {
            authToken.setClientSession(jsonToken.getString("clientSession"));
        } else {
            authToken.setClientSession("");
        }
        if (jsonToken.has("loginId")) {
            authToken.setLoginId(jsonToken.getString("loginId"));
        } else {
            authToken.setLoginId("");
        }
        if (jsonToken.has("duid")) {
            authToken.setDuid(jsonToken.getString("duid"));
        } else {
            authToken.setDuid("");
        }

        // 并发流ID
        long sessionStr = 0L;
        if (jsonToken.has("sessionStr")) {
            sessionStr = jsonToken.getLong("sessionStr");
        }

        // 直播版 aid
        long accountId = 0L;
        if (jsonToken.has("accountId")) {
            accountId = jsonToken.getLong("accountId");
        }

        // online limit
        String onlineLimit = null;
        if (jsonToken.has("onlineLimit")) {
            onlineLimit = jsonToken.getString("onlineLimit");
        }

        // clienttype
        String clientType = null;
        if (jsonToken.has("clientType")) {
            clientType = jsonToken.getString("clientType");
        }

        // releaseId
        String releaseId = null;
        if (jsonToken.has("releaseId")) {
            releaseId = jsonToken.getString("releaseId");
        }

        // appId
        String appId = null;
        if (jsonToken.has("appId")) {
            appId = jsonToken.getString("appId");
        }

        // model
        String model = null;
        if (jsonToken.has("model")) {
            model = jsonToken.getString("model");
        }

        // deviceId
        String deviceId = null;
        // Token key "deid" feeds deviceId and "lc" feeds limitCount.
        if (jsonToken.has("deid")) {
            deviceId = jsonToken.getString("deid");
        }

        // limitCount
        String limitCount = null;
        if (jsonToken.has("lc")) {
            limitCount = jsonToken.getString("lc");
        }

        // 必填字段
        authToken.setVersion(jsonToken.getInt("v"));
        authToken.setServiceExpire(jsonToken.getLong("se"));
        authToken.setProperties(jsonToken.getLong("properties"));
        authToken.setLoginMethod(jsonToken.getInt("loginMethod"));

        authToken.setSessionStr(sessionStr);

        authToken.setAccountId(accountId);
        authToken.setOnlineLimit(onlineLimit);
        authToken.setClientType(clientType);
        authToken.setReleaseId(releaseId);
        authToken.setAppId(appId);
        authToken.setModel(model);
        authToken.setLimitCount(limitCount);

        authToken.setDeviceId(deviceId);

        return authToken;
    }
}
