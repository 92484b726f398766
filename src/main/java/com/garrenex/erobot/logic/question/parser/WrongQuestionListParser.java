/*
 * On a successful response, reads data.questionList into a list of WrongQuestion and sets it as
 * the result's extra object; failed results are left as they are.
 */
package com.garrenex.erobot.logic.question.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.question.model.WrongQuestion;

import java.util.List;

/**
 * 错题题目列表解析器
 *
 */
public class WrongQuestionListParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult rs, JSONObject jsonObj) {
        if (rs.isSuccess()) {
            JSONObject dataObj = jsonObj.getJSONObject("data");
            JSONArray arr = dataObj.getJSONArray("questionList");
            // On success the list must be present, because arr is serialized with no null check.
            List<WrongQuestion> list = JSON.parseArray(arr.toJSONString(), WrongQuestion.class);
            rs.setExtraObj(list);
        }
    }
}
