package com.drarotra.dinorun;

/**
 * Plain holder for a friend row. installed is kept as an int, as the friend table stores it; the
 * two times start empty, so a friend never invited or sent a life counts as due.
 */
public class Friend {
    private String user_id;
    private String name;
    private String gender;
    private int score;
    private int installed;
    private String inviteTime = "";
    private String sendLifeTime = "";

    Friend() {

    }
    public void setUser_id(String user_id) { this.user_id = user_id;}
    public String getUser_id() { return user_id;}
    public void setName(String name) { this.name = name;}
    public String getName() { return name;}
    public void setGender(String gender) { this.gender = gender;}
    public String getGender() { return gender;}
    public void setScore(int score) { this.score = score;}
    public int getScore() { return score;}
    public void setInstalled(int installed) { this.installed = installed;}
    public boolean getInstalled() { return installed > 0;}
    public int getIntegerInstalled() { return installed;}
    public void setInviteTime(String inviteTime) { this.inviteTime = inviteTime;}
    public String getInviteTime() { return inviteTime;}
    public void setSendLifeTime(String sendLifeTime) { this.sendLifeTime = sendLifeTime;}
    public String getSendLifeTime() { return sendLifeTime;}
}
