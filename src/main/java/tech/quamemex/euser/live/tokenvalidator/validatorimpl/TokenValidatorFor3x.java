/*
 * Validates 3.x tokens. TokenTools.decodeToken turns the token into a TokenObject using
 * ACCOUNT_TOKEN_KEY, and parseAccountToken copies its short keys into an AccountToken. checkToken
 * applies the same sequence as the 2.x validator (mac check for version V1, loginId check for
 * version V2, then expiry), reusing AuthToken's version constants. Any exception from decoding or
 * reading fields marks the result tokenIllegal. With order 100, this validator is tried first.
 */
package tech.quamemex.euser.live.tokenvalidator.validatorimpl;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.quamemex.common.base.exception.ApiException;
import tech.quamemex.common.base.token.TokenObject;
import tech.quamemex.common.base.token.TokenTools;
import tech.quamemex.euser.live.tokenvalidator.ITokenValidator;
import tech.quamemex.euser.live.tokenvalidator.annotation.TokenValidator;
import tech.quamemex.euser.live.tokenvalidator.bean.AccountToken;
import tech.quamemex.euser.live.tokenvalidator.bean.AuthToken;
import tech.quamemex.euser.live.tokenvalidator.bean.ValidatorCheckResultEndUser;
import tech.quamemex.euser.live.tokenvalidator.enums.ValidateResultStatusCodeEnum;

/**
 * 3.X字段解析
 *
 */
@TokenValidator(order = 100)
public class TokenValidatorFor3x implements ITokenValidator {

    private static final Logger logger = LoggerFactory.getLogger(TokenValidatorFor3x.class);

    private static final String ACCOUNT_TOKEN_KEY = "REPLACE_WITH_TOKEN_KEY";

    /**
     * 校验3.x用户token
     *
     * @param token
     * @param mac     token中的mac，若没有，请设置为null
     * @param loginId token中的loginId，若没有，请设置为null
     * @return 校验结果
     */
    @Override
    public ValidatorCheckResultEndUser checkToken(String token, String mac, String loginId) {
        // A fresh result is made on every call; the validator itself keeps no fields besides
        // constants.
        ValidatorCheckResultEndUser checkResult = new ValidatorCheckResultEndUser();
        AccountToken accountToken;

        // 1. 解析token
        try {
            // Any failure here, including an ApiException from TokenTools, means "not a 3.x
            // token", so EndUserTokenValidator falls through to the 2.x validator.
            accountToken = parseAccountToken(token);
        } catch (Exception e) {
            logger.error("[enduser-token-validator] Error in Parse 3.x Token", e);
            checkResult.setTokenIllegal(true);
            return checkResult;
        }

        // 2.检查mac是否合法
        if (accountToken.getVersion() == AuthToken.V1 && !StringUtils.equals(accountToken.getDid(), mac)) {
            // Version is compared with AuthToken.V1 and V2, the same values 2.x tokens use; tokens
            // of any other version skip both identity checks.
            logger.error("[enduser-token-validator]token(3.x) is invalid: mac is mismatched, mac={} tokenMac={}", mac, accountToken.getDid());
            checkResult.setStatusCode(ValidateResultStatusCodeEnum.MAC_MISMATCH.getStatusCode());
            checkResult.setStatusDescription(ValidateResultStatusCodeEnum.MAC_MISMATCH.getStatusDescription());
            return checkResult;
        }

        // 3.检查loginId是否合法
        if (accountToken.getVersion() == AuthToken.V2 && !StringUtils.equals(accountToken.getLoginId(), loginId)) {
            // loginId here is whatever TokenTools returned for key "li"; StringUtils.equals lets
            // null match only null.
            logger.error("[enduser-token-validator]token(3.x) is invalid: loginId is mismatched, loginId={} tokenLoginId={}", loginId, accountToken.getLoginId());
            checkResult.setStatusCode(ValidateResultStatusCodeEnum.LOGINID_MISMATCH.getStatusCode());
            checkResult.setStatusDescription(ValidateResultStatusCodeEnum.LOGINID_MISMATCH.getStatusDescription());
            return checkResult;
        }

        //4.检查有效期是否有效
        long tokenExpiredTime = accountToken.getEt();
        // Strict greater-than: a token stays valid during the millisecond equal to et.
        if (System.currentTimeMillis() > tokenExpiredTime) { // 当前时间大于token的过期时间
            logger.error("[enduser-token-validator]token(3.x) is invalid: account token is expired, tokenExpiredTime={}", tokenExpiredTime);
            checkResult.setStatusCode(ValidateResultStatusCodeEnum.EXPIRED.getStatusCode());
            checkResult.setStatusDescription(ValidateResultStatusCodeEnum.EXPIRED.getStatusDescription());
            return checkResult;
        }

        // token合法，校验成功
        checkResult.setStatusCode(ValidateResultStatusCodeEnum.VALID.getStatusCode());
        checkResult.setStatusDescription(ValidateResultStatusCodeEnum.VALID.getStatusDescription());
        checkResult.setExpiredTime(tokenExpiredTime);
        checkResult.setDid(accountToken.getDid());
        checkResult.setAccountId(accountToken.getAccountId());
        return checkResult;
    }

    private AccountToken parseAccountToken(String token)
            throws ApiException {
        // An ApiException from decoding propagates to checkToken, where it is caught as an illegal
        // token.
        TokenObject tokenObject = TokenTools.decodeToken(ACCOUNT_TOKEN_KEY, token);
        AccountToken accountToken = new AccountToken();

        // 有效字段
        accountToken.setLoginId(tokenObject.getStringValue("li"));
        accountToken.setDid(tokenObject.getStringValue("di"));
        accountToken.setG(tokenObject.getStringValue("g"));
        accountToken.setP(tokenObject.getStringValue("p"));
        accountToken.setCt(tokenObject.getLongValue("ct"));
        accountToken.setEt(tokenObject.getLongValue("et"));
        // Numeric fields are read as long; v, lm, stb and sat are narrowed with (int) casts, which
        // keep only the low 32 bits of larger values.
        accountToken.setVersion((int) tokenObject.getLongValue("v"));
        accountToken.setServiceExpire(tokenObject.getLongValue("se"));
        accountToken.setProperties(tokenObject.getLongValue("pr"));
        accountToken.setLoginMethod((int) tokenObject.getLongValue("lm"));
        accountToken.setClientSession(tokenObject.getStringValue("cs"));
        accountToken.setClientId(tokenObject.getLongValue("ci"));
        accountToken.setProductId(tokenObject.getStringValue("pid"));
        accountToken.setIsSTBApk((int) tokenObject.getLongValue("stb"));
        accountToken.setVnoId(tokenObject.getStringValue("vid"));
        accountToken.setBrandId(tokenObject.getStringValue("bid"));
        accountToken.setAppId(tokenObject.getStringValue("apid"));
        // accountId from "aid" is what checkToken copies into the result on success.
        accountToken.setAccountId(tokenObject.getLongValue("aid"));
        accountToken.setSccAccountType((int) tokenObject.getLongValue("sat"));
        accountToken.setOnlineLimit(tokenObject.getStringValue("ol"));
        accountToken.setSessionStr(tokenObject.getLongValue("ss"));
        accountToken.setClientType(tokenObject.getStringValue("clt"));
        accountToken.setDeviceId(tokenObject.getStringValue("deid"));
        accountToken.setLimitCount(tokenObject.getStringValue("lc"));

        return accountToken;
    }

}
