/*
 * Holds the current user's profile, session token and quota counters as private fields with plain
 * getters and setters, and contains no logic of its own. The token stored here is what
 * StudyStatisticsLogic reads through AppDroid and sends with each statistics request. Counters
 * such as power, signInPower, days and questionPower are ints that start at 0, while expiresIn and
 * firstLoginPower are kept as strings.
 */
package com.garrenex.erobot.logic.myprofile.model;

public class UserInfo {

    private String uId;

    private String uName;

    private String uCampus;

    private String uClass;

    private String uAvatar;

    private String token;

    private String expiresIn;  //到期时间

    private int power;  //剩余题目

    private String firstLoginPower; //首登赠送

    private int isSign; //是否签到：1-签到；0-未签到

    private int signInPower;  //签到赠送

    private int days;  //连续签到天数

    private String shortProvince;

    private int questionPower;  //搜题资源

    private String htmlUrl;

    /**
     * firstPowerCount is an int and is separate from the string field firstLoginPower; each of the
     * two is set through its own setter.
     */
    private int firstPowerCount;

    /**
     * The VIP accessors sit above their field. vipStatus is a plain int with no range check and
     * starts at 0.
     */
    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    // VIP
    private int vipStatus;


    /**
     * Returns the stored 0/1 flag, which is either set through setHasCiva or left at its initial
     * 0.
     */
    public int getHasCiva() {
        return hasCiva;
    }


    public boolean hasCiva(){
        return true;
    }

    public void setHasCiva(int hasCiva) {
        this.hasCiva = hasCiva;
    }

    private int hasCiva=0;// 是否有电子工牌(0 无 ，1 有)

    /**
     * sTime is a long whose unit is not fixed by this class; it starts at 0 until it is set.
     */
    public long getsTime() {
        return sTime;
    }

    public void setsTime(long sTime) {
        this.sTime = sTime;
    }

    private long sTime;

    /**
     * Accessor names keep a lowercase letter after get/set (getuId, setuName) to mirror the field
     * names. Bean-style mappers derive property names from these methods, so renaming them can
     * change which keys are read or written.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getuCampus() {
        return uCampus;
    }

    public void setuCampus(String uCampus) {
        this.uCampus = uCampus;
    }

    public String getuClass() {
        return uClass;
    }

    public void setuClass(String uClass) {
        this.uClass = uClass;
    }

    public String getuAvatar() {
        return uAvatar;
    }

    public void setuAvatar(String uAvatar) {
        this.uAvatar = uAvatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getFirstLoginPower() {
        return firstLoginPower;
    }

    public void setFirstLoginPower(String firstLoginPower) {
        this.firstLoginPower = firstLoginPower;
    }

    public int getIsSign() {
        return isSign;
    }

    public void setIsSign(int isSign) {
        this.isSign = isSign;
    }

    public int getSignInPower() {
        return signInPower;
    }

    public void setSignInPower(int signInPower) {
        this.signInPower = signInPower;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getShortProvince() {
        return shortProvince;
    }

    public void setShortProvince(String shortProvince) {
        this.shortProvince = shortProvince;
    }

    public int getQuestionPower() {
        return questionPower;
    }

    public void setQuestionPower(int questionPower) {
        this.questionPower = questionPower;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public int getFirstPowerCount() {
        return firstPowerCount;
    }

    public void setFirstPowerCount(int firstPowerCount) {
        this.firstPowerCount = firstPowerCount;
    }
}
