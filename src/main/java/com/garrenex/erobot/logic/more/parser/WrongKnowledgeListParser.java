/*
 * Parses the weak-knowledge-point reply. On success, it turns data.WrongKnowledgeList into
 * KnowledgeAnalysisInfo objects, a model from the learning package, and stores the list as the
 * result's extra object.
 */
package com.garrenex.erobot.logic.more.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.learning.model.KnowledgeAnalysisInfo;

import java.util.List;

public class WrongKnowledgeListParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult ir, JSONObject jsonObj) {
        if (ir.isSuccess()){

            JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("WrongKnowledgeList");
            String jsonString=jsonArray.toJSONString();
            // The array is turned into a string and parsed again, so that each element maps by
            // field name onto KnowledgeAnalysisInfo.
            List<KnowledgeAnalysisInfo> knowledgeList= JSON.parseArray(jsonString,KnowledgeAnalysisInfo.class);

            ir.setExtraObj(knowledgeList);

        }

    }
}
