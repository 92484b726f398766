/*
 * Copies the "data" field of a successful JSON response, turned into a string, onto the result's
 * extra object; a failed result is left unchanged.
 */
package com.garrenex.erobot.logic.myprofile.parser;

import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;

public class SendMessParser extends JsonParser {

	@Override
	protected void parseResponse(InfoResult infoResult, JSONObject jObject) {
		if(infoResult.isSuccess()){
			String data = jObject.get("data").toString();
			infoResult.setExtraObj(data);
		}
	}

}
