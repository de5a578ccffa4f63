package com.norrovel.dating.moments.utils;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.MomentsFilterBean;

/**
 * What a member may not seek by: only gold members filter moments by age.
 */
public class MomentsCantSeekUtils {

    public static void setSeekFilter(MomentsFilterBean filter) {
        if (filter == null || (App.getUser_2() != null && App.getUser_2().isGolden())) return;
        filter.setAge_min(0);
        filter.setAge_max(0);
    }
}
