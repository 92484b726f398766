/*
 * On a successful response, reads data.DateList into a list of MonthWrongInfo, each with its
 * nested wrong questions, and sets the list as the result's extra object.
 */
package com.garrenex.erobot.logic.question.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.question.model.MonthWrongInfo;

import java.util.List;

/**
 * 错题按时间月份整理解析器
 *
 */
public class MonthWrongInfoParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult rs, JSONObject jsonObj) {
        if (rs.isSuccess()) {
            JSONObject dataObj = jsonObj.getJSONObject("data");
            JSONArray arr = dataObj.getJSONArray("DateList");
            // Re-serializes the array so fastjson can bind it to the typed class in one call.
            List<MonthWrongInfo> list = JSON.parseArray(arr.toJSONString(), MonthWrongInfo.class);
            rs.setExtraObj(list);
        }
    }
}
