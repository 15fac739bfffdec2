/*
 * Builds a screen where a teacher picks school, grade, class and subject and submits those
 * teaching assignments to the server. onCreate reads the saved teacher info and, only if it has
 * entries, wires up the spinners and requests schools. The handlers then fill each spinner in a
 * cascade: school, then grade (built locally), then class, then subject, preselecting the saved
 * values on the first pass. Changing a higher spinner reloads the lists below it. The add button
 * appends the current selection to utdb. Save sends utdb as Base64-encoded JSON and, on success,
 * opens UserLoadingActivity.
 */
package com.alravio.corp.ui.me.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alravio.corp.R;
import com.alravio.corp.bean.ClassSpinnerBean;
import com.alravio.corp.bean.GradeSpinnerBean;
import com.alravio.corp.bean.PerfectTeacherCommitBean;
import com.alravio.corp.bean.SchoolSpinnerBean;
import com.alravio.corp.bean.SubjectSpinnerBean;
import com.alravio.corp.bean.TeacherInfoBean;
import com.alravio.corp.constants.Constants;
import com.alravio.corp.net.NetUtils;
import com.alravio.corp.utils.CheckNetWork;
import com.alravio.corp.utils.JsonUtil;
import com.alravio.corp.utils.MySharedPreferences;
import com.alravio.corp.welcome.UserLoadingActivity;
import com.alravio.corp.welcome.adatper.ClassSpinnerAdapter;
import com.alravio.corp.welcome.adatper.GradeSpinnerAdaper;
import com.alravio.corp.welcome.adatper.SchoolSpinnerAdapter;
import com.alravio.corp.welcome.adatper.SubjectSpinnerAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师添加数据
 */
public class TeacherSetData extends Activity implements View.OnClickListener {
    private ImageView perfect_teacher_back_iv;
    private Spinner school_spinner, gride_spinner, class_spinner,
            subject_spinner;
    private ArrayList<SchoolSpinnerBean> school_result;
    private ArrayList<GradeSpinnerBean> grade_result;
    private ArrayList<ClassSpinnerBean> class_result;
    private ArrayList<SubjectSpinnerBean> subject_result;
    private SchoolSpinnerAdapter schoolAdapter;
    private GradeSpinnerAdaper gradeAdapter;

    private ClassSpinnerAdapter classAdapter;
    private SubjectSpinnerAdapter subjectAdapter;

    private Button add_subject_bnt, sava_bnt;

    private SchoolSpinnerBean initSchoolBean;
    private GradeSpinnerBean initGradeBean;
    private ClassSpinnerBean initClassBean;
    private SubjectSpinnerBean initSubjectBean;

    private SpinnerListener spinnerListener;
    private ArrayList<TeacherInfoBean> infoList;

    /**
     * The four position fields share one scheme: -2 means the saved value has not yet been matched
     * in the loaded list; -3 (set when there is no teacher info) blocks that matching. Otherwise a
     * field holds the last index handled. The spinner listeners compare against it, so a
     * setSelection done during preselection does not trigger a second round of requests.
     */
    private int schoolPositon = -2;
    private int gradePositon = -2;
    private int classPositon = -2;
    private int subjectPositon = -2;
    /**
     * Fixed grade labels: primary grades one to six, then junior grades one to three and senior
     * grades one to three, twelve entries in all. getGradeList builds the grade spinner from this
     * array.
     */
    private String[] grade = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "初一", "初二", "初三", "高一", "高二", "高三"};
    /**
     * Accumulated school/class/subject id triples that the save button uploads; setUserData fills
     * it.
     */
    private List<PerfectTeacherCommitBean> utdb = new ArrayList<PerfectTeacherCommitBean>();
    private String is_all = "";
    private ProgressDialog pd;
    String user_idString;
    int status;
    String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.perfect_teacher_data);
        // All later steps read infoList.get(0), so the whole screen setup is guarded by the
        // non-empty check.
        infoList = MySharedPreferences.getTeacherInfo(this);
        if (infoList != null && infoList.size() != 0) {
            // Must run before getSchoolList, because the handlers match the loaded lists against
            // these beans.
            initBean();

            school_spinner = (Spinner) findViewById(R.id.school_spinner);
            gride_spinner = (Spinner) findViewById(R.id.gride_spinner);
            class_spinner = (Spinner) findViewById(R.id.class_spinner);
            subject_spinner = (Spinner) findViewById(R.id.subject_spinner);
            add_subject_bnt = (Button) findViewById(R.id.add_subject_bnt);
            add_subject_bnt.setOnClickListener(this);
            sava_bnt = (Button) findViewById(R.id.sava_bnt);
            perfect_teacher_back_iv = (ImageView) findViewById(R.id.perfect_teacher_back_iv);
            perfect_teacher_back_iv.setOnClickListener(this);

            sava_bnt.setOnClickListener(this);
            spinnerListener = new SpinnerListener();

            // Starts the cascade. When the response arrives, schoolHandler sets the adapter and
            // may preselect the saved school and continue with grades.
            getSchoolList();

            school_spinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            // Reacts only when the index differs from the stored one. For example,
                            // after preselection has stored 3 and called setSelection(3), the
                            // callback for 3 is ignored.
                            if (schoolPositon != position) {
                                schoolPositon = position;

                                // 1、当学校选项改变的时候，刷新班级和科目列表
                                if (classAdapter != null) {
                                    // The class and subject lists are cleared in place and fresh
                                    // adapters are set over them, so stale entries from the
                                    // previous school disappear before the new requests return.
                                    class_result.clear();
                                    classAdapter = new ClassSpinnerAdapter(
                                            TeacherSetData.this, class_result);
                                    class_spinner.setAdapter(classAdapter);
                                }

                                if (subjectAdapter != null) {
                                    subject_result.clear();
                                    subjectAdapter = new SubjectSpinnerAdapter(
                                            TeacherSetData.this, subject_result);
                                    subject_spinner.setAdapter(subjectAdapter);
                                }

                                // Grades load once. On a later school change only classes and
                                // subjects are refetched for the new school.
                                if (grade_result == null) {
                                    getGradeList();
                                } else {
                                    getClassList();
                                    getSubjectList();
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            Toast.makeText(TeacherSetData.this, "请选择学校", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
            gride_spinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {
                            if (gradePositon != position) {
                                gradePositon = position;

                                // 1、刷新班级和科目列表
                                if (classAdapter != null) {
                                    // Passing null gives an adapter with no backing list, which
                                    // blanks the spinner until classHandler installs the new
                                    // result.
                                    classAdapter = new ClassSpinnerAdapter(
                                            TeacherSetData.this, null);
                                    class_spinner.setAdapter(classAdapter);
                                }

                                if (subjectAdapter != null) {
                                    subjectAdapter = new SubjectSpinnerAdapter(
                                            TeacherSetData.this, null);
                                    subject_spinner.setAdapter(subjectAdapter);
                                }

                                getClassList();
                                getSubjectList();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            Toast.makeText(TeacherSetData.this, "请选择年级", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
            class_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (classPositon != position) {
                        classPositon = position;

                        if (subjectAdapter != null) {
                            subjectAdapter = new SubjectSpinnerAdapter(
                                    TeacherSetData.this, null);
                            subject_spinner.setAdapter(subjectAdapter);
                        }

                        // The subject request takes no parameters, so this reload only resets the
                        // subject spinner and its saved-value matching is not repeated.
                        getSubjectList();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(TeacherSetData.this, "请选择班级", Toast.LENGTH_SHORT)
                            .show();
                }
            });

            subject_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    subjectPositon = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(TeacherSetData.this, "请选择科目", Toast.LENGTH_SHORT)
                            .show();
                }
            });

            pd = new ProgressDialog(this);
            pd.setMessage("请稍后....");

            // User id read from preferences; it is sent as the user_id parameter of the save
            // request.
            user_idString = MySharedPreferences.getData(TeacherSetData.this);


        } else {
            // With no saved teacher info, -3 keeps the handlers from trying to preselect anything.
            schoolPositon = -3;
            gradePositon = -3;
            classPositon = -3;
            subjectPositon = -3;
        }
    }

    /**
     * Turns the first saved teacher record into one bean per spinner. Each handler later looks the
     * bean up with indexOf, so matching follows each bean class's equals. The grade bean gets only
     * a name, because the local grade list also carries names only.
     */
    private void initBean() {
        String school_id = infoList.get(0).getSchool_id();
        String school_name = infoList.get(0).getSchool_name();
        initSchoolBean = new SchoolSpinnerBean();
        initSchoolBean.setSchool_id(school_id);
        initSchoolBean.setSchool_name(school_name);

        infoList.get(0).getYear();
        String year_name = infoList.get(0).getYear_name();
        initGradeBean = new GradeSpinnerBean();
        initGradeBean.setGrade_name(year_name);

        String class_name = infoList.get(0).getClass_name();
        String class_id = infoList.get(0).getClass_id();
        initClassBean = new ClassSpinnerBean();
        initClassBean.setClass_name(class_name);
        initClassBean.setClass_id(class_id);

        String subject_id = infoList.get(0).getSubject_id();
        String subject_name = infoList.get(0).getSub_name();
        initSubjectBean = new SubjectSpinnerBean();
        initSubjectBean.setSub_id(subject_id);
        initSubjectBean.setSub_name(subject_name);
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        // Back closes the screen, add records the current selection, and save validates and
        // uploads.
        switch (v.getId()) {
            case R.id.perfect_teacher_back_iv:

                finish();
                break;

            // 点击添加一个科目任教时触发
            case R.id.add_subject_bnt:
                setUserData();
                break;
            // 点击提交按钮时触发
            case R.id.sava_bnt:

                // The dialog is shown first and dismissed on each validation or network failure.
                // On the request path it is dismissed only in getJsonData.
                pd.show();
                //点击提交时进行非空验证
                if (school_spinner.getSelectedItem() == null || school_spinner.getSelectedItem().toString().equals("")) {
                    pd.dismiss();
                    Toast.makeText(this, "亲、学校不能为空哦！", Toast.LENGTH_LONG).show();
                } else if (class_spinner.getSelectedItem() == null || class_spinner.getSelectedItem().toString().equals("")) {
                    pd.dismiss();
                    Toast.makeText(this, "亲、班级不能为空哦！", Toast.LENGTH_LONG).show();
                } else if (subject_spinner.getSelectedItem() == null || subject_spinner.getSelectedItem().toString().equals("")) {
                    pd.dismiss();
                    Toast.makeText(this, "亲、课程不能为空哦！", Toast.LENGTH_LONG).show();
                } else {
                    // If the user never pressed add, the current selection is added so that the
                    // upload holds at least this one assignment.
                    if (utdb.isEmpty()) {
                        setUserData();
                    }
                    if (CheckNetWork.checkNetWorkStatus(TeacherSetData.this)) {
                        requestData(utdb);
                    } else {
                        pd.dismiss();
                        Toast.makeText(this, "亲：网络不给力啊！！", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * 设置数据
     */
    private void setUserData() {
        // Guards the casts below; without a selection in each of the three spinners nothing is
        // added.
        if (school_spinner.getSelectedItem() == null || class_spinner.getSelectedItem() == null || subject_spinner.getSelectedItem() == null) {
            Toast.makeText(this, "亲、请选择学校、班级和课程哦！", Toast.LENGTH_LONG).show();
            return;
        }

        PerfectTeacherCommitBean item = new PerfectTeacherCommitBean();
        item.setSchoolId(((SchoolSpinnerBean) school_spinner.getSelectedItem()).getSchool_id());
        item.setClassId(((ClassSpinnerBean) class_spinner.getSelectedItem()).getClass_id());
        item.setSubject_id(((SubjectSpinnerBean) subject_spinner.getSelectedItem()).getSub_id());
        // contains uses PerfectTeacherCommitBean.equals to skip duplicate triples. The success
        // toast below shows either way.
        if (!utdb.contains(item)) {
            utdb.add(item);
        }

        Toast.makeText(TeacherSetData.this, "添加多个任课信息成功!",
                Toast.LENGTH_LONG).show();
    }

    /**
     * 请求完善数据，列表转成json后以Base64编码上传
     */
    private void requestData(List<PerfectTeacherCommitBean> utdb) {
        // Serializes the list with Gson into a JSON array, e.g. one item gives "[{...}]". It then
        // encodes the bytes of that text (platform default charset) with Base64.DEFAULT, which
        // also wraps lines. The result is sent as data together with user_id.
        String What_url = Constants.PERFECT_TEACHER_URL;
        Gson gson = new Gson();
        String str = gson.toJson(utdb);
        if (str != null) {
            str = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        }
        String What_param[] = {"user_id", "data"};
        String What_value[] = {user_idString, str};
        NetUtils.getData(httpHandler, What_url, What_param, What_value);

    }

    /**
     * Receives the save response. When NetUtils.getWebContent yields null, nothing is parsed and
     * the progress dialog stays open.
     */
    Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {

            String json = NetUtils.getWebContent(msg);
            if (json != null) {
                getJsonData(json);
            }
        }
    };

    /**
     * Reads status and info. Status 1 opens UserLoadingActivity and closes this screen; any other
     * status shows info as a toast. A malformed reply is only logged. The dialog is dismissed
     * after the try in every case.
     */
    private void getJsonData(String json) {

        try {
            JSONObject jo = new JSONObject(json);
            // 判断数据是否返回成功
            status = jo.getInt("status");
            info = jo.getString("info");
            if (status == 1) {
                // 如果返回成功打开加载界面
                Intent intent_loading = new Intent();
                intent_loading.setClass(TeacherSetData.this, UserLoadingActivity.class);
                startActivity(intent_loading);
                finish();
            } else {
                Toast.makeText(TeacherSetData.this, info, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
        pd.dismiss();
    }

    /**
     * 获取学校的列表数据
     */
    private void getSchoolList() {

        // An empty school_name requests every school in the region of the first saved record.
        String searchStr = "";

        String region_id = infoList.get(0).getRegion_id();

        // 加载学校
        String UrlsadddressBase = Constants.GET_SCHOOLS_URL;

        String params_name[] = {"region_id", "school_name"};

        String params_value[] = {region_id, searchStr};
        NetUtils.getData(schoolHandler, UrlsadddressBase, params_name, params_value);
    }

    /**
     * Parses the school list and installs the adapter. While schoolPositon is still -2 it looks up
     * the saved school. On a match it selects it and builds grades; when there is no match the
     * index becomes -1 and the cascade waits for user selection.
     */
    private Handler schoolHandler = new Handler() {
        public void handleMessage(Message msg) {

            String json = NetUtils.getWebContent(msg);
            if (json != null) {
                school_result = JsonUtil.getSchoolJsonData(json);
                if (school_result != null) {
                    schoolAdapter = new SchoolSpinnerAdapter(
                            TeacherSetData.this, school_result);
                    school_spinner.setAdapter(schoolAdapter);

                    if (schoolPositon == -2) {
                        schoolPositon = school_result.indexOf(initSchoolBean);
                        if (schoolPositon >= 0) {
                            school_spinner.setSelection(schoolPositon);
                            getGradeList();
                        }
                    }
                }
            }
        }
    };

    /**
     * 获取年级列表
     */
    private void getGradeList() {

        // Rebuilt from the grade array on every call, so the list is always the same twelve
        // entries.
        grade_result = new ArrayList<GradeSpinnerBean>();
        for (int i = 0; i < grade.length; i++) {
            GradeSpinnerBean gradeBean = new GradeSpinnerBean();
            gradeBean.setGrade_name(grade[i]);
            grade_result.add(gradeBean);
        }
        gradeAdapter = new GradeSpinnerAdaper(TeacherSetData.this, grade_result);
        gride_spinner.setAdapter(gradeAdapter);

        // Same preselection pattern as schools: a saved year_name that matches a label selects it
        // and loads classes.
        if (gradePositon == -2) {
            gradePositon = grade_result.indexOf(initGradeBean);
            if (gradePositon >= 0) {
                gride_spinner.setSelection(gradePositon);
                getClassList();
            }
        }
    }

    /**
     * 获取班级列表
     */
    private void getClassList() {
        // Needs a school and a grade selected; the selected school index is used directly as an
        // index into school_result. The year parameter is the grade item's toString text.
        int sPosition = school_spinner.getSelectedItemPosition();
        String schoolID = school_result.get(sPosition).getSchool_id();
        String year = gride_spinner.getSelectedItem().toString();

        System.out.println("schoolID:" + schoolID + ",year" + year);

        // 加载班级
        String UrlsadddressBase = Constants.GET_STUDENT_GRADE;

        String params_name[] = {"year", "school_id"};
        String params_value[] = {year, schoolID};

        NetUtils.getData(classHandler, UrlsadddressBase, params_name, params_value);
    }

    /**
     * Installs the class list for the chosen school and year. On the first pass it preselects the
     * saved class and then loads subjects.
     */
    private Handler classHandler = new Handler() {
        public void handleMessage(Message msg) {

            String json = NetUtils.getWebContent(msg);
            if (json != null) {
                class_result = JsonUtil.getClassJsonData(json);
                if (class_result != null) {
                    classAdapter = new ClassSpinnerAdapter(TeacherSetData.this,
                            class_result);
                    class_spinner.setAdapter(classAdapter);
                    if (classPositon == -2) {
                        classPositon = class_result.indexOf(initClassBean);
                        if (classPositon >= 0) {
                            class_spinner.setSelection(classPositon);
                            getSubjectList();
                        }
                    }
                }
            }
        }
    };

    /**
     * 获取科目列表
     */
    private void getSubjectList() {
        // 加载科目
        String UrlsadddressBase = Constants.Get_SUBJECT_LIST_URL;

        // Subjects are requested with no parameters, so the list does not depend on school, grade
        // or class.
        String params_name[] = {};
        String params_value[] = {};
        NetUtils.getData(subjectHandler, UrlsadddressBase, params_name, params_value);
    }

    /**
     * Installs the subject list and, on the first pass only, selects the saved subject if it is
     * present.
     */
    private Handler subjectHandler = new Handler() {
        public void handleMessage(Message msg) {

            String json = NetUtils.getWebContent(msg);
            if (json != null) {
                subject_result = JsonUtil.getSubjectJsonData(json);
                if (subject_result != null) {
                    subjectAdapter = new SubjectSpinnerAdapter(
                            TeacherSetData.this, subject_result);
                    subject_spinner.setAdapter(subjectAdapter);
                    if (subjectPositon == -2) {
                        subjectPositon = subject_result.indexOf(initSubjectBean);
                        if (subjectPositon >= 0) {
                            subject_spinner.setSelection(subjectPositon);
                        }
                    }
                }
            }
        }
    };

    // 监听器
    private class SpinnerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.school_spinner:
                    if (school_result == null || school_result.size() == 0) {
                        getSchoolList();
                    }
                    break;
                case R.id.gride_spinner:
                    if (grade_result == null || grade_result.size() == 0) {
                        getGradeList();
                    }
                    break;
                case R.id.class_spinner:
                    if (class_result == null || class_result.size() == 0) {
                        getClassList();
                    }

                    break;
                case R.id.subject_spinner:
                    if (subject_result == null || subject_result.size() == 0) {
                        getSubjectList();
                    }

                    break;
            }
        }
    }
}
