/*
 * Holds five token fields on top of those inherited from AuthToken. Each is written by a plain
 * setter with no checks, so the two int fields stay 0 and the String fields stay null until they
 * are set.
 */
package tech.quamemex.euser.live.tokenvalidator.bean;

/**
 * 3.x token，在AuthToken字段之外多出以下字段
 */
public class AccountToken extends AuthToken {

    private String productId;
    private int isSTBApk;
    private String vnoId;
    private String brandId;
    private int sccAccountType;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setIsSTBApk(int isSTBApk) {
        this.isSTBApk = isSTBApk;
    }

    public void setVnoId(String vnoId) {
        this.vnoId = vnoId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setSccAccountType(int sccAccountType) {
        this.sccAccountType = sccAccountType;
    }
}
