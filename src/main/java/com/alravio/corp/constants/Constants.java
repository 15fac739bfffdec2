/*
 * Gathers app-wide values in one class: request codes, intent and bundle keys, broadcast action
 * names, and server endpoint URLs built by string concatenation from HOST. It also holds mutable
 * public static fields that carry session state (role, school, class, token, login flag) and
 * screen metrics for any code that reads them. These fields start as null, empty, -1, 0 or false
 * and are changed in place, with no volatile or locking around writes. HOST is read once when the
 * class initializes, and the URL constants take their values from it at that moment.
 */
package com.alravio.corp.constants;

import android.widget.TabHost;

/**
 * 
 * 全局常量
 * 
 */
public class Constants
{

	/**
	 * The values 1, 2 and 3 also appear in other int groups here, such as IS_MASTER through
	 * IS_PARENT and the chat codes. An int field must therefore hold codes from one group only.
	 */
	public static final int TYPE_TEXT = 1, // 信息类型:文本,图片,语音
			TYPE_PIC = 2, TYPE_VOICE = 3;// 信息类型:文本,图片,语音

	// URL差异
	public static final String URL_LOGIN = "";

	public static final String URL_BASE = "";

	// 拍摄图片意向
	public static final int TAKE_PHO_REQUEST_CODE = 2,
			PICK_PIC_REQUEST_CODE = 1, /* 发布新闻拍照&选图 */
			RE_PICK_PIC_REQUEST_CODE = 3; /* 重选封面 */

	// 学校入口
	public static final int RECEVIER_SCHOOL = 0, RECEVIER_GRADE = 1,
			RECEVIER_MANAGER = 2, RECEVIER_COMMUNICATE = 3,
			RECEVIER_HOMEWORK = 4, RECEVIER_ME = 5;

	// 活动跳转
	// 发布新闻activity
	public static final int RELEASE_NEWS = 6,
			// 新闻列表activity
			RELEASE_NEWS_REQUEST_CODE = 4, GROUP_ADD_CONTACTOR_CORD = 5;

	// 選取學生選項

	public static final String RESULT_FOR_ALL_CONTACTOR = "result_for_all_contactor";

	/**
	 * Like the other lowercase string constants here, this is a lookup key. Its text only has to
	 * match between the code that stores a value under it and the code that reads it back.
	 */
	public static final String ISCOMMING = "iscomming";

	// 當前用戶角色
	public static final int IS_MASTER = 1; // 園長
	public static final int IS_TEACHER = 2; // 老師
	public static final int IS_PARENT = 3; // 家長

	// 当前有没被教

	public static final int NOTTEAM = 1; // 未提及

	/**
	 * NOTTEAM and ISTEAM are 1 and 2, so an int field left at its default of 0 matches neither.
	 */
	public static final int ISTEAM = 2;// 被提及

	public static String REGION_ID = null; // 区域id

	public static boolean DB_CHANGED = false; // 当前课程数据数据库是否变化

	/**
	 * Starts at -1, outside the role codes 1 to 3, so a reader can tell that no role has been
	 * assigned yet.
	 */
	public static int ROLE = -1; // 当前用户角色
	/**
	 * Three fields share one declaration and all start null until assigned, so readers must check
	 * for null.
	 */
	public static String SCHOOL_ID = null, // 当前用户學校ID
			SCHOOL_NAME = null, SCHOOL_LOGO = null; // 学校名稱 學校logo

	/**
	 * A second school set, separate from SCHOOL_ID and its siblings; the two sets are assigned
	 * independently.
	 */
	public static String ANOTHER_SCHOOL_ID = null, // 當前用戶學校ID
			ANOTHER_SCHOOL_NAME = null, ANOTHER_SCHOOL_LOGO = null; // 学校名稱
																	// 學校logo

	public static String CLASS_ID = "";

	public static String YEAR_NAME = ""; // 当前学年

	public static String CLASS_NAME = ""; // 当前班级

	public static String SERVER_TOKEN = null; // web访问token
	/**
	 * Kept apart from SERVER_TOKEN, which starts null. This class does nothing to keep the two in
	 * step, so a true flag does not guarantee a token.
	 */
	public static boolean IS_LOGIN = false; // 登录状态

	// 界面控制
	public static boolean SCHOOL_IS_VISIBLE = false; // 学校列表是否可见
	public static boolean GRADE_IS_VISIBLE = false; // 是否可见
	public static boolean MANAGER_IS_VISIBLE = false; // 是否可见
	public static boolean COMMUNICATE_IS_VISIBLE = false; // 是否可见
	public static boolean HOMEWORK_IS_VISIBLE = false; // 是否可见
	public static boolean ME_IS_VISIBLE = false; // 是否可见

	// 屏幕信息
	public static int WIDTH = 0;

	/**
	 * WIDTH, HEIGHT and DENSITY stay 0 until filled in. Dividing an int by WIDTH or HEIGHT before
	 * then throws ArithmeticException, while dividing by the float DENSITY gives Infinity or NaN.
	 */
	public static int HEIGHT = 0;

	public static float DENSITY = 0.0f;

	public static String IMEI = "";

	public static String PSD = "";

	public static final String TEAM = "team";

	public static final String TEAM_ID = "team_id";

	/**
	 * Not final, unlike the neighbouring TEAM and TEAM_ID keys, so it can be reassigned, and every
	 * later lookup through it follows the new text.
	 */
	public static String TEAM_NAME = "team_name";

	public static String IS_MANAGE = null;

	public static final String T_TYPE = "t_type";

	public static final String GROUP_ID = "group_id";// 群组ID

	public static final String QUESTION_ID = "question_id"; // 問卷ID

	public static final String DELET_GROUP_USER_ID = "delet_group_user_id";// 人员ID

	public static final String DELET_GROUP_ID = "delet_group_id";// 群组ID

	public static final String GROUP_USER_IDS = "group_user_ids";

	public static final String CLASS_ID_KEY = "class_id_key";

	public static final String GRADE_DYNAMIC_BEAN = "grade_dynamic_bean"; // 年级实体

	public static final String WITCH_VIEW = "witch_view";

	public static final String GONE_OR_VISIBLE = "gone_or_visible";

	/**
	 * These are this app's own codes, not android.view.View.GONE (8) or View.VISIBLE (0). Passing
	 * them straight to setVisibility would not give the intended state.
	 */
	public static final int GONE = -1;

	public static final int VISIBLE = 1;

	// 聊天与群组操作
	public static final int NEW_CHAT = 1;

	/**
	 * UPDATE_CHAT and CREATE_GROUP share the value 2, so one switch cannot list both as case
	 * labels. Chat codes and group codes must be read in separate contexts.
	 */
	public static final int UPDATE_CHAT = 2;

	public static final int CREATE_GROUP = 2;

	public static final int DELET_GROUP = 3;

	public static final int DELET_GROUP_MEMBERS = 4;

	public static final int ADD_MEMBER_TO_GROUP = 5;

	public static final int CHAT_RECODE_NO = 0;

	public static final int CHAT_RECODE_ING = 1;

	public static final int CHAT_RECODE_ED = 2;

	/**
	 * Starts at 0, equal to CHAT_RECODE_NO, the first of the three state codes 0, 1 and 2 above.
	 */
	public static int CHAT_RECODE_STATE = 0;

	/**
	 * Unlike most keys here, this and the next two are not final, so reassigning one changes it
	 * for every reader from then on.
	 */
	public static String TEXT_MESSAGE = "text_message";

	public static String VOICE_LENGTH = "voice_length";

	public static String CONTENT_TYPE = "content_type";

	public static int CHAT_COMMON_WORD_CODE = 110;

	/**
	 * Holds a view in a static field, which keeps the view and its Context reachable for the life
	 * of the process until the field is set back to null.
	 */
	public static TabHost tabHost = null;

	/**
	 * Each action string is prefixed with the package name, so it does not collide with broadcast
	 * actions defined by other apps.
	 */
	public static final String NAV_TAB_ACTION = "com.alravio.corp.nav_tab";

	public static final String CHAT_ACTION = "com.alravio.corp.chat_action";

	public static final String CHAT_LIST = "com.alravio.corp.chat_list";

	public static final String CHAT_MSG_ENTITY = "chat_msg_entity";

	public static final String COMMUNICATION_ACTION = "com.alravio.corp.communication";

	public static final String PROPOSAL_TYPE = "proposal_type";

	public static final int STOP_SERVICE = -1;

	public static final String SCREEN_ORIENTATION_PORTRAIT = "screen_orientation_portrait";// 屏幕方向

	public static final String CLIENT_ACTION = "com.alravio.corp.clientservice";

	public static final String CLIENT_SERVICE = "client_service";

	public static String path;

	private static final String _path = "/com.alravio.corp/";

	public static final String FEEDBACK_BEAN = "feedback_bean";

	public static final String FEEDBACK_CONTENT = "feedback_content";

	/**
	 * Joined when the class initializes: _audio is "/com.alravio.corp/audio" and _imgIco is
	 * "/com.alravio.corp/image/ico". Each has a leading slash and no trailing one, so callers add
	 * a root in front and a separator before any file name.
	 */
	public static final String _audio = _path + "audio";

	public static final String _imgIco = _path + "image/ico";

	public static final String DOWNLOADRECEIVER = "com.alravio.corp.ui.homework.activity.AccessoryReceiver";

	// 服务器地址，可由系统属性 corp.host 指定
	public static final String HOST = System.getProperty("corp.host", "http://203.0.113.10");

	/**
	 * Every endpoint below appends a controller/action path to this; for example, USER_LOADING_URL
	 * is HOST followed by "/index.php/Userdata/login". HOST comes from the system property
	 * corp.host, read once at class init, so setting that property later leaves these values
	 * unchanged. A trailing slash on it would put a double slash into every URL.
	 */
	public static final String BASE_URL = HOST + "/index.php/";

	/**
	 * 登錄
	 */
	public static final String USER_LOADING_URL = BASE_URL + "Userdata/login";

	/**
	 * 滚动动态
	 */
	public static final String TOP_DYNAMIC_URL = BASE_URL
			+ "Sysdata/top_dynamic";

	/**
	 * 发送班级动态
	 */
	public static final String SEND_DYNAMIC_URL = BASE_URL
			+ "sysdata/send_dynamic";

	/**
	 * 刪除班级动态
	 */
	public static final String DEL_DYNAMIC_URL = BASE_URL
			+ "Sysdata/del_dynamic";

	/**
	 * 发送成绩
	 */
	public static final String SEND_GRADE_URL = BASE_URL + "Sysdata/send_works";

	/**
	 * 獲得電子書首頁
	 */
	public static final String GET_LEAD_IMAGE = BASE_URL + "Sysdata/get_pages";

	/**
	 * 获取区域列表JSON
	 */
	public static final String LOCATION_LIST_URL = BASE_URL
			+ "Userdata/get_regions";

	/**
	 * 获取学校列表JSON
	 */
	public static final String GET_SCHOOLS_URL = BASE_URL
			+ "Userdata/get_schools";

	/**
	 * 学校首页信息
	 */

	public static final String SCHOOL_NEWS_URL = BASE_URL
			+ "Userdata/mess_index";

	/**
	 * 模板
	 */

	public static final String QUESTIONNAIRE_TEMPLATE_URL = BASE_URL
			+ "Questionnairedata/get_template";

	/**
	 * 調查問卷列表
	 */
	public static final String QUESTIONNAIRE_LIST_URL = BASE_URL
			+ "Questionnairedata/questionnaire_list";

	/**
	 * 問卷發布
	 */
	public static final String QUESTIONNAIRE_ADD_URL = BASE_URL
			+ "Questionnairedata/questionnaire_publish_add";

	/**
	 * 问卷调查信息查看
	 */
	public static final String QUESTIONNAIRE_INFO_URL = BASE_URL
			+ "Questionnairedata/questionnaire_info";

	/**
	 * 問卷統計
	 */
	public static final String QUESTIONNAIRE_STATISTICS_URL = BASE_URL
			+ "Questionnairedata/questionnaire_statistics";

	/**
	 * 學生填寫問卷實體
	 */
	public static String SELECT_STUDENT_QUESTION = BASE_URL
			+ "Questionnairedata/get_questionnaire_responses/";

	/**
	 * 家長填寫問卷實體
	 */
	public static final String STUDENT_QUESTION = BASE_URL
			+ "Questionnairedata/questionnaire_list";

	/**
	 * 图文信息消息列表
	 */
	public static final String SCHOOL_ZX_LIST_URL = BASE_URL
			+ "Messdata/get_news";

	/**
	 * 园长&老师新闻发布
	 */
	public static final String SCHOOL_NEWS_HOME_URL = BASE_URL
			+ "Messdata/mess_index";

	/**
	 * 新信息列表
	 */
	public static final String SCHOOL_NEWS_LIST_URL = BASE_URL
			+ "Messdata/mess_list";

	/**
	 * 新信息信息
	 */
	public static final String SCHOOL_NEWS_INFO_URL = BASE_URL
			+ "Messdata/mess_info";

	/**
	 * 
	 * 获取问卷信息
	 */
	public static final String GET_QUESTIONNAIRE_URL = BASE_URL
			+ "Questionnairedata/get_questionnaire";

	/**
	 * 获取问卷填写结果
	 */
	public static final String GET_QUESTIONNAIRE_RESPONSES_URL = BASE_URL
			+ "Questionnairedata/get_questionnaire_responses";

	/**
	 * 新闻详细信息
	 */
	public static final String GRADE_PUB_INFO_URL = BASE_URL
			+ "Sysdata/get_dynamic";

	/**
	 * 投诉建议项目查看
	 */
	public static final String GET_PROPOSAL_LIST_URL = BASE_URL
			+ "Questionnairedata/get_proposal_list";

	/**
	 * 投诉建议投诉点获取
	 */
	public static final String GET_PROPOSAL_TYPE_URL = BASE_URL
			+ "Questionnairedata/get_proposal_type";

	/**
	 * 投诉建议发送信息
	 */
	public static final String GET_PROPOSAL_ADD_URL = BASE_URL
			+ "Questionnairedata/get_proposal_add";

	/**
	 * 投诉人阅读投诉返回的信息
	 */
	public static final String GET_PROPOSAL_READTIME_URL = BASE_URL
			+ "Questionnairedata/get_proposal_readtime";

	/**
	 * 领导信信息查看
	 */
	public static final String TEAMLIST_URL = BASE_URL + "Imdata/teamlist";

	/**
	 * Built on HOST directly rather than BASE_URL, so it has no "/index.php/" segment. The
	 * trailing + 0 is string concatenation and appends the character "0".
	 */
	public static final String HOME_WORK_LINE = HOST + "/Webview/select_line/id/1/uid/6/"
			+ 0;
	/**
	 * 成绩信息查看
	 */
	public static final String CHECK_WORK = BASE_URL + "Sysdata/checkWork";

	public static final String CHECK_WORK_LOG = BASE_URL + "Sysdata/workchecklog";

	public static final int CHAT_MAX_TIME = 50;
	public static final int CHAT_MIX_TIME = 1;
	public static final int CHAT_TEMP_TIME = 30000;
	
	/**
	 * Holds the same endpoint as SEND_STUDENT_DATA below, but it is not final, so reassigning it
	 * makes the two differ.
	 */
	public static String EDIT_STUDENT_DATA = BASE_URL + "Userdata/update_children";
	
	public static final String SEND_STUDENT_DATA = BASE_URL +"Userdata/update_children";
	
	public static final String ACTIVITY_4_WEB_URL = "activity_4_web_url";
	
	public static final String CHANGE_SCHOOL_URL = BASE_URL +"Sysdata/change_school";
	
	public static final String IMAGES_URL = "images_url";
	/**
	 * 获取子班级图片url
	 */
	public static final String CLASS_PHOTO_URL = BASE_URL+"Sysdata/get_classimgs";
	/**
	 * 点击子班级图片返回url
	 */
	public static final String CLASS_BIG_PHOTO_URL = BASE_URL+"Sysdata/get_nextimg";
	
	public static final String SEND_MESS_URL = BASE_URL+"Imdata/send_mess";
	
	public static final String ADD_ROOM_URL = BASE_URL+"Imdata/add_room";
	public static final String GET_MSGTPLS_URL = BASE_URL+"Imdata/get_msgtpls";
	public static final String GET_MESS_URL = BASE_URL+"Imdata/get_mess";
	public static final String GET_GROUPUSERS_URL = BASE_URL+"Imdata/get_groupusers";
	public static final String GET_FRIENDS_URL = BASE_URL+"Imdata/get_friends";
	public static final String GET_LOGS_URL = BASE_URL+"Imdata/get_logs";
	public static final String GET_GROUPS_URL = BASE_URL+"Imdata/get_groups";
	public static final String ADD_GROUPUSER_URL = BASE_URL+"Imdata/add_groupuser";
	public static final String DEL_GROUPUSER_URL = BASE_URL+"Imdata/del_groupuser";
	public static final String GET_UNREAD_MESS_URL = BASE_URL+"Imdata/get_unread_mess";
	public static final String GET_UNREAD_URL = BASE_URL+"Imdata/get_unread";
	
	
	/**
	 * 获取和发送评论
	 */
	public static final String GET_REVIEWS_URL = BASE_URL+"Sysdata/get_reviews";
	public static final String SEND_REVIEW_URL =BASE_URL+"Sysdata/send_review";
	/**
	 * 文件目录
	 */
	public static final String FILE_PATH = "/alravio.corp/";
	/**
	 * 照片后缀
	 */
	public static final String FILE_JPG = ".jpg";
	/**
	 * 获取成绩科目url
	 */
	public static final String Get_SUBJECT_LIST_URL =BASE_URL+"Sysdata/get_subjects";
	/**
	 * 注册用户
	 */
	public static final String REGISTER_USER_URL = BASE_URL+"Userdata/register";
	
	/**
	 * 完善用户资料
	 */
	public static final String PERFECT_USER_DATA_URL = BASE_URL+"Userdata/update_user";
	/**
	 * 完善老师资料
	 */
	public static final String PERFECT_TEACHER_URL = BASE_URL+"Userdata/update_teacher";
	/**
	 * 完善学生资料
	 */
	public static final String PERFECT_STUDENT_URL = BASE_URL+"Userdata/add_children";
	/**
	 * 获取成绩列表
	 */
	public static final String GET_GRADE_URL = BASE_URL+"Sysdata/get_works";
	/**
	 * GET_GRADE_LIST and GET_CLASSES_EXAMS hold the same URL, and SUBJECT_GRADE_URL repeats
	 * Get_SUBJECT_LIST_URL, so changing one of a pair leaves its twin unchanged.
	 */
	public static final String GET_GRADE_LIST = BASE_URL+"Sysdata/get_exams";
	public static final String GET_CLASSES_EXAMS = BASE_URL+"Sysdata/get_exams";
	
	public static final String SUBJECT_GRADE_URL = BASE_URL+"Sysdata/get_subjects";

	public static final String BASE_WEB_URL = BASE_URL + "Webview/";
	
	/**
	 * Equal to BASE_URL, while BASE_WEB_URL above adds "Webview/" after the "/index.php/" segment.
	 */
	public static final String BASE_WEB_URL_ABOUT = BASE_URL;

	public static final String IMG_PATH = "img_path";
	/**
	 * An opening fragment only: the quoted src value and the img tag are left unclosed here.
	 */
	public static final String IMG_URL = "<img src=\"" + HOST + "/Public";

	/**
	 * Same endpoint as GET_PROPOSAL_ADD_URL, under a second name.
	 */
	public static final String SEND_FEED_BACK = BASE_URL
			+ "Questionnairedata/get_proposal_add";

	/**
	 * GET_STUDENT_GRADE and LEAD_IMAGE_URL both end in get_class, but under different controllers
	 * (Userdata and Sysdata), so they are separate endpoints.
	 */
	public static final String GET_STUDENT_GRADE = BASE_URL
			+ "Userdata/get_class";

	public static final String LEAD_IMAGE_URL = BASE_URL + "Sysdata/get_class";
}
