/*
 * Shows the user's moments notifications in a pull-to-refresh list and keeps that list in step
 * with deletions made here or elsewhere in the app. initTopBar registers the activity on the
 * EventBus, and onDestroy unregisters it and cancels pending requests. initUI wires the adapter
 * and starts the first load through the list's refresh listener. refresh() replaces the list
 * contents from the server, and a long press removes one entry both locally and on the server. The
 * EventBus subscribers prune entries when notifications or moments are deleted, and close the
 * screen on menu or navigation events.
 */
package com.norrovel.dating.moments.activity;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationBean;
import com.norrovel.dating.lib.bean.ActivityBlogNotificationListBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.BlogMenu;
import com.norrovel.dating.lib.event.BlogNotificationToMyBlogEvent;
import com.norrovel.dating.lib.event.MomentsNotificationDeleteEvent;
import com.norrovel.dating.lib.event.NoticeEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.ActivityNotificationAdapter2;
import com.norrovel.dating.moments.event.MomentsDeleteEvent;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

@BindLayoutById(layoutId = "activity_notification")
public class NotificationActivity extends ToolbarActivity {

    /**
     * The list view. Its refresh listener drives refresh(), and its load-more listener only resets
     * the footer.
     */
    @BindViewById(id = "rvNotificationList")
    private XRecyclerView rvNotificationList;

    private LinearLayoutManager mLayoutManager;
    private ActivityNotificationAdapter2 mActivityNotificationAdapter;

    private volatile List<ActivityBlogNotificationBean> notificationList = new ArrayList<>();

    /**
     * Paging counters. refresh() resets from to 0 and loadmore() advances it in steps of offset,
     * so with offset 30 the second page starts at 30.
     */
    private int from = 0;
    private int offset = 30;

    /**
     * Kept so onDestroy can cancel requests that are still in flight. Each holds only the latest
     * call of its kind.
     */
    private Call refreshCall, loadMoreCall, removeCall;
    /**
     * A comma-separated list of user ids from the last refresh, with a trailing comma. For
     * example, unseen users 5 and 9 give "5,9,".
     */
    private String unsee_user_ids = "";

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        mToolbar.setTitle("");
        // Tints the toolbar's first child while it is pressed and restores the colour on release
        // or cancel. Returning false lets the touch still reach the normal click handling.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null)
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(mContext, R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                return false;
            }
        });
        setCenterTitle(R.string.Activity_notification_title);

        // Registration is needed for the @Subscribe methods below to get events. onDestroy undoes
        // it.
        EventUtils.registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Each call is null-checked because it is only assigned once the matching request method
        // has run.
        if (null != refreshCall) {
            refreshCall.cancel();
        }
        if (null != loadMoreCall) {
            loadMoreCall.cancel();
        }
        if (null != removeCall) {
            removeCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initUI() {
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvNotificationList.setLayoutManager(mLayoutManager);
        //arrow color
        rvNotificationList.setArrowImageView(R.drawable.iconfont_downgrey);

        mActivityNotificationAdapter = new ActivityNotificationAdapter2(mContext, notificationList);
        mActivityNotificationAdapter.setOnRecyclerViewListener(new ActivityNotificationAdapter2.OnRecyclerViewListener() {
            @Override
            public boolean onItemLongClick(final int position) {
                final CustomAlertDialog confirmDialog = new CustomAlertDialog(NotificationActivity.this);
                confirmDialog.builder().setMsg(R.string.activity_notification_delete).setNegativeButton(ViewUtils.getString(R.string.No), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).setPositiveButton(ViewUtils.getString(R.string.Yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteItem(position);
                    }
                }).show();

                return true;
            }
        });
        rvNotificationList.setAdapter(mActivityNotificationAdapter);
        rvNotificationList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                // Completes the load-more state at once without a request, so the footer does not
                // stay in its loading state.
                rvNotificationList.loadMoreComplete();
            }
        });
        //开始进来后请求
        mProgressCombineView.showLoading();
        // Triggers the refresh listener set above, so the first fetch runs through refresh().
        rvNotificationList.refresh();
    }

    /**
     * Removes the entry from the screen before the server answers. If the request fails, only a
     * toast is shown and the entry is not put back. Once the last entry is removed, the empty view
     * replaces the list.
     */
    private void deleteItem(int position) {
        ActivityBlogNotificationBean bean = notificationList.get(position);
        notificationList.remove(position);
        mActivityNotificationAdapter.notifyDataSetChanged();
        if (notificationList.size() == 0)
            mProgressCombineView.showCustom();

        // removeCall is shared with deleteNotification, so onDestroy cancels only the most recently
        // started delete.
        removeCall = RestClient.removeNotification(bean.getNotification_id());
        removeCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean response) {

            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!TextUtils.isEmpty(errorBean.getErrmsg()))
                    ToastUtils.textToast(errorBean.getErrmsg());
            }
        });

    }


    private void refresh() {
        // A full reload starts from the first page again, so load-more is re-enabled and the
        // offset is reset.
        rvNotificationList.setLoadingMoreEnabled(true);
        from = 0;
        refreshCall = RestClient.getNotifications();
        refreshCall.enqueue(new CustomCallBack<ActivityBlogNotificationListBean>() {
            @Override
            public void onSuccess(Call<ActivityBlogNotificationListBean> call, ActivityBlogNotificationListBean response) {
                // Opening this list counts as having seen the new notifications. The cached
                // counter is zeroed and NoticeEvent is posted so that subscribers can update.
                App.getInstance().cache_noticeBean.setMoment_new_notification_count(0);
                StringBuffer idsSb = new StringBuffer();
                for (int i = 0; i < response.getUnsee_list().size(); i++) {
                    ActivityBlogNotificationBean bean = response.getUnsee_list().get(i);
                    idsSb.append(bean.getUsr_id()).append(",");
                }
                unsee_user_ids = idsSb.toString();
                EventUtils.post(new NoticeEvent());
                // An empty result switches to the empty view. Otherwise the list is cleared and
                // refilled in place so the adapter's list reference stays valid.
                if (response.getRes().size() == 0) {
                    mProgressCombineView.showCustom();
                } else {
                    mProgressCombineView.showContent();
                    notificationList.clear();
                    notificationList.addAll(response.getRes());
                    mActivityNotificationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
                // A server-side error shows the message, if there is one, and then the same retry
                // view as a transport failure. Retry shows loading and calls refresh() again.
                if (!TextUtils.isEmpty(errorBean.getErrmsg()))
                    ToastUtils.textToast(errorBean.getErrmsg());
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(Call<ActivityBlogNotificationListBean> call, Throwable t) {
                super.onFailure(call, t);
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showLoading();
                        refresh();
                    }
                });
            }

            @Override
            public void onFinish(Call<ActivityBlogNotificationListBean> call) {
                super.onFinish(call);
                // Stops the pull-to-refresh indicator whether the request succeeded or not.
                rvNotificationList.refreshComplete();
            }

        });

    }

    private void loadmore() {
        // Advances the page start before the request. On error or failure, from is moved back by
        // offset, so a later attempt uses the same start again.
        from = from + offset;
        loadMoreCall = RestClient.getNotifications();
        loadMoreCall.enqueue(new CustomCallBack<ActivityBlogNotificationListBean>() {
            @Override
            public void onSuccess(Call<ActivityBlogNotificationListBean> call, ActivityBlogNotificationListBean response) {
                mProgressCombineView.showContent();
                notificationList.addAll(response.getRes());
                mActivityNotificationAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!TextUtils.isEmpty(errorBean.getErrmsg()))
                    ToastUtils.textToast(errorBean.getErrmsg());
                from = from - offset;
            }

            @Override
            public void onFailure(Call<ActivityBlogNotificationListBean> call, Throwable t) {
                super.onFailure(call, t);
                from = from - offset;
            }

            @Override
            public void onFinish(Call<ActivityBlogNotificationListBean> call) {
                super.onFinish(call);
                rvNotificationList.loadMoreComplete();
            }
        });
    }


    @Subscribe
    public void deleteNotification(MomentsNotificationDeleteEvent momentsNotificationDeleteEvent) {
        if (null == momentsNotificationDeleteEvent) {
            return;
        }
        ActivityBlogNotificationBean activityBlogNotificationBean;
        if (momentsNotificationDeleteEvent.type.equals("0")) {
            // Starting from a new bean keeps the variable non-null when the request is built, even
            // if no entry matches.
            activityBlogNotificationBean = new ActivityBlogNotificationBean();
            for (ActivityBlogNotificationBean entry : notificationList) {
                if (!TextUtils.isEmpty(momentsNotificationDeleteEvent.activityId) && momentsNotificationDeleteEvent.activityId.equals(entry.getNotification_id())) {
                    activityBlogNotificationBean = entry;
                    break;
                }
            }
        } else {
            activityBlogNotificationBean = new ActivityBlogNotificationBean();
            for (ActivityBlogNotificationBean entry : notificationList) {
                if (!TextUtils.isEmpty(momentsNotificationDeleteEvent.activityId) && momentsNotificationDeleteEvent.activityId.equals(entry.getActivity_data().getActivity_comment_id())) {
                    activityBlogNotificationBean = entry;
                }
            }
        }
        removeCall = RestClient.removeNotification(activityBlogNotificationBean.getNotification_id());
        removeCall.enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call call, BaseBean response) {

            }

            @Override
            public void onError(BaseBean errorBean) {
                if (!TextUtils.isEmpty(errorBean.getErrmsg()))
                    ToastUtils.textToast(errorBean.getErrmsg());
            }
        });
        // Local removal runs right after the request is queued and does not wait for its result.
        notificationList = deleteNotificationList(notificationList, momentsNotificationDeleteEvent);
        mActivityNotificationAdapter.notifyDataSetChanged();

    }


    /**
     * Collects matches into a separate list and removes them afterwards with removeAll, so the
     * list is not changed while the for-each loop runs over it. For example, with [A(id "7"), B(id
     * "8")] and a type "0" event for "8", the temporary list is [B] and the result is [A]. Both
     * ids must be non-empty to match.
     */
    private List<ActivityBlogNotificationBean> deleteNotificationList(List<ActivityBlogNotificationBean> activityBlogNotificationBeanList, MomentsNotificationDeleteEvent momentsNotificationDeleteEvent) {
        List<ActivityBlogNotificationBean> activityBlogNotificationBeanListTmp = new ArrayList<>();
        if (momentsNotificationDeleteEvent.type.equals("0")) {
            if (null != activityBlogNotificationBeanList) {
                for (ActivityBlogNotificationBean activityBlogNotificationBean : activityBlogNotificationBeanList) {
                    String notificationId = activityBlogNotificationBean.getNotification_id();
                    String eventId = momentsNotificationDeleteEvent.activityId;
                    if (!TextUtils.isEmpty(notificationId) && !TextUtils.isEmpty(eventId) && notificationId.equals(eventId)) {
                        activityBlogNotificationBeanListTmp.add(activityBlogNotificationBean);
                    }
                }
            }
        } else if (null != activityBlogNotificationBeanList) {
            for (ActivityBlogNotificationBean activityBlogNotificationBean : activityBlogNotificationBeanList) {
                // Branch for any type other than "0": an entry matches when its activity comment
                // id is non-empty and equals the event's activityId.
                String commentId = activityBlogNotificationBean.getActivity_data().getActivity_comment_id();
                if (!TextUtils.isEmpty(commentId) && commentId.equals(momentsNotificationDeleteEvent.activityId)) {
                    activityBlogNotificationBeanListTmp.add(activityBlogNotificationBean);
                }
            }
        }
        activityBlogNotificationBeanList.removeAll(activityBlogNotificationBeanListTmp);
        return activityBlogNotificationBeanList;
    }

    @Subscribe
    public void finishActivity(BlogMenu bean) {
        if (null == bean) {
            return;
        }
        if (!isFinished())
            finish();
    }

    @Subscribe
    public void onBlogNotificationToMyBlog(BlogNotificationToMyBlogEvent blogNotificationToMyBlogEvent) {
        if (null == blogNotificationToMyBlogEvent) {
            return;
        }
        finish();
    }

    /**
     * Switches between the loading, content, empty (showCustom) and network-error views used by
     * the request callbacks.
     */
    @BindViewById
    private ProgressCombineView mProgressCombineView;

    @Subscribe
    public void onMomentsDeleteEvent(MomentsDeleteEvent momentsDeleteEvent) {
        notificationList = deleteNotificationList(notificationList, momentsDeleteEvent);
        mActivityNotificationAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every entry whose activity id equals the deleted moment's id, collecting matches
     * first for the same reason as the other helper. For example, with entries for activity ids
     * "3", "4" and "3" and momentId "3", only the "4" entry remains.
     */
    private List<ActivityBlogNotificationBean> deleteNotificationList(List<ActivityBlogNotificationBean> activityBlogNotificationBeanList, MomentsDeleteEvent momentsDeleteEvent) {
        List<ActivityBlogNotificationBean> activityBlogNotificationBeanListTmp = new ArrayList<>();
        if (null != activityBlogNotificationBeanList) {
            for (ActivityBlogNotificationBean activityBlogNotificationBean : activityBlogNotificationBeanList) {
                String activityId = activityBlogNotificationBean.getActivity_data().getActivity_id();
                String momentId = momentsDeleteEvent.momentId;
                if (!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(momentId) && activityId.equals(momentId)) {
                    activityBlogNotificationBeanListTmp.add(activityBlogNotificationBean);
                }
            }
        }
        activityBlogNotificationBeanList.removeAll(activityBlogNotificationBeanListTmp);
        return activityBlogNotificationBeanList;
    }
}
