/*
 * Central configuration of endpoint URLs for the two web services the app calls, plus cache
 * directory names. The two host roots come from the system properties erobot.ip_port and
 * erobot.civa_ip_port, falling back to built-in defaults. Every endpoint is built by appending a
 * method name to its service URL when the class loads.
 */
package com.garrenex.erobot.util;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	public final static String CACHE_DIR_DOWNLOAD = "download";
	public final static String TEMP_DIR = "temp";
	/**
	 * Static fields initialise in textual order, so IP_PORT must stay above BASE_URL and every URL
	 * derived from it.
	 */
	public static String IP_PORT = System.getProperty("erobot.ip_port", "https://api.learning.example");
	/**
	 * BASE_URL is computed once at class load, so assigning IP_PORT later does not change BASE_URL
	 * or any endpoint built on it.
	 */
	public static String BASE_URL = IP_PORT + "/LearnExam.asmx";
	/**
	 * Each endpoint is the service URL plus a method path; with the property unset, USER_LOGIN
	 * becomes the default host, then /LearnExam.asmx, then /UserLogin.
	 */
	public static String GET_LEARNING_PROGRESS = BASE_URL + "/LearningProgressList";
	public static String GET_COURSE_CONTENT = BASE_URL + "/CourseContent";
	public static String GET_KNOWLEDGE_ANALYSIS_LIST = BASE_URL + "/KpParseWithVideoInfo";
	public static String GET_KNOWLEDGE_VIDEO_LIST = BASE_URL + "/KnowledgeVideoList";
	public static String GET_STUDY_STATISTICS = BASE_URL + "/StudyStatistics";
	public static String GET_WRONG_KNOW_LEDGE = BASE_URL + "/WrongKnowledgeList";
	public static String USER_LOGIN = BASE_URL + "/UserLogin";
	public static String SEND_MESSAGE = BASE_URL + "/SendMessageFunction";
	public static String RESET_PASSWORD = BASE_URL + "/FindBackPassWord";
	public static String QUESTION_LIST = BASE_URL + "/QuestionList";
	public static String KNOWLEDGE_WRONG_QUESTION_LIST=BASE_URL+"/KnowledgeWrongQuestionList";
	public static String EXPAND_QUESTION_LIST=BASE_URL+"/ExpandQuestionList";
	public static String KNOWLEDGE_QUESTION_LIST=BASE_URL+"/KnowledgeQuestionList";
	public static String  MONTH_WRONG_QUESTION_LIST=BASE_URL+"/MonthWrongQuestionList";
	public static String  WRONG_LIBRARY=BASE_URL+"/WrongLibrary";
	public static String  MONTH_WRONG_LIBRARY=BASE_URL+"/MonthWrongLibrary";
	public static String GET_LECTURE_VIDEO = BASE_URL + "/UnitVideoList";
	public static String MASTER_WRONG = BASE_URL + "/MasterWrong";
	public static String SUBMIT_ANSWER = BASE_URL + "/SubmitAnswer";
	public static String REGISTER = BASE_URL + "/UserRegist";
	public static String PCD = BASE_URL + "/PCD";
	public static String GET_BOOKANDUNIT = BASE_URL + "/BookAndUnit";
	public static String KNOWLEDGE_SUBMIT_ANSWER = BASE_URL + "/KSubmitAnswer";
	public static  String GET_CLASS_SELECT=BASE_URL+"/ClassList";
	public static  String  CLASS_SELECT=BASE_URL+"/SelectClass";
    public static String MONTH_LIST=BASE_URL+"/MonthList";
	public static String USER_SIGN=BASE_URL+"/UserSign";
	public static String VERSIONINFO=BASE_URL+"/VersionInfo";
	public static String KNOWLEDGE_LEARNING_PROGRESS_OUTSIDE=BASE_URL+"/LearningProgressListFromOutside";
	public static String KNOWLEDGESYSLIST=BASE_URL+"/KnowledgeSysList";
	public static String GET_SELECT_KNOW_LEDGESYS=BASE_URL+"/SelectKnowledgeSys";


	/**
	 * A static HashMap shared across the whole process, with no synchronisation on it.
	 */
	public static Map<String,String> strings=new HashMap<>();


	public static String Civa_IP_PORT = System.getProperty("erobot.civa_ip_port", "https://manage.learning.example");
	/**
	 * These Civa URLs are final and derived at load time, so only the erobot.civa_ip_port property
	 * can move them to another host.
	 */
	final public static String Civa_URL = Civa_IP_PORT + "/ManageCiva.asmx";
	final public static String ADOPT_CIVA = Civa_URL + "/AdoptCiva";
	final public static String Civa_State = Civa_URL + "/CivaState";
	final public static String Civa_Live = Civa_URL + "/CivaLive";

	/**
	 * This URL is built on IP_PORT, the main service host, not on Civa_IP_PORT.
	 */
	public static String Civa_share_url = IP_PORT + "/webpage/share/";
}
