/*
 * Contract each token-format validator implements: parse the token, verify it against mac or
 * loginId, and return a result.
 */
package tech.quamemex.euser.live.tokenvalidator;

import tech.quamemex.euser.live.tokenvalidator.bean.ValidatorCheckResultEndUser;

public interface ITokenValidator {
    /**
     * 校验申请的token
     */
    ValidatorCheckResultEndUser checkToken(String token, String mac, String loginId);
}
