/*
 * Fills the lower part of a profile screen from the profile bean: a latest-moments block, and, on
 * the viewer's own profile only, a verification sub-layout and a question row. initMoments builds
 * the picture grid and then calls updateMoments, which picks which moment views are shown;
 * initMyProfileData sets up verification and the question row. On the own profile, initUI
 * registers this view with EventBus. Photo, question, answer and gold-service events then update
 * the shared momentPictures list, the adapter, the question row and isAllQuestionAnswered, and
 * cancelEdit unregisters. Taps on the moments views open the moments page, and taps on the
 * question row open the question page.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.QuestionActivity;
import com.norrovel.dating.basic.profile.adapter.AlbumAdapter;
import com.norrovel.dating.lib.bean.ActivityBean;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.question.QuestionResBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.event.OnQuestionAnswerChangeEvent;
import com.norrovel.dating.lib.event.OnQuestionGotEvent;
import com.norrovel.dating.lib.event.PhotoUpdateEvent;
import com.norrovel.dating.lib.event.PhotoUpdateMomentsEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulEditItem;
import com.norrovel.dating.lib.widget.ClickableGridView;

import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomLayout extends BaseLayout implements IntentExtraDataKeyConfig {
    @BindViewById
    private BeautifulEditItem betQuestion;
    @BindViewById
    private LinearLayout lnlVerify;
    @BindViewById
    private LinearLayout flMomentsGrid;
    @BindViewById
    private ClickableGridView gvMoments;
    @BindViewById
    private View lineMomentsTop;
    @BindViewById
    private LinearLayout lnViewPersonalBlog;
    @BindViewById
    private TextView tvMomentsLabel;
    @BindViewById
    private TextView tvMomentsDesc;
    @BindViewById
    private RelativeLayout rlVerifyContainer;

    /**
     * The same list object is handed to the adapter, so removing items here and then calling
     * notifyDataSetChanged updates the grid.
     */
    private LinkedList<PictureBean> momentPictures;
    /**
     * Passed to the question page on click; set from the selected answer, the next-question event
     * and the running answer count.
     */
    private boolean isAllQuestionAnswered = false;
    private AlbumAdapter mAlbumAdapter;
    /**
     * Created once and added to rlVerifyContainer; it stays null on other users' profiles, which
     * the gold and upload handlers check for.
     */
    private VerifyLayout mVerifyLayout;

    public BottomLayout(@NonNull Context context) {
        this(context, null);
    }

    public BottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getLayoutView() {
        // Inflates with no parent and without attaching, so the root is returned as a detached
        // view.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_profile_bottom, null, false);
    }

    @Override
    protected void initUI() {
        // Registration happens only here and only for the own profile, so every @Subscribe handler
        // below runs only in that case; cancelEdit undoes it.
        if (isOwnProfile) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {
        initMoments();
        if (isOwnProfile) {
            initMyProfileData();
        }
    }

    private void initMoments() {
        // Only the first item of the latest activity supplies the description; a null or empty
        // list leaves tvMomentsDesc as inflated.
        ActivityBean latestActivity = userProfileBean.getLatest_activity();
        if (latestActivity != null && latestActivity.getRes() != null && latestActivity.getRes().size() > 0) {
            ActivityItemBean latestItem = userProfileBean.getLatest_activity().getRes().get(0);
            String desc = latestItem.getActivity_desc();

            StringBuffer content = new StringBuffer();
            if (!TextUtils.isEmpty(desc)) {
                content.append(desc);
            }

            if (!TextUtils.isEmpty(content)) {
                tvMomentsDesc.setText(content);
            }
        }

        momentPictures = userProfileBean.getLatest_pictures();
        mAlbumAdapter = new AlbumAdapter(mContext, momentPictures, 4, new AlbumAdapter.onClickItemListener() {
            @Override
            public void onClickExtend(int pos) {
                openMomentPage();
            }
        });

        gvMoments.setAdapter(mAlbumAdapter);
        // Touches on empty grid cells also open the moments page, so the whole grid area behaves
        // as one link.
        gvMoments.setOnTouchBlankPositionListener(new ClickableGridView.OnTouchBlankPositionListener() {

            @Override
            public void onTouchBlank(MotionEvent event) {
                openMomentPage();
            }
        });

        // Must run after the description is set, because updateMoments reads tvMomentsDesc's text
        // to choose a state.
        updateMoments();
    }

    private void openMomentPage() {
        Bundle bundle = new Bundle();
        // The profile owner's user id goes under this key for the opened moments page.
        bundle.putSerializable("activity_profile_id", userProfileBean.getAccount().getUsr_id());
        ActivityUtils.getInstance().openPage(mContext, "MomentsActivity", bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void updateMoments() {
        // There are three states. If pictures are present, the label and grid show and the text is
        // hidden. With no pictures but some description text, the label and text show. With
        // neither, the whole block is hidden. For example, after an event removes the last
        // picture, a profile with a description falls back to the text state.
        if (momentPictures.size() > 0) {
            tvMomentsLabel.setVisibility(VISIBLE);
            tvMomentsDesc.setVisibility(GONE);
            flMomentsGrid.setVisibility(VISIBLE);
            gvMoments.setVisibility(VISIBLE);
            lineMomentsTop.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(tvMomentsDesc.getText().toString())) {
            tvMomentsLabel.setVisibility(VISIBLE);
            tvMomentsDesc.setVisibility(VISIBLE);
            lineMomentsTop.setVisibility(VISIBLE);
            gvMoments.setVisibility(GONE);
            flMomentsGrid.setVisibility(GONE);
        } else {
            tvMomentsLabel.setVisibility(GONE);
            tvMomentsDesc.setVisibility(GONE);
            flMomentsGrid.setVisibility(GONE);
            lineMomentsTop.setVisibility(GONE);
        }
    }

    private void initMyProfileData() {
        // The null check stops repeated calls from adding a second VerifyLayout to the container.
        if (mVerifyLayout == null) {
            mVerifyLayout = new VerifyLayout(mContext);
            rlVerifyContainer.addView(mVerifyLayout);
        }
        mVerifyLayout.showVerify(1, userProfileBean);

        //Is seek open
        if (!ViewUtils.getBoolean(R.bool.can_click_seek)) {
            // When can_click_seek is false, the income verify row is hidden.
            mVerifyLayout.hideIncomeVerify();
        }

        // The question row is set up only when the profile carries a non-empty question; otherwise
        // it keeps its inflated look.
        if (userProfileBean.question != null && !TextUtils.isEmpty(userProfileBean.question.question)) {
            betQuestion.setTitle(R.string.question_title);
            betQuestion.showOrHideArrow(true);
            betQuestion.setEditAble(false);

            String question = userProfileBean.question.question;
            if (TextUtils.isEmpty(userProfileBean.question.selectedAnswerId)) {
                // A missing question mark is appended, e.g. "Favorite food" becomes "Favorite
                // food?".
                betQuestion.setContent(question.endsWith("?") ? question : question + "?");
                isAllQuestionAnswered = false;
            } else {
                isAllQuestionAnswered = true;
                betQuestion.setContent(ViewUtils.getString(R.string.question_all_unanswered));
            }

            String questionCnt = userProfileBean.getAnswer_question_cnt();
            // The answer-count label is set only for a non-empty count other than "0".
            if (!TextUtils.isEmpty(questionCnt) && !"0".equals(questionCnt) && mContext != null) {
                betQuestion.setLabelWords(ViewUtils.getString(R.string.user_answers, questionCnt));
            }
        }
    }

    //on click event start
    @OnClickEvent(ids = {"tvMomentsLabel", "tvMomentsDesc", "flMomentsGrid"})
    public void onMomentsClick(View view) {
        // isFastClick drops rapid repeat taps; the id check matches the three ids bound by the
        // annotation.
        if (mContext != null && !ViewUtils.isFastClick()) {
            int id = view.getId();
            if (id == R.id.tvMomentsLabel || id == R.id.tvMomentsDesc || id == R.id.flMomentsGrid) {
                openMomentPage();
            }
        }
    }

    @OnClickEvent(ids = "betQuestion")
    public void onQuestionClick(@NonNull View view) {
        if (mContext != null && !ViewUtils.isFastClick()) {
            if (view.getId() == R.id.betQuestion) {
                Bundle bundle = new Bundle();
                // Tells the question page whether this row reported that all questions were
                // answered.
                bundle.putBoolean(QuestionActivity.EXTRA_IS_ALL_QUESTION_ANSWERED, isAllQuestionAnswered);
                ActivityUtils.getInstance().openPage(mContext, "Question", bundle);
            }
        }
    }
    //on click event end

    //EventBus start
    @Subscribe
    public void onPhotoUploadUpdateMoments(@NonNull PhotoUploadSuccessEvent event) {
        // Listens to the same event as onPhotoUploadSuccess; this one only recomputes moment
        // visibility from the current list.
        if (isOwnProfile) {
            if (event != null) {
                updateMoments();
            }
        }
    }


    /**
     * Only this handler requests the main thread; the others use EventBus's default of running on
     * the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUpdateEvent(PhotoUpdateEvent event) {
        if (isOwnProfile) {
            updateMoments();
        }
    }

    @Subscribe
    public void onUpdatePhotoMomentsEvent(PhotoUpdateMomentsEvent event) {
        if (isOwnProfile) {
            if (event != null) {
                // Removes the bean from the list shared with the adapter using equals; a bean not
                // in the list leaves it unchanged. The grid and visibility are refreshed either
                // way.
                momentPictures.remove(event.pictureBean);
                mAlbumAdapter.notifyDataSetChanged();
                updateMoments();
            }
        }
    }

    @Subscribe
    public void onNewQuestionGot(OnQuestionGotEvent event) {
        if (isOwnProfile) {
            if (event != null) {
                //set next question or already all answered
                if (event.mQuestionResBean != null) {
                    isAllQuestionAnswered = false;
                    QuestionResBean nextQuestion = event.mQuestionResBean;
                    betQuestion.setContent(nextQuestion.question.endsWith("?") ? nextQuestion.question : nextQuestion.question + "?");
                } else {
                    isAllQuestionAnswered = true;
                    betQuestion.setContent(ViewUtils.getString(R.string.question_all_unanswered));
                }
            }
        }
    }

    @Subscribe
    public void onAnswerQuestion(OnQuestionAnswerChangeEvent event) {
        if (isOwnProfile) {
            if (event != null) {
                // The count is stored as a string. A null or non-numeric value throws
                // NumberFormatException, which is caught, so the count and row stay unchanged. For
                // example, "3" with isAnswered false becomes 2 and the label shows 2, while "1"
                // becomes 0, which clears the label and sets the flag.
                try {
                    String answerCount = userProfileBean.getAnswer_question_cnt();
                    int count = Integer.parseInt(answerCount);
                    if (!event.isAnswered) {
                        count--;
                    } else {
                        count++;
                    }
                    // Written back so the next answer event starts from the updated count.
                    userProfileBean.setAnswer_question_cnt("" + count);
                    if (count <= 0) {
                        isAllQuestionAnswered = true;
                        betQuestion.setLabelWords("");
                    } else {
                        isAllQuestionAnswered = false;
                        betQuestion.setLabelWords(ViewUtils.getString(R.string.user_answers, "" + count));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
        // Only gold grants are handled; the null check covers events that arrive before
        // initMyProfileData has created the verify layout.
        if (event.isGold) {
            if (mVerifyLayout != null) {
                mVerifyLayout.showGoldState();
            }
        }
    }

    @Subscribe
    public void onPhotoUploadSuccess(PhotoUploadSuccessEvent uploadSuccessEvent) {
        // Passes the event to the verify layout, which exists only once initMyProfileData has run.
        if (mVerifyLayout != null) {
            mVerifyLayout.onPhotoUploadSuccess(uploadSuccessEvent);
        }
    }

    //EventBus end
    public void cancelEdit() {
        // Guarded because registration happens only for the own profile, so other profiles have
        // nothing to unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
