/*
 * Base of the response parsers: a subclass turns the raw body into an InfoResult, and a small
 * key-value store lets the code that builds the request pass values to it.
 */
package com.garrenex.erobot.framework.logic.parser;

import com.garrenex.erobot.framework.logic.InfoResult;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a response body into an InfoResult. Runs off the main thread; extras carry whatever the
 * logic wants the parser to know (QuestionLogic puts the download url).
 */
public abstract class InputStreamParser {
    /**
     * A plain HashMap, so extras should be put before the request is queued, since they are read
     * from the worker thread.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public abstract InfoResult doParse(InputStream inputStream) throws Exception;

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }
}
