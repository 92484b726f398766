/*
 * Leaves parseResponse empty, so the result carries only success, code and desc, and extraObj
 * stays null.
 */
package com.garrenex.erobot.framework.logic.parser;

import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;

/**
 * For replies where only the envelope matters.
 */
public class SimpleJsonParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult infoResult, JSONObject json) {
    }
}
