/*
 * Parses the class-choice reply. When the result succeeded, it converts data.ClassList into a list
 * of ClassSelectInfo and stores that list as the result's extra object.
 */
package com.garrenex.erobot.logic.more.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.more.model.ClassSelectInfo;

import java.util.List;

public class ClassSelectParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult ir, JSONObject jsonObj) {

        // On a failed result nothing is set, so the extra object keeps whatever value it had
        // before.
        if (ir.isSuccess()){

            /**
             {"data":{"ClassList":
             [{"TenantName":"...",
             "TenantId":"...",
             "SchoolList":[{"SchoolName":"...","SchoolId":"..."}]}]}}
             */
            JSONArray jsonArray = jsonObj.getJSONObject("data").getJSONArray("ClassList");
            // The array is serialized back to a string and parsed again with JSON.parseArray. This
            // lets fastjson map each element, including its nested SchoolList, onto
            // ClassSelectInfo fields.
            String jsonString=jsonArray.toJSONString();
            List<ClassSelectInfo> classList= JSON.parseArray(jsonString,ClassSelectInfo.class);

            ir.setExtraObj(classList);

        }

    }
}
