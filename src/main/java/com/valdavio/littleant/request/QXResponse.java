package com.valdavio.littleant.request;

import com.valdavio.littleant.utils.Pagination;

/**
 * The server's JSON envelope for every call:
 * {"success":true, "msg":"", "result":&lt;T&gt;, "pager":{"pageNo":1,"pageCount":3,"pageSize":20}}
 * success false means failure, msg says why; pager only on paged lists.
 */
public class QXResponse<T> {
    private boolean success;
    private String msg;
    private T result;
    private Pagination pager;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Pagination getPager() {
        return pager;
    }

    public void setPager(Pagination pager) {
        this.pager = pager;
    }
}
