/*
 * Collects the full body into memory in 4096-byte chunks before decoding, because the JSON reader
 * needs the complete text. The subclass hook parseResponse then attaches its payload to the same
 * InfoResult that is returned.
 */
package com.garrenex.erobot.framework.logic.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the envelope {"code":0,"desc":"…","data":…}: success is code 0, errorCode the code and
 * desc the server's message, all set before parseResponse sees the whole object. Anything that
 * throws becomes a failed result.
 */
public abstract class JsonParser extends InputStreamParser {

    protected abstract void parseResponse(InfoResult infoResult, JSONObject json);

    @Override
    public InfoResult doParse(InputStream inputStream) {
        InfoResult result = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            JSONObject json = JSON.parseObject(out.toString("UTF-8"));
            // code is read as an Integer, so a missing code gives success false and errorCode
            // "null" instead of throwing; code 3 gives success false and errorCode "3".
            Integer code = json.getInteger("code");
            result = new InfoResult.Builder()
                    .success(code != null && code == 0)
                    .errorCode(String.valueOf(code))
                    .desc(json.getString("desc"))
                    .build();
            // parseResponse runs for failed replies too, and may change desc or set extraObj on
            // result.
            parseResponse(result, json);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // A reply the server already failed keeps its own desc.
            if (result != null && !result.isSuccess()) {
                return result;
            }
            return new InfoResult.Builder().success(false).desc("数据解析失败").build();
        }
    }
}
