package com.evdavan.william.vo;

/**
 * Edits a tenant account: id is the tenant's station index, uN the nick, uI the login account. psw
 * stays null when the password is not changed.
 */
public class EditUserRequest extends BaseRequest {

    private String id;
    private String uN;
    private String uI;
    private String tel;
    private String psw;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUN() {
        return uN;
    }

    public void setUN(String uN) {
        this.uN = uN;
    }

    public String getUI() {
        return uI;
    }

    public void setUI(String uI) {
        this.uI = uI;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }
}
