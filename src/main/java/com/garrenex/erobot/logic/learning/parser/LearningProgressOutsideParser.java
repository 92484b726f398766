/*
 * Turns a successful response into a flat list of UnitInfo, stored as the result's extra object.
 */
package com.garrenex.erobot.logic.learning.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.learning.model.UnitInfo;

import java.util.List;

public class LearningProgressOutsideParser extends JsonParser {

  /**
   * Unlike LearningParser, it maps the "LearningProgressListFromOutside" array under "data"
   * straight to units with no period wrapper; a failed result gets no extra object from this
   * method.
   */
  @Override
  protected void parseResponse(InfoResult retInfo,JSONObject data) {
      if(retInfo.isSuccess()) {
          data = data.getJSONObject("data");
          JSONArray progressArray = data.getJSONArray("LearningProgressListFromOutside");
          List<UnitInfo> unitList = JSON.parseArray(progressArray.toJSONString(), UnitInfo.class);
          retInfo.setExtraObj(unitList);
      }
  }
}
