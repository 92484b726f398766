/*
 * Builds and sends the study-statistics requests. Each public method fills a parameter map and
 * wraps it in an InfoResultRequest, together with a server URL constant from Constants, a response
 * parser and a resource id. It then passes the request to BaseLogic.sendRequest with that same id,
 * so the reply can be told apart from the other calls. Every method reads the token from the user
 * info held by AppDroid, so that user info must already be set before any of these calls runs.
 */
package com.garrenex.erobot.logic.more.logic;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.logic.parser.SimpleJsonParser;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.more.parser.ClassSelectParser;
import com.garrenex.erobot.logic.more.parser.DateParser;
import com.garrenex.erobot.logic.more.parser.StudyStatisticsParser;
import com.garrenex.erobot.logic.more.parser.WrongKnowledgeListParser;
import com.garrenex.erobot.util.Constants;

import java.util.HashMap;
import java.util.Map;

public class StudyStatisticsLogic extends BaseLogic {

    /**
     * origin is passed unchanged to BaseLogic, which uses it when it sends each request.
     */
    public StudyStatisticsLogic(Object origin) {
        super(origin);
    }

    /**
     * 获取学习统计信息
     * @param yearAndMonth
     */
    public void getStudyStatistics(String yearAndMonth){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("token", AppDroid.getInstance().getUserInfo().getToken());
        params.put("yearAndMonth", yearAndMonth);
        // StudyStatisticsParser turns a successful reply into one StudyInfo holding both the day
        // list and the week list for the month in yearAndMonth, which is sent exactly as given.
        InfoResultRequest request = new InfoResultRequest(R.id.studystatistics, Constants.GET_STUDY_STATISTICS, params, new StudyStatisticsParser(), this);
        sendRequest(request, R.id.studystatistics);
    }


    /**
     * 获取薄弱知识点
     * @param pageIndex
     * @param pageSize
     */
    public void getWrongKnowledge(int pageIndex,int pageSize){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("token", AppDroid.getInstance().getUserInfo().getToken());
        // pageIndex and pageSize go into the map as boxed Integers rather than strings.
        // WrongKnowledgeListParser turns the reply into a list of KnowledgeAnalysisInfo.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);

        InfoResultRequest request = new InfoResultRequest(R.id.wrongknowledge, Constants.GET_WRONG_KNOW_LEDGE, params, new WrongKnowledgeListParser(), this);
        sendRequest(request, R.id.wrongknowledge);
    }

    /**
     * 获取班级选择数据
     */
    public void getClassSelect(){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("token", AppDroid.getInstance().getUserInfo().getToken());
       // ClassSelectParser turns the reply into a list of ClassSelectInfo, one per tenant entry,
       // each with its nested school list.
       InfoResultRequest request = new InfoResultRequest(R.id.getclassselect, Constants.GET_CLASS_SELECT, params, new ClassSelectParser(), this);
        sendRequest(request, R.id.getclassselect);
    }

    /**
     * 选择班级
     * @param cId
     * @param sId
     */
        public void selectClass(String cId,String sId){
            Map<String,Object> params = new HashMap<String,Object>();
            params.put("token", AppDroid.getInstance().getUserInfo().getToken());
            params.put("cId", cId);
            params.put("sId", sId);
            // cId and sId are sent as given, with no checks. The reply goes through
            // SimpleJsonParser rather than one of the list parsers used by the other methods.
            InfoResultRequest request = new InfoResultRequest(R.id.selectclass, Constants.CLASS_SELECT, params, new SimpleJsonParser(), this);
            sendRequest(request, R.id.selectclass);
        }

    /**
     * 获取月份列表
     */
    public void getMonthList(){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("token", AppDroid.getInstance().getUserInfo().getToken());
        // DateParser turns the reply into a List<String> with one entry per month returned by the
        // server.
        InfoResultRequest request = new InfoResultRequest(R.id.getMonthList, Constants.MONTH_LIST, params, new DateParser(), this);
        sendRequest(request, R.id.getMonthList);
    }

}
