/*
 * Mutable holder that pairs an integer action or callback code with an untyped payload. The
 * receiver casts the payload according to the code.
 */
package com.norretia.device;

public class Parameter {

    private int actionCode;
    /**
     * Null when the code needs no data. The receiver picks the expected type from the action code.
     */
    private Object paramObject;

    /**
     * Defaults to code 0 with a null payload.
     */
    public Parameter() {
        this(0);
    }

    public Parameter(int actionCode) {
        this(actionCode, null);
    }

    public Parameter(int actionCode, Object paramObject) {
        this.actionCode = actionCode;
        this.paramObject = paramObject;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public Object getParamObject() {
        return paramObject;
    }

    public void setParamObject(Object paramObject) {
        this.paramObject = paramObject;
    }

}
