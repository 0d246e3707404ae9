/*
 * Profile of the signed-in user, filled from the login or profile answer.
 */
package com.talnolin.stormtool.bean;

/**
 * The signed-in user as v1/user/get and v1/user/login return it. sex: 0 female, 1 male, 2 not set.
 */
public class UserBean {

    /**
     * Numeric user id; it is 0 until set.
     */
    private int uid;
    private String nickname;
    private String position;
    /**
     * The avatar is held as a string.
     */
    private String avatar;
    private String mail;
    /**
     * A fresh bean has sex 0, which reads as female and not as unset (2). Code that builds one by
     * hand must set 2 for an unknown value.
     */
    private int sex;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
