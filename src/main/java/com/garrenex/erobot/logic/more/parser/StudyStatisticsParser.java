/*
 * Parses the study-statistics reply. On success, it reads both data.DayStatistics and
 * data.WeekStatistics and maps each onto its own model class. It then packs the two lists into one
 * StudyInfo, which becomes the result's extra object; on failure nothing is set.
 */
package com.garrenex.erobot.logic.more.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.more.model.StudyInfo;
import com.garrenex.erobot.logic.more.model.StudyStatisticsInfo;
import com.garrenex.erobot.logic.more.model.WeekInfo;

import java.util.List;

public class StudyStatisticsParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult ir, JSONObject jsonObj) {
        if (ir.isSuccess()){

            // Both arrays come from the same data object. If either key is absent, getJSONArray
            // returns null, and the toJSONString call below fails before any StudyInfo is stored.
            JSONArray dayArray = jsonObj.getJSONObject("data").getJSONArray("DayStatistics");
            JSONArray weekArray = jsonObj.getJSONObject("data").getJSONArray("WeekStatistics");

            String jsonString=dayArray.toJSONString();
            List<StudyStatisticsInfo> dayList= JSON.parseArray(jsonString,StudyStatisticsInfo.class);
            List<WeekInfo> weekList= JSON.parseArray(weekArray.toJSONString(),WeekInfo.class);

            StudyInfo studyInfo=new StudyInfo();
            // The day list goes into statisticsInfos and the week list into weekInfoInfos, so
            // callers read day rows with getStatisticsInfos.
            studyInfo.setStatisticsInfos(dayList);
            studyInfo.setWeekInfoInfos( weekList);

            ir.setExtraObj(studyInfo);

        }

    }
}
