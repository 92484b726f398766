/*
 * Parses the month-list reply. Only for a successful result, it reads data.MonthList as a list of
 * strings and stores that list as the result's extra object.
 */
package com.garrenex.erobot.logic.more.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;

import java.util.List;

public class DateParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult ir, JSONObject jsonObj) {
        if (ir.isSuccess()){

            JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("MonthList");
            String jsonString=jsonArray.toJSONString();
            // Parsing with String.class gives a List<String> with one string per element of the
            // MonthList array.
            List<String> monthList= JSON.parseArray(jsonString,String.class);

            ir.setExtraObj(monthList);

        }

    }
}
