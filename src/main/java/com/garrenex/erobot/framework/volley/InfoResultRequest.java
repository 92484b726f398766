/*
 * Volley request that turns a response into an InfoResult and hands it to a BaseLogic. Volley
 * calls getMethod, getBody and parseNetworkResponse while sending and parsing, then
 * deliverResponse or deliverError on the main thread. Both of those end in logic.deliver with
 * requestId, so the caller sees a reply under that id whether the request succeeded or failed.
 */
package com.garrenex.erobot.framework.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.InputStreamParser;
import com.garrenex.erobot.framework.logic.parser.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A UTF-8 form POST of getParams(), or with needStream a GET of the url as given. The body is
 * parsed on Volley's worker thread and the InfoResult (a failed one for any error) goes to the
 * logic under requestId. Extends the raw Request so getParams() can return Map<String, Object>.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class InfoResultRequest extends Request {
    private final int requestId;
    private final InputStreamParser parser;
    private final BaseLogic logic;
    // Null for requests made with the four-argument constructor, which then send an empty body.
    private Map<String, Object> params;
    private boolean needStream;

    public InfoResultRequest(int requestId, String url, Map<String, Object> params, JsonParser parser, BaseLogic logic) {
        this(requestId, url, parser, logic);
        this.params = params;
    }

    public InfoResultRequest(int requestId, String url, InputStreamParser parser, BaseLogic logic) {
        // The method passed here is fixed, so getMethod is overridden to switch to GET for stream
        // requests. The null error listener is never used because deliverError is overridden.
        super(Method.POST, url, null);
        this.requestId = requestId;
        this.parser = parser;
        this.logic = logic;
        // Tagged with the logic so its unregister can cancel it.
        setTag(logic);
        setShouldCache(false);
        // No retry, so an answer sheet is never submitted twice.
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
    }

    public void setNeedStream(boolean needStream) {
        this.needStream = needStream;
    }

    @Override
    public int getMethod() {
        return needStream ? Method.GET : Method.POST;
    }

    @Override
    protected Map<String, Object> getParams() throws AuthFailureError {
        return params;
    }

    /**
     * Read when the request is sent. A null value keeps its key with an empty value.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        Map<String, Object> map = getParams();
        StringBuilder body = new StringBuilder();
        try {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Object value = entry.getValue();
                    // Trace: {name=a b, age=null} gives "name=a+b&age=" in the map's iteration
                    // order; URLEncoder writes a space as +.
                    body.append(body.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
                }
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Response<InfoResult> parseNetworkResponse(NetworkResponse response) {
        InfoResult result = null;
        try {
            // Runs on Volley's worker thread; a JsonParser never throws here, but other parsers
            // may.
            result = parser.doParse(new ByteArrayInputStream(response.data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The null cache entry keeps the reply out of Volley's cache.
        return Response.success(result != null ? result : failure("数据解析失败"), null);
    }

    @Override
    protected void deliverResponse(Object response) {
        logic.deliver(requestId, (InfoResult) response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // networkResponse is set when the server answered with an error status, and null when no
        // answer came, such as on a timeout or with no connection.
        logic.deliver(requestId, failure(error.networkResponse != null ? "服务器异常" : "网络连接失败"));
    }

    /**
     * A stream request's failure carries its url as desc, as FileDownloadParser does.
     */
    private InfoResult failure(String desc) {
        // Trace: a stream request to u that fails gets desc u, while a POST that fails keeps the
        // given desc.
        return new InfoResult.Builder().success(false).desc(needStream ? getUrl() : desc).build();
    }
}
