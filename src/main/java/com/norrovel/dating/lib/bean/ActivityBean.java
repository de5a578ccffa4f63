package com.norrovel.dating.lib.bean;

import java.util.List;

/**
 * A page of moments; page_record_count is how many the page holds.
 */
public class ActivityBean {

    private int page_record_count;
    private List<ActivityItemBean> res;

    public int getPage_record_count() {
        return page_record_count;
    }

    public void setPage_record_count(int page_record_count) {
        this.page_record_count = page_record_count;
    }

    public List<ActivityItemBean> getRes() {
        return res;
    }

    public void setRes(List<ActivityItemBean> res) {
        this.res = res;
    }

}
