/*
 * Mutable holder for the outcome of one token check: status code and description, expiry, did and
 * account id, filled through setters and read through getters. Fields never set keep Java defaults
 * (0, null, 0L). A fresh object therefore already reports status 0, which
 * ValidateResultStatusCodeEnum defines as VALID.
 */
package tech.quamemex.euser.live.tokenvalidator.bean;

/**
 * token校验结果
 */
public class EndUserTokenValidateResult {
    // 校验结果状态码，见ValidateResultStatusCodeEnum
    private int statusCode;
    private String statusDescription;
    // token的过期时间（毫秒）
    private long expiredTime;
    private String did;
    private long accountId;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }
}
