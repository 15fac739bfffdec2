/*
 * Holds one discussion-group entry as plain fields with matching getters and setters and no logic
 * of its own: the group's id, name and type, a content string, the sender's name and head image
 * string, two time strings, a class id, and two ints named testHeader and num. Every setter stores
 * its argument as given, so null strings and any int value are kept unchanged.
 */
package com.alravio.corp.ui.communicate.bean;

public class TalkBean {
    private int testHeader;
    private String classId;//班级ID
    private String tType;//讨论组类型
    private String team_id;
    private String team_name;
    private String content;
    private String s_user_name;
    private String s_user_head;
    /**
     * Neither time field is derived from the other here; a caller that shows formatTime must set
     * it separately from add_time.
     */
    private String add_time;
    private String formatTime;
    private int num;
    /**
     * tType and teamType are independent fields, one String and one int; nothing in this class
     * converts between them or keeps them in step.
     */
    private int teamType;//讨论组类型

    public int getTestHeader() {
        return testHeader;
    }

    public void setTestHeader(int testHeader) {
        this.testHeader = testHeader;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String gettType() {
        return tType;
    }

    public void settType(String tType) {
        this.tType = tType;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getS_user_name() {
        return s_user_name;
    }

    public void setS_user_name(String s_user_name) {
        this.s_user_name = s_user_name;
    }

    public String getS_user_head() {
        return s_user_head;
    }

    public void setS_user_head(String s_user_head) {
        this.s_user_head = s_user_head;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getTeamType() {
        return teamType;
    }

    public void setTeamType(int teamType) {
        this.teamType = teamType;
    }
}
