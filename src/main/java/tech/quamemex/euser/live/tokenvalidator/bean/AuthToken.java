/*
 * Plain holder for the fields decoded from a 2.x token, filled by TokenValidatorFor2x and read
 * back for its identity and expiry checks. The V1 and V2 constants are the version values both
 * validators use to pick the identity check: V1 compares did with the caller's mac, and V2
 * compares loginId.
 */
package tech.quamemex.euser.live.tokenvalidator.bean;

public class AuthToken {

    public static final int V1 = 20170101; // token version 1.0
    public static final int V2 = 20171216; // token version 2.0
    public static final int SHORT_TOKEN = 20200623;

    /**
     * Compared with the caller's mac only when version equals V1, and copied into the result as
     * did on success.
     */
    private String did;
    private String g;
    private String p;
    private long ct;
    /**
     * Treated as epoch milliseconds: the validators compare it with System.currentTimeMillis() and
     * report it as expiredTime.
     */
    private long et;
    /**
     * Defaults to V2, but the 2.x parser always overwrites it from the token's required "v" field.
     */
    private int version = AuthToken.V2;
    private long serviceExpire;
    private long serviceGraceExpire;
    private long properties;
    /**
     * Compared with the caller's loginId when version equals V2. The 2.x parser stores "" when the
     * token has no loginId, so such a token matches no non-empty loginId.
     */
    private String loginId;
    private String duid;
    private int loginMethod = 0;
    /**
     * The 2.x parser stores "" when the key is absent, as it does for loginId and duid.
     */
    private String clientSession;
    private long clientId;
    private String onlineLimit;
    /**
     * Stays 0 when the 2.x token has no sessionStr key.
     */
    private long sessionStr = 0;
    private String clientType;
    /**
     * Copied into the result on success; 0 when the 2.x token has no accountId key.
     */
    private long accountId;
    private String releaseId;
    private String appId;
    private String model;
    /**
     * Filled from the token key "deid".
     */
    private String deviceId;
    /**
     * Filled from the token key "lc".
     */
    private String limitCount;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getG() {
        return g;
    }

    public void setG(String g) {
        this.g = g;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public long getEt() {
        return et;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getServiceExpire() {
        return serviceExpire;
    }

    public void setServiceExpire(long serviceExpire) {
        this.serviceExpire = serviceExpire;
    }

    public long getServiceGraceExpire() {
        return serviceGraceExpire;
    }

    public void setServiceGraceExpire(long serviceGraceExpire) {
        this.serviceGraceExpire = serviceGraceExpire;
    }

    public long getProperties() {
        return properties;
    }

    public void setProperties(long properties) {
        this.properties = properties;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getDuid() {
        return duid;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(int loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getClientSession() {
        return clientSession;
    }

    public void setClientSession(String clientSession) {
        this.clientSession = clientSession;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public String getOnlineLimit() {
        return onlineLimit;
    }

    public void setOnlineLimit(String onlineLimit) {
        this.onlineLimit = onlineLimit;
    }

    public long getSessionStr() {
        return sessionStr;
    }

    public void setSessionStr(long sessionStr) {
        this.sessionStr = sessionStr;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(String limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * These static getters return the same values as the public constants.
     */
    public static int getV1() {
        return V1;
    }

    public static int getV2() {
        return V2;
    }

    public static int getShortToken() {
        return SHORT_TOKEN;
    }

}
