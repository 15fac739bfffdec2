package com.alravio.corp.bean;

/** 教师任课信息 */
public class UserTeacherDataBean {
}
