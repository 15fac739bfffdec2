package com.alravio.corp.bean;

/** 学生资料（调查页只声明其类型） */
public class UserStudentInfoBean {

}
