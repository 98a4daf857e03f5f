/*
 * Extends the validation result with a flag that, when true, makes EndUserTokenValidator try the
 * next validator instead of returning.
 */
package tech.quamemex.euser.live.tokenvalidator.bean;

public class ValidatorCheckResultEndUser extends EndUserTokenValidateResult {
    // token是否非法，指该token无法被解析
    private boolean tokenIllegal;

    public boolean isTokenIllegal() {
        return tokenIllegal;
    }

    public void setTokenIllegal(boolean tokenIllegal) {
        this.tokenIllegal = tokenIllegal;
    }
}
