/*
 * Result of a device action: an integer status plus an optional value. It is usually built through
 * the success, fail and failWithValue factories, and callers read it with isSuccess or isFail.
 */
package com.norretia.device;

@SuppressWarnings("unused")
public class Response {

    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_FAIL = -1;

    /**
     * A freshly constructed Response has status 0, so it counts as success until its status is set
     * otherwise.
     */
    private int status;
    private Object value;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isSuccess() {
        return status == RESPONSE_SUCCESS;
    }

    /**
     * Any status other than 0 or -1 makes both isSuccess and isFail return false.
     */
    public boolean isFail() {
        return RESPONSE_FAIL == status;
    }

    public static Response success() {
        Response r = new Response();
        r.setStatus(RESPONSE_SUCCESS);
        return r;
    }

    public static Response fail() {
        return failWithValue(null);
    }

    public static Response failWithValue(Object value) {
        Response r = new Response();
        r.setStatus(RESPONSE_FAIL);
        r.setValue(value);
        return r;
    }

}
