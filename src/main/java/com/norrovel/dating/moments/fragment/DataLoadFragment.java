/*
 * Loads a paged feed of moments from the server into an XRecyclerView, uploads photos for moments
 * being published, and keeps the shown list in step with events from the EventBus. Subclasses
 * supply the views, adapter, filter and layout manager through abstract getters, and viewCreated
 * reads the arguments, wires these together and fetches the first page. getMoments replaces
 * activityList with the page at pageNum and getMoreMoments appends the next one, each advancing
 * pageNum on success, while isRefresh and isLoading keep each kind of request to one at a time. A
 * publish event adds an entry to the LocalCacheHeadView header and starts an upload, and a
 * successful upload posts MomentSuccessEvent, which removes that entry and refreshes the list.
 * Other subscribed events patch activityList in place for likes, comments, reports, deletes and
 * blocks, then notify the adapter.
 */
package com.norrovel.dating.moments.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseFragment;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.bean.MomentLikeBean;
import com.norrovel.dating.lib.bean.MomentsFilterBean;
import com.norrovel.dating.lib.bean.PicturesBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.callback.UnBlockCallBack;
import com.norrovel.dating.lib.config.ActivityIntentConfig;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.ActivityCommentEvent;
import com.norrovel.dating.lib.event.ActivityLikeEvent;
import com.norrovel.dating.lib.event.ApprovalEvent;
import com.norrovel.dating.lib.event.AvatarUpdatedEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.MomentReturnTopEvent;
import com.norrovel.dating.lib.event.MomentSuccessEvent;
import com.norrovel.dating.lib.event.MomentsPublishEvent;
import com.norrovel.dating.lib.event.NetworkChangeEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.ReportsMomentsEvent;
import com.norrovel.dating.lib.event.UpdateLocationEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserProfileBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.listener.OnRecycleListener;
import com.norrovel.dating.lib.manager.ProfileManager;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.adapter.ActivityAdapter;
import com.norrovel.dating.moments.adapter.CachedMomentsAdapter;
import com.norrovel.dating.moments.event.MomentsDeleteEvent;
import com.norrovel.dating.moments.http.HttpApiClient;
import com.norrovel.dating.moments.model.MomentsStatusBean;
import com.norrovel.dating.moments.utils.MomentsCantSeekUtils;
import com.norrovel.dating.moments.view.LocalCacheHeadView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * viewCreated uses the recycler view, adapter, progress view and header view returned by the
 * abstract getters without null checks, so a subclass must have them ready by then.
 */
public abstract class DataLoadFragment extends BaseFragment implements XRecyclerView.LoadingListener, ActivityIntentConfig, IntentExtraDataKeyConfig {

    protected final int VERTICAL_ITEM_SPACE = 20;
    /**
     * Sent as the comment limit with every page request, both the first page and each later page.
     */
    protected final int COMMENTS_LIMIT_COUNT = 4;

    // 滤镜
    public final static int REQUEST_CODE_FILTER = 32;

    private XRecyclerView mRecyclerView;
    // loading和网络异常
    private ProgressCombineView mProgressCombineView;
    private ActivityAdapter activityAdapter; // recyclerView adapter
    /**
     * Mutated in place by page loads and by every event handler below, each change followed by
     * notifyDataSetChanged on activityAdapter.
     */
    protected List<ActivityItemBean> activityList = new ArrayList<>();

    /**
     * Passed to the adapter only when a page comes back shorter than offset; otherwise the footer
     * is switched off.
     */
    protected boolean needFooter; // 是否需要"current moment updated yet"尾部
    protected String profileId; // 当前查询动态的"profile_id"
    protected String activityType; // 动态类型
    protected String activityMatchGender; // 动态匹配性别类型
    protected String activityTime;
    /**
     * Incremented after each successful page, so a failed request is retried with the same page
     * number; onRefresh resets it to zero.
     */
    private int pageNum = 0; // 页数，从0开始
    /**
     * Page size, also used as the last-page test: a response whose page_record_count differs from
     * offset ends paging.
     */
    protected int offset = 8; // 限制每页返回条数
    private boolean isRefresh = false; // 是否刷新
    /**
     * Read from the "EXTRA_FROM_ME" argument; publish events carrying a different momentTag are
     * ignored, and uploads started here are stamped with this value.
     */
    protected int MOMENTTAG = 0; // 动态标识
    protected boolean isBlock;
    /**
     * Set from each NetworkChangeEvent, including the ones this fragment posts after a failed
     * request.
     */
    private boolean hasNetwork = true;
    /**
     * Kept in step by onHiddenChanged; a hidden instance ignores publish, return-to-top,
     * like-block and menu-click events.
     */
    protected boolean isHidden = false; // fragment是否隐藏
    protected boolean isShowPublishButton = true;
    protected boolean needMenu = true;

    /**
     * Guards onLoadMore so only one load-more request runs at a time; cleared in that request's
     * onFinish or by onRefresh.
     */
    private volatile boolean isLoading = false; // 是否正在加载

    // 收起/显示发布动态
    protected abstract void changeVisible();

    protected abstract XRecyclerView getRecyclerView();

    protected abstract ActivityAdapter getAdapter();

    protected abstract void initLayoutManager();

    /**
     * Set when a filter result arrives in onActivityResult and consumed by the next empty first
     * page, which then shows the filter tip and the change-filter button before clearing it.
     */
    private boolean isFilter = false;

    /**
     * call1 holds the first-page request and also the latest photo upload; call2 holds the
     * load-more request so onRefresh can cancel it.
     */
    private Call call1, call2;

    protected abstract LocalCacheHeadView getLocalCacheHeadView();

    private Button btn_changeFilter;

    private TextView tv_EmptyTips;

    // 查询条件
    protected MomentsFilterBean mFilterBean;

    protected abstract MomentsFilterBean getFilter();

    protected abstract TextView getEmptyTips();

    protected abstract Button getChangeFilter();

    protected abstract ProgressCombineView getProgressCombineView();

    protected abstract TextView getTvPublishLuxury();

    protected abstract TextView getTvPublishMoments();

    private boolean needTitle = false;

    private LocalCacheHeadView mLocalCacheHeadView;

    @Override
    public void onAttach(Context context) {
        // Registers on the bus at attach time so events are received before the view exists;
        // onDestroy and onDetach both unregister.
        super.onAttach(context);
        EventUtils.registerEventBus(this);
    }

    /**
     * 初始化页面参数
     */
    private void initPageParam() {
        // Without arguments every field keeps its initial value.
        if (getArguments() != null) {
            // getInt without a default yields 0 when the key is absent.
            MOMENTTAG = getArguments().getInt("EXTRA_FROM_ME");
            profileId = getArguments().getString("activity_profile_id");
            activityType = getArguments().getString("activity_type");
            // An empty or missing type falls back to a fixed comma-separated list of type codes.
            if (TextUtils.isEmpty(activityType)) {
                activityType = "2,11,12,21,31,46,53";
            }
            needFooter = getArguments().getBoolean("need_footer", false);
            needMenu = getArguments().getBoolean("activity_need_menu", true);
            needTitle = getArguments().getBoolean("activity_need_title", false);
            activityTime = getArguments().getString("activity_time");
            isBlock = getArguments().getBoolean("profile_blocked", false);
            // Missing time and gender values become empty strings rather than null before they
            // reach the request.
            if (TextUtils.isEmpty(activityTime)) {
                activityTime = "";
            }
            activityMatchGender = getArguments().getString("activity_match_gender");
            if (TextUtils.isEmpty(activityMatchGender)) {
                activityMatchGender = "";
            }
            // getInt returns 0 for an absent key, so this check also covers the missing case:
            // absent, 0 or -1 all become 8.
            offset = getArguments().getInt("activity_offset");
            if (offset <= 0) {
                offset = 8;
            }

            // The publish button is hidden only when a non-empty profileId belongs to someone
            // other than the current user; a null, empty or own id shows it.
            if (!TextUtils.isEmpty(profileId) && !profileId.equals(App.getUser_2().getUsr_id())) {
                isShowPublishButton = false;
            } else {
                isShowPublishButton = true;
            }
        }
    }

    @Override
    protected void viewCreated(View view, Bundle savedInstanceState) {
        // Runs first so profileId, isBlock, MOMENTTAG and the other fields read during the rest of
        // setup already hold the argument values.
        initPageParam();
        // 收起/显示发布动态
        changeVisible();
        mFilterBean = getFilter();
        MomentsCantSeekUtils.setSeekFilter(mFilterBean);

        mProgressCombineView = getProgressCombineView();
        // The loading state stays up until the first getMoments callback switches to content, an
        // empty view or an error.
        mProgressCombineView.showLoading();
        btn_changeFilter = getChangeFilter();
        tv_EmptyTips = getEmptyTips();
        mRecyclerView = getRecyclerView();
        activityAdapter = getAdapter();
        mLocalCacheHeadView = getLocalCacheHeadView();

        // 子类初始化recycleView的布局模式
        initLayoutManager();
        mRecyclerView.addOnScrollListener(new OnRecycleListener(true, true));

        mRecyclerView.setLoadingListener(this);

        // Retry re-uploads a cached entry only when the header allows a new upload to start,
        // marking it as uploading first; delete removes the entry from the header cache.
        mLocalCacheHeadView.setListener(new CachedMomentsAdapter.OnButtonClickListener() {
            @Override
            public void onRetryClick(int position, MomentsStatusBean momentsStatusBean) {
                if (mLocalCacheHeadView.canStartUploading()) {
                    mLocalCacheHeadView.startUploading(momentsStatusBean);
                    uploadPhoto(momentsStatusBean);
                }
            }

            @Override
            public void onDeleteClick(int position, MomentsStatusBean momentsStatusBean) {
                mLocalCacheHeadView.deleteCache(position, momentsStatusBean);
            }
        });

        // The header is placed on the adapter before setAdapter so the first layout already
        // includes it.
        activityAdapter.mHeaderView = mLocalCacheHeadView;
        activityAdapter.setBlock(isBlock);
        // Tapping the block notice opens the unblock dialog for profileId; a successful unblock
        // clears the adapter's block flag.
        activityAdapter.setOnclickBlockUserListener(new BaseMomentsAdapter.onClickBlockUserListener() {
            @Override
            public void onClickBlockUser() {
                ProfileManager.getInstance(mContext).showUnblockDialog(profileId, new UnBlockCallBack() {
                    @Override
                    public void onSuccess() {
                        activityAdapter.setBlock(false);
                    }
                });
            }
        });
        mRecyclerView.setAdapter(activityAdapter);
        activityAdapter.setPageTag(1);
        mRecyclerView.setLoadingListener(this);
        mProgressCombineView.showLoading();
        // Hides the soft keyboard on any touch; returning false leaves scrolling and clicks to the
        // recycler view.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ScreenUtils.hideSoftKeyboardIfShow(getActivity());
                return false;
            }
        });
        // 获取数据
        getMoments();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        // mToolbar comes from BaseFragment and may be null; when present, its clickability follows
        // the visibility.
        if (mToolbar != null) {
            if (isHidden) {
                mToolbar.setClickable(false);
            } else {
                mToolbar.setClickable(true);
            }
        }

    }

    @Override
    public void onRefresh() {
        // Ignored while a refresh is in flight; isRefresh is cleared in the getMoments onFinish.
        // A pending load-more is cancelled and isLoading reset, so load-more runs after the new
        // first page.
        if (!isRefresh) {
            isRefresh = true;
            pageNum = 0;
            if (call2 != null) call2.cancel();
            isLoading = false;
            getMoments();
        }
    }

    @Override
    public void onLoadMore() {
        // Clearing isRefresh here marks the current request as a load-more rather than a refresh.
        if (!isLoading) {
            isLoading = true;
            isRefresh = false;
            getMoreMoments();
        }
    }

    /**
     * 分页查询，在Recyclerview滚动到底部时加载更多数据
     */
    private void getMoreMoments() {

        // Reads the filter again so filter changes made since the first load apply to later pages.
        MomentsFilterBean filterBean = getFilter();
        // pageNum was already advanced by the first page, so the first load-more asks for page 1.
        call2 = HttpApiClient.getMoments(profileId, activityType,
                activityTime, COMMENTS_LIMIT_COUNT, pageNum, offset, filterBean);
        call2.enqueue(new CustomCallBack<ActivityBean>() {
            @Override
            public void onSuccess(Call<ActivityBean> call, ActivityBean response) {
                // With offset 8, a page of 5 records turns on the footer as needFooter says and
                // stops further load-more; a page of exactly 8 assumes more pages follow.
                if (response.getPage_record_count() != offset) {
                    // 不等于offset的时候说明是最后一页，需要"current moment updated yet"尾部
                    activityAdapter.setNeedFooter(needFooter);
                    mRecyclerView.setNoMore(true);
                } else {
                    activityAdapter.setNeedFooter(false);
                }
                // Advanced only on success, so a failed page is asked for again on the next
                // load-more.
                pageNum++;
                activityList.addAll(response.getRes());
                activityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish(Call<ActivityBean> call) {
                super.onFinish(call);
                mRecyclerView.loadMoreComplete();
                // Re-enables onLoadMore once this request has finished.
                isLoading = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // A request cancelled by onRefresh is not reported as lost network.
                if (call.isCanceled()) return;
                EventBus.getDefault().post(new NetworkChangeEvent(false));
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(errorBean.getErrmsg());
                // On a server error the error view's click only reveals the content again; it does
                // not retry the page.
                mProgressCombineView.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressCombineView.showContent();
                    }
                });
            }
        });
    }

    /**
     * 初始化查询，获取第一页动态
     */
    private void getMoments() {
        MomentsFilterBean filterBean = getFilter();
        call1 = HttpApiClient.getMoments(profileId, activityType,
                activityTime, COMMENTS_LIMIT_COUNT, pageNum, offset, filterBean);
        call1.enqueue(new CustomCallBack<ActivityBean>() {
            @Override
            public void onSuccess(Call<ActivityBean> call, ActivityBean response) {
                // The list is cleared only once a response arrives, so the old items stay on
                // screen during a refresh and after a failed one.
                activityList.clear();
                if (response.getPage_record_count() != offset) {
                    // 不等于offset的时候说明是最后一页，需要"current moment updated yet"尾部
                    activityAdapter.setNeedFooter(needFooter);
                    mRecyclerView.setNoMore(true);
                } else {
                    activityAdapter.setNeedFooter(false);
                }

                pageNum++;
                activityList.addAll(response.getRes());
                // An empty first page shows the custom empty view instead of the list.
                if (activityList.size() <= 0) {
                    mProgressCombineView.showCustom();
                    // The filter flag is consumed here, so only the first empty result after a
                    // filter change shows the filter tip and the button.
                    if (isFilter) {
                        isFilter = false;
                        btn_changeFilter.setVisibility(View.VISIBLE);
                        tv_EmptyTips.setText(R.string.tips_empty_filter);
                    } else {
                        btn_changeFilter.setVisibility(View.GONE);
                        tv_EmptyTips.setText(R.string.tips_empty_moments);
                    }
                } else {
                    mProgressCombineView.showContent();
                    activityAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(Call<ActivityBean> call) {
                super.onFinish(call);
                mRecyclerView.refreshComplete();
                // Clearing the flag lets onRefresh accept the next pull-to-refresh.
                isRefresh = false;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // With nothing loaded, the error view's click shows loading and asks for the same
                // page again; with items already shown they stay visible.
                if (activityList == null || activityList.size() <= 0) {
                    mProgressCombineView.showNetworkError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgressCombineView.showLoading();
                            getMoments();
                        }
                    });
                } else {
                    mProgressCombineView.showContent();
                }
                // Also received by this fragment's own onNetworkChangeEvent, which sets hasNetwork
                // to false.
                EventBus.getDefault().post(new NetworkChangeEvent(false));

            }

            @Override
            public void onError(BaseBean errorBean) {
                // A server error leaves whatever content is present and only shows the message,
                // with no retry.
                mProgressCombineView.showContent();
                ToastUtils.textToast(errorBean.getErrmsg());
            }
        });
    }

    @Override
    public void onDestroy() {
        EventUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        EventUtils.unregisterEventBus(this);
        super.onDetach();
    }

    @Subscribe
    public void eventLike(ActivityLikeEvent event) {
        if (event.likeBean != null && activityList != null) {
            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (event.likeBean.getActivity_id().equals(activityList.get(i).getActivity_id())) {
                    if (activityList.get(i).getLike_list() != null) {
                        activityList.get(i).getLike_list().add(0, event.likeBean);
                        activityList.get(i).setLike_cnt("" + (Integer.parseInt(activityList.get(i).getLike_cnt()) + 1));
                    } else {
                        List<MomentLikeBean> likeList = new ArrayList<>();
                        likeList.add(event.likeBean);
                        activityList.get(i).setLike_list(likeList);
                        activityList.get(i).setLike_cnt("" + (Integer.parseInt(activityList.get(i).getLike_cnt()) + 1));
                    }
                    activityList.get(i).setLiked("1");
                    if (mRecyclerView != null) {
                        activityAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Subscribe
    public void eventComment(ActivityCommentEvent event) {
        if (event.commentBean != null && activityList != null) {
            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (event.commentBean.getActivity_id().equals(activityList.get(i).getActivity_id())) {
                    if (activityList.get(i).getComment_list() != null) {
                        activityList.get(i).getComment_list().add(0, event.commentBean);
                    } else {
                        List<MomentCommentBean> commentList = new ArrayList<>();
                        commentList.add(0, event.commentBean);
                        activityList.get(i).setComment_list(commentList);
                    }
                    int count = 0;
                    if (!TextUtils.isEmpty(activityList.get(i).getComment_cnt())) {
                        count = Integer.parseInt(activityList.get(i).getComment_cnt());
                    }
                    activityList.get(i).setComment_cnt("" + (count + 1));
                    if (mRecyclerView != null) {
                        activityAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 举报动态之后删除该动态
     *
     * @param event 动态事件回调
     */
    @Subscribe
    public void eventReportsMoments(ReportsMomentsEvent event) {
        // Removes only the first item whose id matches the reported moment, then stops.
        if (event != null && activityList != null) {
            int length = activityList.size();
            for (int i = 0; i < length; i++) {
                if (event.momentsId.equals(activityList.get(i).getActivity_id())) {
                    // 删除该动态
                    activityList.remove(i);
                    activityAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 收到上传动态事件回调
     *
     * @param momentsPublishEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploading(final MomentsPublishEvent momentsPublishEvent) {
        if (null != momentsPublishEvent) {
            // Only a visible instance whose MOMENTTAG matches the event caches and uploads, so one
            // publish is not handled by several fragments.
            if (isHidden || momentsPublishEvent.momentTag != MOMENTTAG) {
                return;
            }
            // After the entry is cached the list scrolls to the top with a 10 pixel offset, which
            // requires initLayoutManager to have set a LinearLayoutManager, and the upload starts
            // with this fragment's tag on the entry.
            mLocalCacheHeadView.addCache(momentsPublishEvent, new LocalCacheHeadView.DataCacheListener() {
                @Override
                public void onDataCached(MomentsStatusBean statusBean) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                            .scrollToPositionWithOffset(0, 10);
                    statusBean.setMomentTag(MOMENTTAG);
                    uploadPhoto(statusBean);
                }
            });
        }
    }


    /**
     * 上传动态
     */
    private void uploadPhoto(final MomentsPublishEvent momentsPublishEvent) {
        // Kept so the success event can carry the bitmap that was sent.
        final Bitmap sendBitmap = momentsPublishEvent.imageBitmap;
        call1 = RestClient.uploadPhoto(momentsPublishEvent.photoType, momentsPublishEvent.about,
                momentsPublishEvent.imageBitmap, momentsPublishEvent.luxuryCategory);
        call1.enqueue(new CustomCallBack<PicturesBean>() {

            @Override
            public void onSuccess(Call<PicturesBean> call, PicturesBean picturesBean) {
                // Tells every instance's onMomentSucessFlush to drop this cached entry and reload,
                // so each list shows the uploaded moment from the server.
                EventUtils.post(new MomentSuccessEvent(momentsPublishEvent.momentsId));
                PhotoUploadSuccessEvent event = new PhotoUploadSuccessEvent();
                event.croppedBitmap = sendBitmap;
                event.picturesBean = picturesBean;
                event.code = momentsPublishEvent.photoType;
                event.uploadPhotoFrom = "moment";

                // Creates and attaches an empty profile first so the code-specific additions below
                // have a profile to write to.
                UserProfileBean userProfileBean = getUser()
                        .getComplete_profile_info();
                if (userProfileBean == null) {
                    userProfileBean = new UserProfileBean();
                    getUser()
                            .setComplete_profile_info(userProfileBean);
                }
                // Code 2 prepends the picture to the pictures list, code 1 passes it to
                // addPicturesStackFromMain, code 9 prepends it to the extra_pictures list under
                // key "9", which must already exist, and code 11 prepends it to the private
                // pictures.
                if (event.code == 2) {
                    getUser()
                            .getComplete_profile_info()
                            .addPictures(0, event.picturesBean.getPicture());
                } else if (event.code == 1) {
                    getUser()
                            .getComplete_profile_info()
                            .addPicturesStackFromMain(
                                    event.picturesBean
                                            .getPicture());
                } else if (event.code == 9) {
                    userProfileBean.getExtra_pictures().get("9").add(0, event.picturesBean.getPicture());
                } else if (event.code == 11) {
                    userProfileBean.getPrivate_pictures().add(0, event.picturesBean.getPicture());
                }
                // The user is saved before PhotoUploadSuccessEvent is posted, so subscribers read
                // the updated profile.
                saveUser();
                EventUtils.post(event);
                // Every upload except codes 25 and 89 also posts an approval event for the main
                // screen.
                if (event.code != 25
                        && event.code != 89) {
                    ApprovalEvent approvalEvent = new ApprovalEvent();
                    approvalEvent.setApprovalTag(ApprovalEvent.MainActivityApproval);
                    EventUtils.post(approvalEvent);
                }
                // Posts AvatarUpdatedEvent for type 2, or for type 1 when the pictures list now
                // holds exactly one picture, for example the first picture ever added.
                if (momentsPublishEvent.photoType == 2
                        || (momentsPublishEvent.photoType == 1
                        && getUser()
                        .getComplete_profile_info()
                        .getPictures() != null
                        && getUser()
                        .getComplete_profile_info()
                        .getPictures() != null && getUser()
                        .getComplete_profile_info()
                        .getPictures().size() == 1)) {
                    EventUtils.post(new AvatarUpdatedEvent());
                }
            }


            @Override
            public void onFinish(Call<PicturesBean> call) {
                super.onFinish(call);
            }


            @Override
            public void onFailure(Call<PicturesBean> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtils.textToast(App.getInstance(), R.string.network_unavailable);
                // Marks the header entry as failed so the retry button can start it again.
                mLocalCacheHeadView.uploadingFailed(momentsPublishEvent.momentsId);
            }

            @Override
            public void onError(BaseBean errorBean) {
                mLocalCacheHeadView.uploadingFailed(momentsPublishEvent.momentsId);
                // A top-level errmsg wins; otherwise the first entry of errs is shown, and with no
                // or empty errs the generic request_failed text is used.
                if (!TextUtils.isEmpty(errorBean.getErrmsg())) {
                    ToastUtils.textToast(App.getInstance(), errorBean.getErrmsg());
                } else {
                    if (errorBean.getErrs() == null) {
                        ToastUtils.textToastOnce(App.getInstance(), com.norrovel.dating.lib.R.string.request_failed);
                    } else if (errorBean.getErrs().size() > 0) {
                        ToastUtils.textToastOnce(App.getInstance(), errorBean.getErrs().get(0).getErrmsg());
                    } else {
                        ToastUtils.textToastOnce(App.getInstance(), com.norrovel.dating.lib.R.string.request_failed);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onMomentSucessFlush(MomentSuccessEvent event) {
        if (event != null && mLocalCacheHeadView != null) {
            mLocalCacheHeadView.uploadingSuccessful(event.getMomentId());
            onRefresh();
        }
    }

    /**
     * 返回到moments页面时滚动到顶部
     *
     * @param event
     */
    @Subscribe
    public void onMomentReturntTop(MomentReturnTopEvent event) {
        // Only the visible instance scrolls back to the top.
        if (event != null && !isHidden) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * 有人通過了block该列的某個成員
     *
     * @param event
     */
    @Subscribe
    public void onBlockEvent(UserProfileBlockEvent event) {
        // Only the "action_block_user" action on a visible instance removes the blocked user's
        // likes, lowering like_cnt by one for each like removed.
        if (event.action.equals("action_block_user")) {
            if (!isHidden) {
                if (!isHidden) {
                    for (int i = 0; i < activityList.size(); i++) {
                        List<MomentLikeBean> likelist = activityList.get(i).getLike_list();
                        // A null like list is replaced only by a local empty list that is not
                        // stored, so the item keeps its null list and the inner loop does nothing.
                        if (likelist == null) {
                            likelist = new ArrayList<MomentLikeBean>();
                        }
                        for (int j = 0; j < likelist.size(); j++) {
                            if (likelist.get(j).getUsr_id().equals(event.userProfileItemBean.getUsr_id())) {
                                likelist.remove(j);
                                activityList.get(i).setLike_cnt("" + (Integer.parseInt(activityList.get(i).getLike_cnt()) - 1));
                            }
                        }
                    }
                    activityAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe
    public void userBlock(UserBlockEvent event) {
        // Removes every moment by the blocked user; i-- after each removal keeps the index on the
        // element that slid into place, so for users A, B, B, C blocking B leaves A, C.
        if (event.blockState.equals("1")) { // 1表示block
            for (int i = 0; i < activityList.size(); i++) {
                if (activityList.get(i).getUsr_id().equals(event.userId)) {
                    activityList.remove(i);
                    i--;
                }
            }
            activityAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void goTop(MainMenuItemClickEvent event) {
        // Scrolls to the top only when realVisible, the fragment is not hidden, the list exists
        // and the clicked menu item is NONE.
        if (realVisible()) {
            if (null != event) {
                if (!isHidden && mRecyclerView != null && event.menuItem == MainMenuItemEnum.NONE) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Copies each field of the module's status bean into the library's MomentsStatusBean so both
     * first uploads and retries go through uploadPhoto(MomentsPublishEvent).
     */
    private void uploadPhoto(MomentsStatusBean statusBean) {
        com.norrovel.dating.lib.bean.MomentsStatusBean libStatusBean = new com.norrovel.dating.lib.bean.MomentsStatusBean();
        libStatusBean.setUserId(statusBean.getUserId());
        libStatusBean.setMomentTag(statusBean.getMomentTag());
        libStatusBean.setStatus(statusBean.getStatus());
        libStatusBean.setId(statusBean.getId());
        libStatusBean.setImageBitmap(statusBean.getImageBitmap());
        libStatusBean.setLuxuryCategory(statusBean.getLuxuryCategory());
        libStatusBean.setLuxuryShow(statusBean.getIsLuxuryShow());
        libStatusBean.setPhotoType(statusBean.getPhotoType());
        libStatusBean.setProgress(statusBean.getProgress());
        libStatusBean.setText(statusBean.getText());
        libStatusBean.setType(statusBean.getType());
        uploadPhoto(new MomentsPublishEvent(libStatusBean));
    }

    /**
     * 当位置更新成功时刷新面板
     *
     * @param event 更新地址成功后的数据
     */
    @Subscribe
    public void updateProfileSuccess(UpdateLocationEvent event) {
        // No list change is needed; rebinding the rows lets them show the updated location.
        activityAdapter.notifyDataSetChanged();
    }

    /**
     * 删除动态
     *
     * @param event
     */
    @Subscribe
    public void onDeleteMomentsEvent(MomentsDeleteEvent event) {
        // Removes only the first item whose activity id matches, and notifies the adapter only
        // once the recycler view has been set up.
        if (event == null || activityList == null) {
            return;
        }

        for (int i = 0; i < activityList.size(); i++) {
            if (event.momentId.equals(activityList.get(i).getActivity_id())) {
                activityList.remove(i);
                if (mRecyclerView != null) {
                    activityAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Activity回调，只处理查询条件的"REQUEST_CODE_FILTER"请求码
     *
     * @param requestCode the integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filter changes are applied only after the view exists; isFilter is set before refresh()
        // so that an empty first page loaded afterward shows the filter tip.
        if (requestCode == REQUEST_CODE_FILTER && resultCode == Activity.RESULT_OK) {
            if (mRecyclerView != null) {
                isFilter = true;
                mRecyclerView.smoothScrollToPosition(0);
                mRecyclerView.refresh();
            }
        }
    }

    @Subscribe
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // A null event leaves hasNetwork unchanged.
        if (event != null) {
            hasNetwork = event.networkAvailable;
        }
    }
}
