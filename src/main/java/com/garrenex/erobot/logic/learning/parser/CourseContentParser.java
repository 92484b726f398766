/*
 * Turns a successful course-content response into a CourseContentInfo attached to the result as
 * its extra object.
 */
package com.garrenex.erobot.logic.learning.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.learning.model.CourseContentInfo;

public class CourseContentParser extends JsonParser {

    /**
     * Only on success: it takes "data", then its "CourseContent" object, and round-trips that
     * through a JSON string so fastjson binds it to the bean; on failure the result is left
     * untouched.
     */
    @Override
    protected void parseResponse(InfoResult retInfo,JSONObject data) {
        if(retInfo.isSuccess()) {
            data = data.getJSONObject("data");
            JSONObject courseContentObj = data.getJSONObject("CourseContent");
            CourseContentInfo courseContent = JSON.parseObject(courseContentObj.toJSONString(), CourseContentInfo.class);
            retInfo.setExtraObj(courseContent);
        }
    }
}
