/*
 * Turns a successful response's unit videos into a list of KnowledgeAnalysisInfo, stored as the
 * result's extra object.
 */
package com.garrenex.erobot.logic.learning.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;

import java.util.List;

public class LectureVideoParser extends JsonParser {
    /**
     * On success it reads the "UnitVideoList" array under "data" and lets fastjson bind each
     * element to KnowledgeAnalysisInfo, so a unit video shares that bean's fields and lists.
     */
    @Override
    protected void parseResponse(InfoResult retInfo,JSONObject data) {
        if(retInfo.isSuccess()) {
            data = data.getJSONObject("data");
            JSONArray videoArray = data.getJSONArray("UnitVideoList");
            List<KnowledgeAnalysisInfo> videoList = JSON.parseArray(videoArray.toJSONString(), KnowledgeAnalysisInfo.class);
            retInfo.setExtraObj(videoList);
        }
    }
}
