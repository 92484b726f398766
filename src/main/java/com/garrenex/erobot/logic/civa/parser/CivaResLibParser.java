/*
 * Converts the "data" object of a server reply into a CivaResLib by serializing it back to a
 * string and binding it with fastjson, then stores the result as the extra object.
 */
package com.garrenex.erobot.logic.civa.parser;

import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.civa.model.CivaResLib;

public class CivaResLibParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult infoResult, JSONObject json) {
        JSONObject dataObject = json.getJSONObject("data");
        CivaResLib info=JSONObject.parseObject(dataObject.toJSONString(),CivaResLib.class);
        infoResult.setExtraObj(info);
    }
}
