package com.alravio.corp.bean;

/** 学校下的班级信息 */
public class UserClassesInfoBean {
}
