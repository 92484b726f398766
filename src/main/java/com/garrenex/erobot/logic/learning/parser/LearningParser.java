/*
 * Turns a successful progress response into a list of LearningProgressInfo, stored as the result's
 * extra object.
 */
package com.garrenex.erobot.logic.learning.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.learning.model.LearningProgressInfo;

import java.util.List;

/**
 * 获取课程进度消息解析器
 */
public class LearningParser extends JsonParser {
    /**
     * On success it takes the "LearningProgressList" array under "data" and re-serializes it so
     * fastjson builds one bean per element; both keys must be present, since each step
     * dereferences the previous one.
     */
    @Override
    protected void parseResponse(InfoResult retInfo, JSONObject data) {
        if (retInfo.isSuccess()) {
            data = data.getJSONObject("data");
            JSONArray progressArray = data.getJSONArray("LearningProgressList");
            List<LearningProgressInfo> progressList = JSON.parseArray(progressArray.toJSONString(), LearningProgressInfo.class);
            retInfo.setExtraObj(progressList);
        }
    }
}
