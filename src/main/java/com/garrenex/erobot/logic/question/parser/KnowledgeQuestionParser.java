/*
 * On a successful response, binds the whole data object to an AnswerResult with fastjson and sets
 * it as the result's extra object; failed results pass through unchanged.
 */
package com.garrenex.erobot.logic.question.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.question.model.AnswerResult;

public class KnowledgeQuestionParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult rs, JSONObject jsonObj) {
        if (rs.isSuccess()) {
            JSONObject dataObj = jsonObj.getJSONObject("data");
            AnswerResult item = JSON.parseObject(dataObj.toJSONString(), AnswerResult.class);
            rs.setExtraObj(item);
        }
    }
}
