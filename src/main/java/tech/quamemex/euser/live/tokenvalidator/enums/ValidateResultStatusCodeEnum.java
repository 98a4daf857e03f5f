/*
 * Fixed status codes, each paired with an English description, for the outcomes of a token check.
 * EndUserTokenValidateResult carries both values, and the tests compare both against these
 * constants.
 */
package tech.quamemex.euser.live.tokenvalidator.enums;

/**
 * token校验结果的状态码
 */
public enum ValidateResultStatusCodeEnum {
    VALID(0, "token is valid"),
    EXPIRED(1, "token is expired"),
    MAC_MISMATCH(2, "mac is mismatched"),
    LOGINID_MISMATCH(3, "loginId is mismatched");

    private final int statusCode;
    private final String statusDescription;

    ValidateResultStatusCodeEnum(int statusCode, String statusDescription) {
        this.statusCode = statusCode;
        this.statusDescription = statusDescription;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }
}
