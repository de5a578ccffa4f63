/*
 * Shows an action sheet of report reasons, and when one is picked, posts its reason code with the
 * member id and activity id to the report endpoint through RestClient's shared client. Success
 * reaches the OnReportListener, a server refusal shows its message as a toast, and a failed
 * connection shows a network toast.
 */
package com.norrovel.dating.lib.report;

import android.app.Activity;

import com.norrovel.dating.lib.R;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports a member, or one of its moments, for a reason picked from a sheet.
 */
public class ReportUtil {

    interface Api {
        @FormUrlEncoded
        @POST("report")
        Call<BaseBean> report(@Field("usr_id") String usrId, @Field("reason") String reason, @Field("activity_id") String activityId);
    }

    /**
     * Each option is "code_label": the sheet shows the label, the server gets the code. An option
     * without "_" is both.
     */
    public static void openReport(final Activity activity, final String[] options, final String usrId,
                                  final String activityId, final OnReportListener listener) {
        String[] labels = new String[options.length];
        // Only the first '_' splits, so "3_Fake_profile" shows "Fake_profile"; with no '_',
        // indexOf gives -1 and the substring from 0 is the whole option.
        for (int i = 0; i < options.length; i++) labels[i] = options[i].substring(options[i].indexOf('_') + 1);
        new ActionSheetDialog(activity).setCancelableOnTouchMenuOutside(true)
                .setCancelButtonTitle(activity.getString(R.string.label_cancel))
                .addItems(labels)
                .setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // labels keeps the order of options, so the clicked position indexes the
                        // matching option.
                        String option = options[position];
                        // The code is the text before the first '_', e.g. "3" from
                        // "3_Fake_profile".
                        String reason = option.contains("_") ? option.substring(0, option.indexOf('_')) : option;
                        // create reuses RestClient's shared client, so its token header and
                        // callback executor apply; a new Api proxy is made on each click.
                        RestClient.create(Api.class).report(usrId, reason, activityId).enqueue(new CustomCallBack<BaseBean>() {
                            @Override
                            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                                if (listener != null) listener.onReportSuccess();
                            }

                            @Override
                            public void onError(BaseBean errorBean) {
                                ToastUtils.textToast(errorBean.getErrmsg());
                            }

                            @Override
                            public void onFailure(Call<BaseBean> call, Throwable t) {
                                ToastUtils.textToast(R.string.network_unavailable);
                            }
                        });
                    }
                }).showMenu();
    }
}
