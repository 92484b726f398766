/*
 * Reads the "data" object of a successful response into a UserInfo, stores it as the app-wide user
 * on AppDroid, and also attaches it to the result for the caller.
 */
package com.garrenex.erobot.logic.myprofile.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;

public class UserParser extends JsonParser {

	@Override
	protected void parseResponse(InfoResult infoResult, JSONObject jObject) {
		if(infoResult.isSuccess()){
			JSONObject data = jObject.getJSONObject("data");
			// The object goes back to JSON text so fastjson can bind its fields onto the UserInfo
			// bean.
			UserInfo userInfo = JSON.parseObject(data.toJSONString(), UserInfo.class);
			// The token that QuestionLogic sends with its requests is read back from this stored
			// user.
			AppDroid.getInstance().setUserInfo(userInfo);
			infoResult.setExtraObj(userInfo);
		}
	}

}
