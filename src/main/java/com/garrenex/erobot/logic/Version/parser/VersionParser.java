/*
 * Turns the "data" object of a server JSON reply into a VersionInfo and stores it as the result's
 * extra object.
 */
package com.garrenex.erobot.logic.Version.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.Version.model.VersionInfo;

public class VersionParser extends JsonParser {

    @Override
    protected void parseResponse(InfoResult infoResult, JSONObject json) {
        // If the reply has no "data" key, dataObject is null and the next line throws a
        // NullPointerException.
        JSONObject dataObject = json.getJSONObject("data");
        String jsonStr = dataObject.toJSONString();
        VersionInfo versionInfo = JSON.parseObject(jsonStr, VersionInfo.class);
        infoResult.setExtraObj(versionInfo);
    }
}
