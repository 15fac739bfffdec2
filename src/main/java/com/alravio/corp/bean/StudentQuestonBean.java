package com.alravio.corp.bean;

/** 学生问卷列表一项，与问卷调查一项相同 */
public class StudentQuestonBean extends QuestionBean {
}
