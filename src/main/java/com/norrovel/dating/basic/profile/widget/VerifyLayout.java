/*
 * Shows three verification rows on a profile (gold membership, photo and income) and starts the
 * matching verification flow when one is tapped. The constructor inflates the layout, binds the
 * annotated fields and click handler, and adds the result as a child. A caller then passes a mode
 * and a profile to showVerify; only VERIFY_MY_PROFILE paints the verified states and lets taps
 * through. When a tapped photo or income row finds no uploaded pictures, an upload dialog is
 * opened with a request code, and onPhotoUploadSuccess uses that code to resume the matching flow.
 * The isPhotoVerified and isIncomeVerified flags, set while painting, turn taps on already
 * verified rows into no-ops.
 */
package com.norrovel.dating.basic.profile.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.profile.activity.VerifyActivity;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileBean;
import com.norrovel.dating.lib.bean.profile.VerifyStatus;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VerifyLayout extends LinearLayout {


    /**
     * Marks the int mode that showVerify takes; with SOURCE retention it is dropped from compiled
     * classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VerifyOptions {
    }

    /**
     * The one mode that paints verified states and lets onClick act.
     */
    public static final int VERIFY_MY_PROFILE = 1;
    /**
     * Stored by showVerify, but nothing is painted and onClick ignores every tap.
     */
    public static final int VERIFY_USER_PROFILE = 2;

    /**
     * These view fields are set during construction by the inject call in initView.
     */
    @BindViewById
    private TextView tvVerifyGold;
    @BindViewById
    private ImageView ivVerifyGold;
    @BindViewById
    private LinearLayout lnlVerifyIncome;
    @BindViewById
    private TextView tvVerifyMark;
    @BindViewById
    private TextView tvUpgrade;
    @BindViewById
    private ImageView ivVerifyIncome;
    @BindViewById
    private ImageView ivVerifyPhoto;
    @BindViewById
    private TextView tvVerifyIncome;
    @BindViewById
    private TextView tvVerifyIncomeState;
    @BindViewById
    private TextView tvVerifyPhoto;
    @BindViewById
    private TextView tvVerifyPhotoState;
    @BindViewById
    private View vDivider;

    /**
     * Set to true only in showMyVerify and never cleared in this class, so a later profile with an
     * unverified status keeps an earlier true.
     */
    private boolean isPhotoVerified;
    private boolean isIncomeVerified;

    /**
     * Carried in the upload dialog bundle and compared again in onPhotoUploadSuccess to pick which
     * flow to resume after the upload.
     */
    private final int REQUEST_AVATAR_VERIFY_PHOTO = 2001;
    private final int REQUEST_AVATAR_VERIFY_INCOME = 2002;


    private Context mContext;

    /**
     * Stays 0 until showVerify runs, so taps before that are ignored.
     */
    private int verifyType = 0;

    /**
     * Every constructor ends here; it keeps the context for starting activities and dialogs, then
     * builds the child views.
     */
    public VerifyLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public VerifyLayout(Context context) {
        this(context, null);
    }

    public VerifyLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Inflated with a null root, so the root element's layout attributes are not turned into
        // params; addView then gives it default LinearLayout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_profile_verify, null, false);
        // Must run before any bound field is used; it also wires onClick to the three row ids.
        MasonViewUtils.getInstance(getContext()).inject(this, view);
        addView(view);
    }

    @OnClickEvent(ids = {"lnlVerifyGold", "lnlVerifyPhoto", "lnlVerifyIncome"})
    private void onClick(View v) {
        // Taps on another profile, or before showVerify, do nothing.
        if (verifyType != VERIFY_MY_PROFILE) return;
        int viewId = v.getId();
        if (viewId == R.id.lnlVerifyGold) {
            // No action for members who are already gold, or when the app does not offer gold.
            if (App.getUser_2().isGolden() || !ViewUtils.getBoolean(R.bool.app_has_gold)) return;
            ActivityUtils.getInstance().openPage(mContext, "Upgrade");
        } else if (viewId == R.id.lnlVerifyPhoto) {
            if (isPhotoVerified)
                return;
            UserProfileBean userProfileBean = App.getInstance().getUser_2().getComplete_profile_info();
            // With at least one picture, verification starts at once. With none, an upload is
            // requested first, and the verification starts later from onPhotoUploadSuccess when
            // the event carries REQUEST_AVATAR_VERIFY_PHOTO.
            if (userProfileBean.getPictures() != null && userProfileBean.getPictures().size() != 0) {
                startPhotoVerification();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("ImageSelectorCallFrom", 2);
                bundle.putLong("ImageSelectorRequestCode", REQUEST_AVATAR_VERIFY_PHOTO);
                bundle.putBoolean("UploadPhotoWithoutDesc", true);
                bundle.putBoolean("needshowcenter", true);
                UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
            }
        } else if (viewId == R.id.lnlVerifyIncome) {
            if (isIncomeVerified)
                return;
            UserBean userBean = App.getInstance().getUser_2();
            UserProfileBean userProfileBean = userBean.getComplete_profile_info();
            // Income verification is gold-only. Other users get the upgrade dialog and a logged
            // event instead.
            if (userBean == null || !userBean.isGolden()) {
                AnalyticsHelper.logEvent("EVENT_UPGRADE_MYPROFILE_VERIFY_INCOME");
                CustomAlertDialogUtil.getGoldenUpgradeDialog(mContext, "", ViewUtils.getString(R.string.tips_verify_income)).show();
            } else {
                // Same upload-first pattern as the photo row, keyed by
                // REQUEST_AVATAR_VERIFY_INCOME.
                if (userProfileBean.getPictures() != null && userProfileBean.getPictures().size() != 0) {
                    startIncomeVerify();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("ImageSelectorCallFrom", 2);
                    bundle.putLong("ImageSelectorRequestCode", REQUEST_AVATAR_VERIFY_INCOME);
                    bundle.putBoolean("UploadPhotoWithoutDesc", true);
                    bundle.putBoolean("needshowcenter", true);
                    UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
                }
            }
        }
    }

    /**
     * Opens VerifyActivity on the income flow. The current photo state is passed along.
     */
    private void startIncomeVerify() {
        Intent intent = new Intent(mContext, VerifyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(VerifyActivity.EXTRA_VERIFY_TYPE, VerifyActivity.VERIFY_TYPE_INCOME);
        intent.putExtra(VerifyActivity.EXTRA_IS_VERIFY_PHOTO, isPhotoVerified);
        mContext.startActivity(intent);
    }

    /**
     * The mode is stored before the null check, so even with a null profile, taps follow the new
     * mode.
     */
    public void showVerify(@VerifyOptions int options, UserProfileBean userProfileBean) {
        this.verifyType = options;
        if (null == userProfileBean)
            return;
        if (options == VERIFY_MY_PROFILE) {
            showMyVerify(userProfileBean);
        }
    }

    /**
     * Makes the divider visible, or removes it from layout.
     */
    public void showDivider(boolean show) {
        if (show) {
            vDivider.setVisibility(VISIBLE);
        } else {
            vDivider.setVisibility(GONE);
        }
    }

    /**
     * Keeps the upgrade look only for a non-gold user in an app that offers gold. In every other
     * case, such as a gold user, or any user when app_has_gold is false, the row switches to the
     * recommended icon and label and the upgrade text is hidden.
     */
    public void showGoldState() {
        if (!App.getInstance().getUser_2().isGolden() && ViewUtils.getBoolean(R.bool.app_has_gold))
            return;

        ivVerifyGold.setImageResource(R.drawable.ic_verify_gold_activity);
        tvVerifyGold.setText(R.string.label_recommended);
        tvVerifyGold.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
        tvUpgrade.setVisibility(View.GONE);
    }


    /**
     * Null events and request codes that don't match one of the two here are ignored.
     */
    public void onPhotoUploadSuccess(PhotoUploadSuccessEvent uploadSuccessEvent) {
        if (uploadSuccessEvent == null) {
            return;
        }
        if (uploadSuccessEvent.requestCode == REQUEST_AVATAR_VERIFY_PHOTO) {
            startPhotoVerification();

        } else if (uploadSuccessEvent.requestCode == REQUEST_AVATAR_VERIFY_INCOME) {
            startIncomeVerify();
        }
    }

    /**
     * Income row: when the is_my_profile_verify_income flag is off, the row is hidden. When it is
     * on, the row is repainted only if income_verify is "1"; otherwise it keeps its inflated look.
     * The photo row follows the same "1" rule, and the gold row is refreshed last.
     */
    private void showMyVerify(UserProfileBean userProfileBean) {
        if (userProfileBean != null) {
            VerifyStatus verifyStatus = userProfileBean.getVerify_status();
            if (ViewUtils.getBoolean(R.bool.is_my_profile_verify_income)) {
                if (verifyStatus != null) {
                    // Comparing from the literal side copes with a null status string.
                    if ("1".equals(verifyStatus.getIncome_verify())) {
                        showVerifiedMoney();
                        isIncomeVerified = true;
                    }
                }
            } else {
                hideIncomeVerify();
            }

            if (verifyStatus != null) {
                if ("1".equals(verifyStatus.getPhoto_verify())) {
                    showVerifiedPhoto();
                    isPhotoVerified = true;
                }

            }

            showGoldState();
        }
    }

    /**
     * Unlike startIncomeVerify, only the verification type is sent, not the photo state.
     */
    private void startPhotoVerification() {
        Bundle bundle = new Bundle();
        bundle.putInt(VerifyActivity.EXTRA_VERIFY_TYPE, VerifyActivity.VERIFY_TYPE_PHOTO);
        ActivityUtils.getInstance().switchActivity(mContext, VerifyActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    }

    /**
     * Repaints the photo row in its verified colours and label.
     */
    private void showVerifiedPhoto() {
        ivVerifyPhoto.setImageResource(R.drawable.ic_verify_photo_activity);
        tvVerifyPhoto.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
        tvVerifyPhotoState.setText(R.string.label_verified);
        tvVerifyPhotoState.setTextColor(ViewUtils.getColor(R.color.theme_third_text_color));
    }

    /**
     * Repaints the income row, including the mark text, in its certified and verified state.
     */
    private void showVerifiedMoney() {
        ivVerifyIncome.setImageResource(R.drawable.verified_money);
        tvVerifyIncome.setText(R.string.label_certified);
        tvVerifyIncome.setTextColor(ViewUtils.getColor(R.color.theme_primary_text_color));
        tvVerifyMark.setTextColor(ViewUtils.getColor(R.color.text_tm));
        tvVerifyIncomeState.setText(R.string.label_verified);
        tvVerifyIncomeState.setTextColor(ViewUtils.getColor(R.color.theme_third_text_color));
    }

    /**
     * Hides the whole income row, not just its state label.
     */
    public void hideIncomeVerify() {
        lnlVerifyIncome.setVisibility(View.GONE);
    }


}
