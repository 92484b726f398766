/*
 * Plain result holder filled by the parsers and read by the screens. success and errorCode are set
 * only through the Builder, while desc and extraObj can still be changed after building.
 */
package com.garrenex.erobot.framework.logic;

/**
 * Outcome of a request or task: success flag, readable desc, the server's code as a string and
 * whatever the parser attached.
 */
public class InfoResult {
    private boolean success;
    private String desc;
    private String errorCode;
    private Object extraObj;

    public boolean isSuccess() {
        return success;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Object getExtraObj() {
        return extraObj;
    }

    public void setExtraObj(Object extraObj) {
        this.extraObj = extraObj;
    }

    public static class Builder {
        /**
         * Each Builder wraps one InfoResult and build() hands out that same object, so calling a
         * setter after build() changes the result already returned.
         */
        private final InfoResult result = new InfoResult();

        public Builder success(boolean success) {
            result.success = success;
            return this;
        }

        public Builder desc(String desc) {
            result.desc = desc;
            return this;
        }

        public Builder errorCode(String errorCode) {
            result.errorCode = errorCode;
            return this;
        }

        public InfoResult build() {
            return result;
        }
    }
}
