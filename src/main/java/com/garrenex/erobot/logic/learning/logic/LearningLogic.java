/*
 * Sends the learning-module requests: overall and out-of-class progress, a unit's course content,
 * knowledge analyses and videos, lecture videos, and sign-in. Each method builds a fresh parameter
 * map that starts with the user's token. It wraps the map in an InfoResultRequest with an endpoint
 * from Constants, a matching parser and this object, then sends it under the R.id that tags the
 * request. Only course content, knowledge analysis and sign-in add the fromType string resource.
 * The class keeps no fields of its own, so the methods may be called in any order.
 */
package com.garrenex.erobot.logic.learning.logic;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.logic.parser.SimpleJsonParser;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.learning.parser.CourseContentParser;
import com.garrenex.erobot.logic.learning.parser.KnowledgeAnalysisParser;
import com.garrenex.erobot.logic.learning.parser.KnowledgeVideoParser;
import com.garrenex.erobot.logic.learning.parser.LearningParser;
import com.garrenex.erobot.logic.learning.parser.LearningProgressOutsideParser;
import com.garrenex.erobot.logic.learning.parser.LectureVideoParser;
import com.garrenex.erobot.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class LearningLogic extends BaseLogic {
    public LearningLogic(Object caller) {
        super(caller);
    }

    /**
     * 获取学习信息
     * learningProgress
     */
    public void getLearningProgress () {
        Map<String, Object> maps = new HashMap<>();
        // If getUserInfo() returns null, this throws before any request is built.
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        // The R.id given here is repeated in sendRequest below; change both together so they refer
        // to the same request.
        InfoResultRequest req = new InfoResultRequest(
                R.id.learningprogress,
                Constants.GET_LEARNING_PROGRESS,
                maps,
                new LearningParser(),
                this);
        sendRequest(req, R.id.learningprogress);
    }

    /**
     * 获取课程详细内容
     */
    public void getCourseContent(String unitId, String startTime) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        maps.put("unitId", unitId);
        // startTime is sent as the given string with no format check, so the caller must supply
        // the form the server expects.
        maps.put("startTime", startTime);
        maps.put("fromType", AppDroid.getInstance().getString(R.string.fromType));
        InfoResultRequest req = new InfoResultRequest(
                R.id.coursecontent,
                Constants.GET_COURSE_CONTENT,
                maps,
                new CourseContentParser(),
                this);
        sendRequest(req, R.id.coursecontent);
    }

    /**
     * 知识点讲解列表查询
     * GET_KNOWLEDGE_ANALYSIS_LIST
     */
    public void getKnowledgeAnalysis(String unitId) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        maps.put("unitId", unitId);
        maps.put("fromType", AppDroid.getInstance().getString(R.string.fromType));
        InfoResultRequest req = new InfoResultRequest(
                R.id.knowledgeandlysis,
                Constants.GET_KNOWLEDGE_ANALYSIS_LIST,
                maps,
                new KnowledgeAnalysisParser(),
                this);
        sendRequest(req, R.id.knowledgeandlysis);
    }

    /**
     * 知识点视频列表查询
     * GET_KNOWLEDGE_VIDEO_LIST
     */
    public void getKnowledgeVideo(String kId) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        // This query is keyed by kId rather than unitId and sends no fromType.
        maps.put("kId", kId);
        InfoResultRequest req = new InfoResultRequest(
                R.id.knowledgevideo,
                Constants.GET_KNOWLEDGE_VIDEO_LIST,
                maps,
                new KnowledgeVideoParser(),
                this);
        sendRequest(req, R.id.knowledgevideo);
    }

    /**
     * 汇报课视频列表查询
     * GET_LECTURE_VIDEO
     */
    public void getLectureVideo(String unitId) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        maps.put("unitId", unitId);
        InfoResultRequest req = new InfoResultRequest(
                R.id.lecturevideo,
                Constants.GET_LECTURE_VIDEO,
                maps,
                new LectureVideoParser(),
                this);
        sendRequest(req, R.id.lecturevideo);
    }

    /**
     * 学习进度——课外
     * KNOWLEDGE_LEARNING_PROGRESS_OUTSIDE
     */
    public void getLearningProgressListFromOutside() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        // Like getLearningProgress, this sends only the token; the two differ in endpoint, R.id
        // and parser.
        InfoResultRequest req = new InfoResultRequest(
                R.id.learningprogressoustside,
                Constants.KNOWLEDGE_LEARNING_PROGRESS_OUTSIDE,
                maps,
                new LearningProgressOutsideParser(),
                this);
        sendRequest(req, R.id.learningprogressoustside);
    }

    /**
     * 签到
     */
    public void sign (String shortProvince) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("token", AppDroid.getInstance().getUserInfo().getToken());
        maps.put("fromType", AppDroid.getInstance().getString(R.string.fromType));
        // shortProvince is passed through unchanged, and a null value is stored in the map as
        // null.
        maps.put("shortProvince", shortProvince);
        // Sign-in uses the generic SimpleJsonParser rather than a learning-specific parser.
        InfoResultRequest req = new InfoResultRequest(
                R.id.sign,
                Constants.USER_SIGN,
                maps,
                new SimpleJsonParser(),
                this);
        sendRequest(req, R.id.sign);
    }
}
