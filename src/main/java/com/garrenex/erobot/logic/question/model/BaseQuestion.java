/*
 * Holds the id, result state and flag shared by the choice, fill, reading and listening models,
 * all of which extend it.
 */
package com.garrenex.erobot.logic.question.model;

/**
 * 基类题目题型
 *
 */
public class BaseQuestion {
    private String qId;
    private ResultType resultType;
    private boolean hasMaster;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

    public boolean isHasMaster() {
        return hasMaster;
    }

    public void setHasMaster(boolean hasMaster) {
        this.hasMaster = hasMaster;
    }

    /**
     * resultType stays null until a setter assigns one of these three states.
     */
    public enum ResultType {
        RIGHT_TYPE,
        WRONG_TYPE,
        EMPTY_TYPE
    }
}
