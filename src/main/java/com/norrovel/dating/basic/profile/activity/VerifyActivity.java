/*
 * Runs a verification screen in one of two flows, chosen by intent extras: a photo-only flow, or
 * an income flow that goes in two steps, first an identity photo and then a tax document.
 * getExtraData fills verifyType and isVerifyPhoto, and the toolbar, menu and initUI all read those
 * two fields to decide titles, texts and which views are shown. Either button opens the
 * upload-photo dialog, and the cropped image comes back through EventBus to onPhotoUploadSuccess,
 * which hands it to uploadBitmap to send with HttpApiClient.uploadVerify. A successful income
 * identity upload switches the screen to the tax step in place and keeps the identity image in
 * verifyBitmap. A successful final upload shows a dialog that closes the activity. The EventBus
 * registration made in initUI is released in onDestroy.
 */
package com.norrovel.dating.basic.profile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.basic.R;
import com.norrovel.dating.basic.http.HttpApiClient;
import com.norrovel.dating.basic.profile.adapter.VerifyTaxAdapter;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.dialog.CustomProgressDialog;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.norrovel.dating.lib.event.VerifyEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.UploadPhotoUtil;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.BeautifulSlipButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * The layout is named by a resource-name string, not an R id, so renaming the layout file means
 * changing this string too.
 */
@BindLayoutById(layoutId = "activity_verify")
public class VerifyActivity extends ToolbarActivity {

    /**
     * Intent extra read in getExtraData; the expected values are VERIFY_TYPE_PHOTO or
     * VERIFY_TYPE_INCOME.
     */
    public static final String EXTRA_VERIFY_TYPE = "verify_type";

    /**
     * When true, an income flow opens directly on the tax-document step and treats the identity
     * photo as already done.
     */
    public static final String EXTRA_IS_VERIFY_PHOTO = "is_verify_photo";

    public static final int VERIFY_TYPE_PHOTO = 0;

    public static final int VERIFY_TYPE_INCOME = 1;

    @BindViewById
    private TextView tvHeader;

    @BindViewById
    private TextView tvTitle;

    @BindViewById
    private TextView tvContent;

    @BindViewById
    private TextView tvNote;

    @BindViewById
    private ImageView ivLicense;

    @BindViewById
    private ViewPager mViewPager;

    @BindViewById
    private LinearLayout lnlIndicate;

    @BindViewById
    private View vIndicate0;

    @BindViewById
    private View vIndicate1;

    @BindViewById
    private View vBottomSpace;

    @BindViewById
    private Button btnVerifyPhoto;

    @BindViewById
    private Button btnVerifyIncome;

    @BindViewById
    private BeautifulSlipButton bsbVerifyPhoto;

    private MenuItem moreMenu;

    private int verifyType;

    /**
     * Step switch for the income flow: false means the identity photo is still due, true means the
     * tax document is. The upload success callback sets it to true.
     */
    private boolean isVerifyPhoto = false;

    /**
     * Exactly two sample images, which matches the two indicator dots that changeIndicate toggles.
     */
    private int[] verifyTaxArray = new int[]{R.drawable.image_verify_tax_01, R.drawable.image_verify_tax_02};

    /**
     * Holds the first cropped image of an income flow across later events. It is cleared on a
     * failed upload while isVerifyPhoto is still false.
     */
    private Bitmap verifyBitmap;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_verify_more, menu);
        // Kept for onPrepareOptionsMenu, which reads its action view and so depends on this having
        // run first.
        moreMenu = menu.findItem(R.id.action_verify_more);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In the photo flow the item is only hidden; the click listener below is still attached.
        if (verifyType == VERIFY_TYPE_PHOTO) {
            menu.findItem(R.id.action_verify_more).setVisible(false);
        }
        // The action view is cast to a ViewGroup, and its first child gets the click. Each time
        // the menu is prepared, the listener is attached again and replaces the previous one.
        ViewGroup viewGroup = (ViewGroup) MenuItemCompat.getActionView(moreMenu);
        View v = viewGroup.getChildAt(0);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.getInstance().switchActivity(mContext, VerifyMoreActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
        // A missing extra defaults to the photo flow.
        verifyType = getIntent().getIntExtra(EXTRA_VERIFY_TYPE, VERIFY_TYPE_PHOTO);
        // Defaults to false, so an income flow starts at the identity-photo step unless the caller
        // says otherwise.
        isVerifyPhoto = getIntent().getBooleanExtra(EXTRA_IS_VERIFY_PHOTO, false);
    }

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // The toolbar's first child is treated as the navigation button. Its icon is tinted to the
        // disabled colour while pressed and restored on release or cancel.
        mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mToolbar != null && mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;

                        default:
                            break;
                    }
                }
                // Returning false leaves the touch unconsumed, so the button's own click handling
                // still runs.
                return false;
            }
        });
        // Any type other than income gets the photo title at the default size.
        if (VERIFY_TYPE_INCOME == verifyType) {
            setCenterTitle(R.string.label_verify_income);
            setCenterTitleSize(18);
        } else {
            setCenterTitle(R.string.label_verify_photo);
        }
    }

    @Override
    protected void initUI() {
        if (verifyType == VERIFY_TYPE_PHOTO) {
            tvHeader.setText(R.string.label_verify_photo_header);
            tvTitle.setText(R.string.label_verify_photo_method_title);
            tvContent.setText(R.string.label_verify_photo_method_detail);
            tvNote.setVisibility(View.VISIBLE);
            tvNote.setText(R.string.label_verify_photo_method_note);

            btnVerifyPhoto.setText(R.string.btn_verify_now);

            bsbVerifyPhoto.setVisibility(View.GONE);
        } else if (verifyType == VERIFY_TYPE_INCOME) {
            tvHeader.setText(R.string.label_verify_income_header);
            // true shows the tax step: no title, tax sample pager instead of the licence image,
            // identity button disabled and income button enabled. false shows the reverse, with
            // the income button visible but disabled until the identity upload succeeds.
            if (isVerifyPhoto) {
                tvTitle.setVisibility(View.GONE);
                tvContent.setText(R.string.label_verify_tax_method_content);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.label_verify_income_method_title);
                tvContent.setText(R.string.label_verify_income_method_content);
            }
            tvNote.setVisibility(View.GONE);

            btnVerifyIncome.setVisibility(View.VISIBLE);
            btnVerifyIncome.setEnabled(isVerifyPhoto);

            ivLicense.setVisibility(isVerifyPhoto ? View.GONE : View.VISIBLE);
            mViewPager.setVisibility(isVerifyPhoto ? View.VISIBLE : View.GONE);
            lnlIndicate.setVisibility(isVerifyPhoto ? View.VISIBLE : View.GONE);

            btnVerifyPhoto.setText(R.string.btn_verify_identity);
            btnVerifyPhoto.setEnabled(!isVerifyPhoto);

            bsbVerifyPhoto.setVisibility(isVerifyPhoto ? View.GONE : View.VISIBLE);

            btnVerifyIncome.setText(R.string.btn_verify_income);

            bsbVerifyPhoto.updateSwitchState(true);

            vBottomSpace.setVisibility(View.VISIBLE);
        }

        // The adapter is set in every flow, although the pager is only made visible in the income
        // tax step.
        mViewPager.setAdapter(new VerifyTaxAdapter(mActivity, verifyTaxArray));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeIndicate(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Without this registration onPhotoUploadSuccess would never receive crops. It is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Any index other than 0 marks the second dot. For example, page 1 gives vIndicate0 the normal
     * shape and vIndicate1 the active one.
     */
    private void changeIndicate(int index) {
        if (index == 0) {
            vIndicate0.setBackground(ViewUtils.getDrawable(R.drawable.shape_verify_indicate_activity));
            vIndicate1.setBackground(ViewUtils.getDrawable(R.drawable.shape_verify_indicate_normal));
        } else {
            vIndicate0.setBackground(ViewUtils.getDrawable(R.drawable.shape_verify_indicate_normal));
            vIndicate1.setBackground(ViewUtils.getDrawable(R.drawable.shape_verify_indicate_activity));
        }
    }

    /**
     * Both buttons act the same way. Whether a pick counts as identity or tax is decided later
     * from isVerifyPhoto and verifyBitmap, not from which button was pressed.
     */
    @OnClickEvent(ids = {"btnVerifyPhoto", "btnVerifyIncome"})
    @Override
    public void onClick(View view) {
        if (mContext != null) {
            // Rapid repeat taps are dropped, so the dialog is not opened twice.
            if (!ViewUtils.isFastClick()) {
                Bundle bundle = new Bundle();
                bundle.putInt("ImageSelectorCallFrom", 100);
                UploadPhotoUtil.showUploadPhotoDialog(mContext, bundle);
            }
        }
    }

    @Subscribe
    public void onPhotoUploadSuccess(PhotoUploadSuccessEvent event) {
        // For income, the first cropped image is stored and sent as both images; a failed upload
        // before the photo step drops it. Later events send the stored image plus the new crop,
        // which may be null on this path. For photo, the crop
        // is sent alone, and a null crop is dropped.
        if (verifyBitmap == null) {
            if (verifyType == VERIFY_TYPE_PHOTO) {
                if (event.croppedBitmap != null) {
                    uploadBitmap(event.croppedBitmap, null);
                }
            } else if (verifyType == VERIFY_TYPE_INCOME) {
                if (event.croppedBitmap != null) {
                    verifyBitmap = event.croppedBitmap;
                    uploadBitmap(verifyBitmap, event.croppedBitmap);
                }
            }
        } else {
            // Worked trace for an income flow with isVerifyPhoto false: crop A sends (A, A) as
            // ["income", "photo"]. Success sets isVerifyPhoto, and crop B then arrives here and
            // sends (A, B) as ["income"].
            uploadBitmap(verifyBitmap, event.croppedBitmap);
        }
    }

    /**
     * The verifyBitmap parameter shadows the field, so the callbacks below use
     * VerifyActivity.this.verifyBitmap to reach the stored image.
     */
    private void uploadBitmap(Bitmap verifyBitmap, Bitmap idBitmap) {
        // The dialog is local and captured by the callbacks. onFinish, onFailure and onError each
        // cancel it only if it is still showing.
        CustomProgressDialog loadingProgressDialog = new CustomProgressDialog(mContext);
        loadingProgressDialog.show();

        // JSON array of step names. The photo flow sends ["photo"], the income tax step sends
        // ["income"], and the income identity step sends ["income", "photo"]. It is read at
        // request time, before a success can change isVerifyPhoto.
        String verifyTypes = "[\"photo\"]";

        if (verifyType != VERIFY_TYPE_PHOTO) {
            if (isVerifyPhoto) {
                verifyTypes = "[\"income\"]";
            } else {
                verifyTypes = "[\"income\", \"photo\"]";
            }
        }

        HttpApiClient.uploadVerify(verifyTypes, verifyBitmap, idBitmap).enqueue(new CustomCallBack<BaseBean>() {
            @Override
            public void onSuccess(Call<BaseBean> call, BaseBean response) {
                if (mContext != null) {
                    // This check runs before isVerifyPhoto is set below. That order is why a
                    // successful income identity upload does not show the closing dialog and keeps
                    // the screen open for the tax step.
                    if (isVerifyPhoto || verifyType == VERIFY_TYPE_PHOTO) {
                        final CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder().setTitle(R.string.tips_upload_verify_photo_successfully)
                                .setMsg(R.string.tips_verify_photo_reviewing)
                                .setNegativeButton(R.string.OK, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mActivity != null) {
                                            mActivity.finish();
                                        }
                                    }
                                });
                        dialog.show();
                    }
                    // Repeats initUI's tax-step layout in place. verifyBitmap is left set, so the
                    // next crop is sent together with the identity image.
                    if (verifyType == VERIFY_TYPE_INCOME && !isVerifyPhoto) {
                        btnVerifyPhoto.setEnabled(false);
                        btnVerifyIncome.setEnabled(true);

                        tvTitle.setVisibility(View.GONE);
                        tvContent.setText(R.string.label_verify_tax_method_content);
                        tvNote.setVisibility(View.GONE);

                        isVerifyPhoto = true;

                        ivLicense.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.VISIBLE);
                        lnlIndicate.setVisibility(View.VISIBLE);
                    }

                    // Posted after every successful upload and carries the flow type.
                    VerifyEvent event = new VerifyEvent();
                    event.type = verifyType;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onFinish(Call<BaseBean> call) {
                // The progress dialog is closed after the base class has done its own finish
                // handling.
                super.onFinish(call);
                if (loadingProgressDialog.isShowing()) {
                    loadingProgressDialog.cancel();
                }
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                ToastUtils.textToast(R.string.network_unavailable);
                // A failed identity photo is not kept, so the next pick is sent as a new first.
                if (!isVerifyPhoto) VerifyActivity.this.verifyBitmap = null;
                if (loadingProgressDialog.isShowing()) {
                    loadingProgressDialog.cancel();
                }
            }

            @Override
            public void onError(BaseBean error) {
                ToastUtils.textToast(R.string.tips_upload_verify_photo_failed);
                // Same reset as in onFailure, here for an error response, so the next pick starts
                // over as a first image.
                if (!isVerifyPhoto) VerifyActivity.this.verifyBitmap = null;
                if (loadingProgressDialog.isShowing()) {
                    loadingProgressDialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so that no further crop events reach a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
