/*
 * User profile read from server data. Public fields are read directly, and getters normalise some
 * of the values. Most String getters return null when MyTextUtils.isEmpty reports the field empty,
 * so callers can test for null alone. getId, getNetoken and the boolean getters return their field
 * unchanged. getSex turns the stored sex string into a display word, while getSex2 returns the raw
 * value, and the no-argument constructor records the current time in signTime.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.util.MyTextUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String id;
    public String orgid;//群列表 用到
    public String password;
    public String name;
    public String username;
    public String department;
    public boolean isenabled;
    public String sex;
    public String txpic;
    public String intro;//签名
    public String birth;
    public String edu;
    public String age;
    public String company;
    public String mobile;
    public String email;
    public String idcard;
    public String post;
    public boolean isfiberhome;
    public int jobstatus;//2:在编员工
    public boolean ispush;
    public String nick;
    public int isleader;//1管理员
    public String levelname;
    public int level;
    public String points;
    public String treasure;
    public long signTime;//保存用户登录时间 signIn
    /**
     * A wrapper Boolean, so it can be null as well as true or false; the field note maps true to
     * offline.
     */
    public Boolean isOnLine;//用户是否离线.true:离线.false:在线
    public boolean hasticket;
    public int maxlimit;//邀请上限
    public String usertoken;//IM  token


    /**
     * Private, with a getter and no setter, so code outside this class cannot assign it directly.
     */
    private String partyid;
    private String netoken;//IM  netease token

    public UserInfo() {
        // Stamps the creation time in milliseconds since the epoch.
        signTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Covers profile fields only; the password, the tokens, and the level and points fields
        // are not included.
        return "UserInfo [birth=" + birth + ", company=" + company + ", department=" + department + ", email=" + email
                + ", id=" + id + ", intro=" + intro + ", isenabled=" + isenabled + ", isfiberhome=" + isfiberhome
                + ", ispush=" + ispush + ", mobile=" + mobile + ", name=" + name + ", nick=" + nick + ", sex=" + sex
                + ", txpic=" + txpic + ", username=" + username + ", jobstatus=" + jobstatus
                + "]";
    }

    public String getBirth() {
        // Returns null rather than an empty value, so callers see a blank birth date and a missing
        // one the same way.
        return MyTextUtils.isEmpty(birth) ? null : birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getCompany() {
        return MyTextUtils.isEmpty(company) ? null : company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return MyTextUtils.isEmpty(department) ? null : department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return MyTextUtils.isEmpty(email) ? null : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return MyTextUtils.isEmpty(intro) ? null : intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean getIsfiberhome() {
        return isfiberhome;
    }

    public void setIsfiberhome(boolean isfiberhome) {
        this.isfiberhome = isfiberhome;
    }

    public boolean getIspush() {
        return ispush;
    }

    public void setIspush(boolean ispush) {
        this.ispush = ispush;
    }

    public String getMobile() {
        return MyTextUtils.isEmpty(mobile) ? null : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return MyTextUtils.isEmpty(name) ? null : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return MyTextUtils.isEmpty(nick) ? null : nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        // Only the exact string "true" gives 男; any other non-empty value, such as "false" or "1",
        // gives 女.
        return MyTextUtils.isEmpty(sex) ? null : (sex.equals("true") ? "男" : "女");
    }

    public String getSex2() {
        // Returns the raw stored value instead of the display word; an empty value still becomes
        // null.
        return MyTextUtils.isEmpty(sex) ? null : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTxpic() {
        return MyTextUtils.isEmpty(txpic) ? null : txpic;
    }

    public void setTxpic(String txpic) {
        this.txpic = txpic;
    }

    public String getUsername() {
        return MyTextUtils.isEmpty(username) ? null : username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPartyid() {
        // Applies the same empty-to-null rule as the public getters to the private party id.
        return MyTextUtils.isEmpty(partyid) ? null : partyid;
    }

    public String getNetoken() {
        // Returned as stored, without the empty check that most getters here apply.
        return netoken;
    }

    public void setNetoken(String netoken) {
        this.netoken = netoken;
    }
}
