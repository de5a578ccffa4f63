package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * What the server answers to a request it refuses: a message and the errors behind it.
 */
public class BaseBean {

    private String errmsg;
    private List<BaseBean> errs;

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<BaseBean> getErrs() {
        return errs;
    }

    public void setErrs(List<BaseBean> errs) {
        this.errs = errs;
    }
}
