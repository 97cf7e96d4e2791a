/*
 * Central store of string keys, numeric codes and server endpoint URLs shared across the app.
 * BASE_URL is read once from the "base_url" system property when the class initializes, with a
 * fixed address as the fallback. Every endpoint constant is that base plus a path, so the property
 * must be set before the class is first touched; setting it later changes nothing. The plain
 * string constants are key names for parameters and settings, and the int constants identify pages
 * and tabs.
 */
package com.evtenix.android.utils;

public class Constants {

	/**
	 * Parameter names for paged requests; PAGE_SIZE_VALUE supplies the usual size of twenty.
	 */
	public static final String PAGE = "page";
	public static final String PAGE_SIZE = "pageSize";

	public static final int PAGE_SIZE_VALUE = 20;

	/**
	 * Evaluated once at class load; the endpoint constants below copy the value at that moment.
	 */
	public static final String BASE_URL = System.getProperty("base_url", "http://203.0.113.10:8080");
	/**
	 * Holds the same value as BASE_URL.
	 */
	public static final String BASE_URL_version = BASE_URL;
	/**
	 * Key names for the auto-login and save-password flags.
	 */
	public static final String AUTOLOGIN = "autoLogin";
	public static final String SAVE_PASSWORD = "savePassword";

	public static final String USERNAME = "username";

	public static final String USER_TYPE = "userType";

	/**
	 * These key strings keep mixed case such as "passWord", which differs from the constant names.
	 */
	public static final String PASSWORD = "passWord";

	public static final String OLD_PASSWORD = "oldPassWord";
	public static final String NEW_PASSWORD = "newPassWord";

	/**
	 * The two user type values: "1" for a teacher and "2" for a child.
	 */
	public static final String TYPE_TEACHER = "1";
	public static final String TYPE_CHILD = "2";

	public static final String USER_ID = "userId";

	public static final String CLASS_ID = "classId";

	// 用户名中文
	public static final String USER_NAME = "userName";

	public static final String OS_TYPE = "osType";
	public static final String VERSION = "version";
	public static final String ROLES = "roles";

	public static final String SCHOOL_ID = "schoolId";
	public static final String SCHOOL_NAME = "schoolName";
	public static final String SCHOOL_PIC = "schoolPic";
	public static final String CHILD_ID = "childId";
	public static final String CHILDNAME = "childName";
	/**
	 * Separate keys for two head pictures, "pic_head1" and "pic_head2".
	 */
	public static final String PIC_HEAD_1 = "pic_head1";
	public static final String PIC_HEAD_2 = "pic_head2";
	public static final String DEVICCE = "device";
	public static final String LESSON_TYPE_ID = "lessonTypeId";
	/**
	 * WEIBO_FLAG maps to the generic key "flag", not to a weibo-specific name.
	 */
	public static final String WEIBO_FLAG = "flag";

	public static final String WEIBO_ID = "weiboId";
	public static final String MOVIE_TYPE_ID = "movieTypeId";

	public static final String IFOPEN = "ifopen";

	public static final String WEEK = "week";
	/**
	 * Endpoint URLs start here; each is BASE_URL followed by a fixed path, most ending in .action.
	 */
	public static final String USER_MOBILE = BASE_URL
			+ "/app/set/UserMobile.action";
	public static final String CHECK_USER = BASE_URL
			+ "/app/user/CheckUser.action";

	public static final String NEW_MESSAGE = BASE_URL
			+ "/app/homeland/BothNewMessage.action";

	public static final String UP_ATTENDANCE = BASE_URL
			+ "/app/attendance/UpAttendance.action";

	public static final String CLASS_WEIBO = BASE_URL
			+ "/app/weibo/ClassWeibo.action";

	public static final String ATTENDANCE_LIST = BASE_URL
			+ "/app/attendance/AttendanceList.action";

	public static final String COMMENT_WEIBO = BASE_URL
			+ "/app/weibo/CommentWeibo.action";

	public static final String COMMENT_LIST = BASE_URL
			+ "/app/weibo/CommentList.action";
	/**
	 * This and a few other endpoints end in .servlet rather than .action and have no subdirectory
	 * after /app.
	 */
	public static final String PUBLISH_CLASS_WEIBO = BASE_URL
			+ "/app/PublishClassWeibo.servlet";

	public static final String PRAISE_CLASS_WEIBO = BASE_URL
			+ "/app/weibo/PraiseClassWeibo.action";

	public static final String CLASS_STUDENT = BASE_URL
			+ "/app/attendance/ClassStudent.action";

	public static final String PARENT_LESSON_TYPE = BASE_URL
			+ "/app/plesson/ParentLessonType.action";

	public static final String PARENT_LESSON = BASE_URL
			+ "/app/plesson/ParentLesson.action";

	public static final String PRAISE_USER_LIST = BASE_URL
			+ "/app/weibo/PraiseUserList.action";
	public static final String UPDATE_PASSWORD = BASE_URL
			+ "/app/set/UpdatePassWord.action";

	public static final String NEW_CLASS_WEIBO = BASE_URL
			+ "/app/weibo/NewClassWeibo.action";

	public static final String BOOK_PERSON = BASE_URL
			+ "/app/book/BookPerson.action";

	public static final String CHANGE_USER_HEAD_PIC = BASE_URL
			+ "/app/UploadUserPic.servlet";

	public static final String SUBMIT_ADVISE = BASE_URL
			+ "/app/set/SubmitAdvise.action";

	public final static String MOVIE_TYPE_LIST = BASE_URL
			+ "/app/movie/MovieTypeList.action";

	public final static String MOVIE_LIST = BASE_URL
			+ "/app/movie/MovieList.action";

	public final static String PUBLISH_HOMELAND = BASE_URL
			+ "/app/PublishHomeLand.servlet";

	public final static String HOMELAND_MAINPAGE = BASE_URL
			+ "/app/homeland/MainPage.action";

	/**
	 * Removing a praise uses its own endpoint, separate from PRAISE_CLASS_WEIBO.
	 */
	public final static String DEL_PRAISE_CLASS_WEIBO = BASE_URL
			+ "/app/weibo/DeletePraise.action";

	public final static String BOOK_PERSON_DETAIL = BASE_URL
			+ "/app/book/BookPersonDetail.action";
	/**
	 * ATTENDANCE_MANAGE points to StudentBook.action under homeland, not to the attendance paths.
	 */
	public final static String ATTENDANCE_MANAGE = BASE_URL
			+ "/app/homeland/StudentBook.action";
	public final static String MESSAGE_TYPE = BASE_URL
			+ "/app/homeland/MessageType.action";
	public final static String WeekList = BASE_URL
			+ "/app/homeland/WeekList.action";

	/**
	 * The key string keeps the spelling "coloum".
	 */
	public final static String COLOUM = "coloum";

	public final static String SHARE_CLASS_WEIBO = BASE_URL
			+ "/app/weibo/ShareClassWeibo.action";

	public final static String SHARE_USER_LIST = BASE_URL
			+ "/app/weibo/ShareUserList.action";

	public static final String CHAT = "chat";

	public static final String NAME = "name"; // 帐号名称key

	public static final String MORE_PIC = BASE_URL + "/app/book/MorePic.action";

	public static final String PUBLISH_ALL_MSG = BASE_URL
			+ "/app/Notification.servlet";

	public static final String PIC = "pic";

	public static final String TEACH_PLAN_LIST = BASE_URL
			+ "/app/homeland/TeachPlan.action";

	public static final String SAVE_BAIDU_ID = BASE_URL
			+ "/app/baidu/SaveBaiduUser.action";

	public static final String P_RIGHT = "pRight";

	public static final String MESSAGE_HISTORY = BASE_URL
			+ "/app/homeland/BothHistoryMessage.action";

	/**
	 * This path starts in lowercase, checkVersionUpdate, unlike the other paths.
	 */
	public static final String CHECK_VERSION = BASE_URL
			+ "/app/user/checkVersionUpdate.action";

	public static final String MEAL_LIST = BASE_URL
			+ "/app/homeland/MealList.action";

	public static final String CHECK_NEW_MESSAGE = BASE_URL
			+ "/app/homeland/CheckNewMessage.action";

	/**
	 * Key names for the picture upload and download setting flags.
	 */
	public static final String SETTING_UPLOAD_PIC_FLAG = "setting_upload_pic_flag";

	public static final String SETTING_DOWNLOAD_PIC_FLAG = "setting_download_pic_flag";

	/**
	 * Index values 0 and 1 for two pages.
	 */
	public static final int PAGE_1 = 0;
	public static final int PAGE_2 = 1;

	/**
	 * Directory name placed under the external storage root by
	 * TakenPhotoVideoUtil.getCacheRootPath.
	 */
	public static final String CACHE_PATH = "appCache";
	/**
	 * Activity 中fragment的标识 即哪几个tab
	 */
	public static final int ATTENDANCE_PAGE = 3;// 考勤页面
	/**
	 * Tab ids run from CONTACTS_PAGE at 2 to SETTING_PAGE at 6 and must stay distinct so each tab
	 * can be told apart.
	 */
	public static final int BABY_ONLINE_PAGE = 4;// 宝贝在线
	public static final int PARENTS_PAGE = 5;// 亲子课堂
	public static final int SETTING_PAGE = 6;// 设置
	public static final int CONTACTS_PAGE = 2;// 联系人
	/** 考勤修改了，需要通知首页 **/
	public static final String ATTENDANCE_CHANGED = "attendance_changed";

}
