/*
 * Turns a successful JSON response into a list of KnowledgeAnalysisInfo read from
 * data.WrongKnowledgeList and sets that list as the result's extra object.
 */
package com.garrenex.erobot.logic.question.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;

import java.util.List;

/**
 * 错题易错知识点解析器
 *
 */
public class FalliblePointsParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult rs, JSONObject jsonObj) {
        // Only successful results are parsed, and they must carry data.WrongKnowledgeList, because
        // the array is serialized back to text with no null check.
        if (rs.isSuccess()) {
            JSONObject dataObj = jsonObj.getJSONObject("data");
            JSONArray arr = dataObj.getJSONArray("WrongKnowledgeList");
            List<KnowledgeAnalysisInfo> list = JSON.parseArray(arr.toJSONString(), KnowledgeAnalysisInfo.class);
            rs.setExtraObj(list);
        }
    }
}
