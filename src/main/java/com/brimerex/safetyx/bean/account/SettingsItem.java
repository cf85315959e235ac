package com.brimerex.safetyx.bean.account;

/**
 * Text fields start as empty strings, never null, unless a setter is given null; level and count
 * start at 0.
 */
public class SettingsItem {

    private String name = "";// 显示名称
    private String code = "";// 标识
    private String note = "";// 标注
    private int level; // 菜单级别
    /**
     * Has no comment or default beyond 0; the shown code gives it no meaning of its own.
     */
    private int count;

    private String title = "";
    private String url = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    // As walletInfo (MainActivity's bound devices): the SIM device's SN is the name and its puk the
    // code (GlobalFlowSubmit reads them), its id the level; the phone device's number is the note,
    // its id the count. The token the international-data tile asks for is the SIM device's SN.
    public void setWristSn(String wristSn) {
        this.name = wristSn;
    }

    public void setWristId(int wristId) {
        this.level = wristId;
    }

    public void setPuk(String puk) {
        this.code = puk;
    }

    public void setPhoneNum(String phoneNum) {
        this.note = phoneNum;
    }

    public void setPhoneId(int phoneId) {
        this.count = phoneId;
    }

    public String getToken() {
        return name;
    }

}
