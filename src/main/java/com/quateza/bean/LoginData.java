/*
 * Holds the signed-in user's details: an encrypted uid, a mobile number, a user type code, a
 * real-name status, an unencrypted SN and a session string. The strings start as empty, and the
 * ints start at 0.
 */
package com.quateza.bean;

public class LoginData {
    private String uid = "";//  用户加密的uid
    private String mobile = "";//手机号
    private int u_type ;// (2:代理商用户 1:普通商户),
    private int auth_status ;// 实名认证状态 (0:未认证 1:已认证),
    private int u_bind_sn;// 用户SN（不加密）
    private String plum_session_api = "";// 云pos Session

    /**
     * The parameter order differs from the field order. The session string comes first, and
     * auth_status comes before u_type, so two adjacent int arguments can be swapped without a
     * compile error.
     */
    public LoginData(String plum_session_api, String uid, String mobile, int auth_status, int u_type, int u_bind_sn) {
        this.uid = uid;
        this.mobile = mobile;
        this.u_type = u_type;
        this.auth_status = auth_status;
        this.u_bind_sn = u_bind_sn;
        this.plum_session_api = plum_session_api;
    }

    public int getAuth_status() {
        return auth_status;
    }

    public void setAuth_status(int auth_status) {
        this.auth_status = auth_status;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlum_session_api() {
        return plum_session_api;
    }

    public void setPlum_session_api(String plum_session_api) {
        this.plum_session_api = plum_session_api;
    }

    public int getU_bind_sn() {
        return u_bind_sn;
    }

    public void setU_bind_sn(int u_bind_sn) {
        this.u_bind_sn = u_bind_sn;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Leaves the String fields at their initial empty values and the int fields at 0.
     */
    public LoginData() {
    }
}
