/*
 * Runs a one-to-one chat screen. A live Realm query of messages is bound to ChatListAdapter, which
 * shows one page of them, and swipe-refresh asks syncMessage for older pages. Those results come
 * back as IMChatUIEvent on the EventBus and move the minDate cursor and the adapter's show size.
 * Server profile data arrives through updatedUI, which sets the wink and reply permissions and
 * edits the action-sheet labels in menuLabels; block, wink, share and open-profile events edit the
 * same labels and flags. The flags isPull, isBottom and oldSize tell setListViewPosition where to
 * scroll after each change, and onDestroy undoes the EventBus registration made in initUI.
 */
package com.norrovel.dating.message.singlechat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.am.utility.cache.ACache;
import com.norrovel.dating.lib.analysis.AnalyticsHelper;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.BaseActivity;
import com.norrovel.dating.lib.app.LifeCycleHander;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.constant.im.UserType;
import com.norrovel.dating.lib.dialog.ActionSheetDialog;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.RefuseApproveEvent;
import com.norrovel.dating.lib.event.ReportSendPhotoEvent;
import com.norrovel.dating.lib.event.SendMessageEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.event.UserGoldServiceEvent;
import com.norrovel.dating.lib.event.UserWinkEvent;
import com.norrovel.dating.lib.listener.OnReportListener;
import com.norrovel.dating.lib.report.ReportUtil;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.BeanPropertiesUtil;
import com.norrovel.dating.lib.utils.CustomAlertDialogUtil;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.FileUtil;
import com.norrovel.dating.lib.utils.IntentUtils;
import com.norrovel.dating.lib.utils.RateUsUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.lib.widget.SnackTopPopup;
import com.norrovel.dating.lib.widget.TopReminder;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.IMUtils;
import com.norrovel.dating.message.im.MsgChangedListener;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.adapter.ChatListAdapter;
import com.norrovel.dating.message.singlechat.task.IMClearUnreadTask;
import com.norrovel.dating.message.util.AdapterUtils;
import com.norrovel.dating.message.widget.ChatInput;
import com.norrovel.dating.message.widget.ChatListView;
import com.norrovel.dating.message.widget.MessageRelativeLayout;
import com.norrovel.dating.message.xmpp.XMPPState;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat.ChatMessageListener;

@BindLayoutById(layoutId = "activity_single_chat")
public class ChatActivity extends ChatDataActivity implements MsgChangedListener,
																															 ChatMessageListener,
																															 ChatInput.OnEditListener,
																															 SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Request codes that route onActivityResult: a camera capture or a gallery pick both lead to
	 * ImagePreviewActivity, and only its confirmed result (IMAGE_PREVIEW) sends an image.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int IMAGE_STORE = 200;
	private static final int IMAGE_PREVIEW = 400;

	@BindViewById
	private MessageRelativeLayout mMessageRelativeLayout;

	@BindViewById
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@BindViewById
	private ChatListView mChatListView;

	@BindViewById
	private TopReminder mTopReminder;

	@BindViewById
	private ChatInput mChatInput;

	private LinearLayout topReminderContent;

	private ImageView topReminderIcon;

	private TextView topReminderTv;
	public ChatListAdapter mAdapter;
	public RealmResults<Msg> mDataArrays;

	@BindViewById
	private LinearLayout lnlTipsContainer;

	@BindViewById
	private TextView tvUpgrade;

	@BindViewById
	private Button btnFeedback;

	@BindViewById
	private Button btnBrowse;

	@BindViewById
	private TextView btnOpenProfile;

	@BindViewById
	private TextView tvBlockedTips;

	/**
	 * Messages shown at first and requested per history page. bindDataView gives it to setShowSize
	 * and initUI gives it to syncMessage, so the first request asks for 16 with a null minDate.
	 */
	private int pageSize = 16;

	/**
	 * Cleared or set by updatedUI, by the adapter's updateWinkState callback and by UserWinkEvent;
	 * onUserEventWink reads it to decide whether to show one extra message.
	 */
	public boolean canWink = true;

	/**
	 * Set only when updatedUI gets error code 125. It switches the toolbar menu from the profile
	 * action to the delete action and is passed to the adapter at creation.
	 */
	private boolean isShowDelete = false;

	/**
	 * Set by onRefresh and cleared by setListViewPosition, which then keeps the reader near the
	 * old top instead of jumping to the end.
	 */
	public boolean isPull = false;

	/**
	 * True while a finger is down on the message list, false after up or cancel.
	 */
	public boolean isStopUI = false;
	/**
	 * Set by sendMsg so that the next setListViewPosition re-attaches the adapter and scrolls to
	 * the newest message.
	 */
	public boolean isBottom = false;
	public boolean isBlock = false;
	/**
	 * Becomes true on the first history result. Until then onRefresh shows the spinner but does
	 * not call syncMessage.
	 */
	public boolean isInitMessageHistory = false;
	private Uri fileUri;
	/**
	 * Date of the oldest loaded message, taken from each history event and sent back to
	 * syncMessage as the cursor for the next older page; null means no page has loaded yet.
	 */
	private Date minDate = null;
	/**
	 * The adapter holds this same instance, so updatedUI copies fields into it rather than
	 * replacing it, and the adapter sees the new values.
	 */
	private UserInfoXMPPBean mUserInfoXMPPBean = new UserInfoXMPPBean();
	private boolean isUnread = true;
	/**
	 * Adapter count just before a pull, used by setListViewPosition to find the first newly loaded
	 * row.
	 */
	private int oldSize = 0;
	/**
	 * Labels of the action sheet, kept across rebuilds of the dialog. Share and unshare go at
	 * index 1, and block or delete entries are inserted just before the last label.
	 */
	private List<String> menuLabels;

	private ActionSheetDialog actionSheetDialog;
	/**
	 * The block or unblock label that is in menuLabels right now, kept so its index can be found
	 * and swapped in place.
	 */
	private String subMenuBlockUser;
	/**
	 * The share or unshare label that is in menuLabels right now; indexOf on it gives -1 until one
	 * has been inserted.
	 */
	private String subMenuShareUser;

	@Override
	protected void initTopBar() {

		mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
		// Tints the navigation icon with the disabled colour while the toolbar's first child is
		// pressed, and restores the theme colour on up or cancel. Returning false leaves the
		// normal click handling in place.
		mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null == mToolbar || null == mToolbar.getNavigationIcon()) {
					return false;
				}
				switch (event.getAction()) {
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
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_message, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
			// Support, live-support and counselor chats get neither the profile nor the delete
			// action. Other chats show delete only after error 125 and the profile action
			// otherwise.
			final UserType userType = IMUtils.getImUserType(chatUser, getResources().getBoolean(R.bool.is_show_MMCounselor));
			if (UserType.LIVESUPPORT == userType || UserType.SUPPORT == userType|| UserType.MMCOUNSELOR == userType) {
				menu.findItem(R.id.action_message_profile).setVisible(false);
				menu.findItem(R.id.action_message_delete).setVisible(false);
			} else {
				if (isShowDelete) {
					menu.findItem(R.id.action_message_profile).setVisible(false);
					menu.findItem(R.id.action_message_delete).setVisible(true);
				} else {
					menu.findItem(R.id.action_message_profile).setVisible(true);
					menu.findItem(R.id.action_message_delete).setVisible(false);
				}
			}
		MenuItem profileItem = menu.findItem(R.id.action_message_profile);
		// The profile item uses an action view, and the click goes to that view's first child.
		// Each tap either closes the sheet or rebuilds it with initActionSheet, so the labels
		// shown match menuLabels at that moment; nothing happens before the first sheet exists.
		ViewGroup menuItemFrame = (ViewGroup) MenuItemCompat.getActionView(profileItem);
		menuItemFrame.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != actionSheetDialog) {
					if(actionSheetDialog.isShowing()){
						actionSheetDialog.dismissMenu();
					}else {
						initActionSheet();
						actionSheetDialog.showMenu();
					}
				}
			}
		});
			return super.onPrepareOptionsMenu(menu);
	}





	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Hides the soft keyboard before any menu action can leave the screen.
		InputMethodManager inputMethodManager =
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(getCurrentFocus()!=null)
			inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			back();
		}else if (itemId == R.id.action_message_delete) {

			// Unlike the action-sheet path, this menu action deletes without a confirmation dialog
			// and then leaves through back(), which saves the draft first.
			deleteConversation();

			back();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initUI() {
		// Order matters here. bindDataView creates mAdapter and sets its show size, syncMessage
		// reads that size for the first page, and initActionSheet reads mAdapter.getCount().
		super.initUI();
		initTopReminder();
		initView();
		bindDataView();

		syncMessage(chatUser, minDate, mAdapter.getShowSize(), pageSize);

		initActionSheet();
		EventBus.getDefault().register(this);
	}

	private void initTopReminder(){
		topReminderContent = mTopReminder.getContent();
		topReminderIcon = mTopReminder.getIcon();
		topReminderTv = mTopReminder.getTextView();
		topReminderTv.setGravity(Gravity.CENTER);
	}
	private void initView() {
		mKeyBoardListener = new ToolbarActivity.KeyBoardListener() {
			@Override
			public void onHideKeyboard() {

			}

			@Override
			public void onShowKeyboard(int keyboardHeight) {
				// Moves the list toward its end when the keyboard opens, so recent messages stay
				// in view.
				mChatListView.setSelection(mChatListView.getBottom());
			}
		};
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mChatListView.setFocusable(false);

		mChatListView.setFocusableInTouchMode(false);
		// A touch on the list collapses any open input panel and sets isStopUI until the finger
		// lifts, and a drag hides the keyboard. Returning false lets the list still scroll.
		mChatListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isStopUI = true;
						mChatInput.setInputMode(ChatInput.InputMode.NONE);

						break;
					case MotionEvent.ACTION_UP:
						isStopUI = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						isStopUI = false;
						break;
					case MotionEvent.ACTION_MOVE:
						ScreenUtils.hideSoftKeyboardIfShow(ChatActivity.this);
						break;
					default:
						break;
				}

				return false;
			}
		});
		mMessageRelativeLayout.setListView(mChatListView);

		// At first only gold members can reply. updatedUI and the Realm listener below may enable
		// replying later.
		mChatInput.setCanReply(getUser_2().isGolden());
		mChatInput.setHint(ViewUtils.getString(R.string.hint_message_send));

		// The rate-us dialog appears only when the launch intent asks for it and RateUsUtil allows
		// it now.
		if (getIntent().getBooleanExtra("messageRateUs", false) && RateUsUtil.shouldShow(mContext)) {
			RateUsUtil.showRateUsDialog(mContext, getString(R.string.you_have_got_a_mutual_match));
		}
	}

	private void bindDataView() {
		if (null != chatUser) {
			mToolbar.setTitle("");
			final UserType userType = IMUtils.getImUserType(chatUser, ViewUtils.getBoolean(R.bool.is_show_MMCounselor));

			if (userType == UserType.SUPPORT) {
				setCenterTitle("Support");
				btnFeedback.setVisibility(View.VISIBLE);
				mChatInput.setVisibility(View.GONE);
			} else if (userType == UserType.LIVESUPPORT) {
				setCenterTitle("Live Support");
				btnFeedback.setVisibility(View.GONE);
				mChatInput.setVisibility(View.VISIBLE);
			} else if (userType == UserType.MMCOUNSELOR) {
				setCenterTitle("MM Counselor");
				btnFeedback.setVisibility(View.GONE);
				mChatInput.setVisibility(View.VISIBLE);
			} else if ("1".equals(chatUser.getBlock_by_me())) {
				setCenterTitle(chatUser.getUsername());
				btnFeedback.setVisibility(View.GONE);
				mChatInput.setVisibility(View.GONE);
			} else {
				setCenterTitle(chatUser.getUsername());
				btnFeedback.setVisibility(View.GONE);
				mChatInput.setVisibility(View.VISIBLE);
			}
		}

		// A live Realm result: its change listener runs again every time the stored messages
		// change.
		mDataArrays = getMsgList();

		mAdapter = new ChatListAdapter((BaseActivity) mActivity, mDataArrays, chatUser, mUserInfoXMPPBean, new ChatListAdapter.MessageChatResend() {
			@Override
			public void sendMessageAgain(Msg msg, Runnable runnable) {
				resendMsg(msg);
			}
		}, new AdapterUtils.RefreshUI() {
			@Override
			public void onProfileClick() {
				showProfileClose(false);
			}

			@Override
			public void updateWinkState(boolean isWinked) {
				canWink = isWinked;
			}
		}, isShowDelete);
		mAdapter.setContentView(mContentView);

		mAdapter.setShowSize(pageSize);
		mChatListView.setAdapter(mAdapter);

		mDataArrays.addChangeListener(new RealmChangeListener<RealmResults<Msg>>() {
			@Override
			public void onChange(RealmResults<Msg> element) {
				for (Msg msg : element) {
					// Each change rescans all messages. A send state of 2004 reloads the chat user
					// and stops the scan. An incoming message (fromMe 0) that is not sysinfo,
					// match success or wink enables replying unless the chat user is a guest, so a
					// single received CHAT row is enough.
					if (msg.getSendState() == 2004) {
						getChatUser();
						break;
					} else if (msg.getFromMe() == 0
									&& !MsgType.TYPE.SYSINFO.toString().equals(msg.getType())
									&& !MsgType.TYPE.MATCH_SUCCESS.toString().equals(msg.getType())
									&& !MsgType.TYPE.WINK.toString().equals(msg.getType())) {
						if (!"1".equals(chatUser.getIsGuest())) {
							mChatInput.setCanReply(true);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				showOrHideUpgradeTips();
			}

		});
		mChatInput.setListener(this);

		// Restores the unsent draft saved under this user's id by storeDraft.
		String draft = ScreenUtils.MessageDraftUtils.fetch(mContext, "" + chatUser.getUserid());
		if (!TextUtils.isEmpty(draft)) {
			mChatInput.setText(draft);
		}

		if (getTipsShow()) {
			firstMsgTip();
		}
	}

	public boolean getTipsShow() {
		// Tips show only for non-service usernames and only until the ACache key has been stored,
		// which happens when the first-message dialog's button is tapped.
		return !"LiveSupport".equals(chatUser.getUsername())
						&& !"support".equals(chatUser.getUsername())
						&& !"MMCounselor".equals(chatUser.getUsername())
						&& null == ACache.get(mContext).getAsString("ACACHE_KEY_MESSAGE_TIPS_SHOW");
	}

	private void firstMsgTip() {
		// The dialog appears only when no IMUser rows exist yet. The cache key is written only
		// from its button, so closing it any other way lets it show again next time. The Realm
		// opened by the DAO is closed on every path.
		MessageDao dao = new MessageDao();
		RealmResults<IMUser> imUsers = dao.getIMUser();
		if (0 == imUsers.size()) {
			CustomAlertDialog builder = new CustomAlertDialog(mContext).builder();
			builder.setIconWithTheme(ContextCompat.getDrawable(mContext, R.drawable.icon_reporticon), true);
			builder.setIconSize(ScreenUtils.dip2px(mContext, 45), ScreenUtils.dip2px(mContext, 45));
			builder.setMsg(R.string.first_message_tip);
			builder.setNegativeButton(R.string.first_message_btn, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ACache.get(mContext).put("ACACHE_KEY_MESSAGE_TIPS_SHOW", "YES");
				}
			});
			builder.show();
		}
		dao.closeRealm();
	}

	public void showProfileClose(boolean isShow) {


		// When asked to show, the tips container stays hidden if the upgrade tip applies.
		// Otherwise it appears, and if the list was already at the bottom a scroll to the end is
		// posted so it runs after the visibility change.
		if (isShow) {
			if (isShowUpgradeTips()) {
				lnlTipsContainer.setVisibility(View.GONE);
			} else {
				lnlTipsContainer.setVisibility(View.VISIBLE);
				if (isListViewReachBottomEdge(mChatListView)) {
					App.getHandler().post(new Runnable() {

						@Override
						public void run() {
							mChatListView.setSelection(mChatListView.getCount());
						}
					});
				}
			}
		} else {
			lnlTipsContainer.setVisibility(View.GONE);
		}
	}

	public boolean isListViewReachBottomEdge(final ListView listView) {
		boolean result = false;
		// True only when the last item is visible and its bottom edge lies inside the list. For
		// example, with 10 items, first visible 5 and last visible 9, the child at index 4 is
		// measured.
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			if (bottomChildView != null) {

				if (listView.getHeight() >= bottomChildView.getBottom()) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;

	}

	private boolean isShowUpgradeTips() {
		// True when the adapter's collection is empty or has no qualifying message. For gold users
		// that means no incoming chat, image or email; for others, no outgoing one. A null adapter
		// or collection gives false. Example: a non-gold user who has sent one CHAT gets false.
		if (null != mAdapter && null != mAdapter.getColl()) {
			if (mAdapter.getColl().size() == 0) {
				return true;
			} else {
				for (int i = 0; i < mAdapter.getColl().size(); i++) {
					final Msg item = mAdapter.getColl().get(i);
					if (App.getUser_2().isGolden()) {
						if ((MsgType.TYPE.CHAT.toString().equals(item.getType())
										|| MsgType.TYPE.IMAGE.toString().equals(item.getType())
										|| MsgType.TYPE.EMAIL.toString().equals(item.getType()))
										&& item.getFromMe() != 1) {
							return false;
						}
					} else {
						if ((MsgType.TYPE.CHAT.toString().equals(item.getType())
										|| MsgType.TYPE.IMAGE.toString().equals(item.getType())
										|| MsgType.TYPE.EMAIL.toString().equals(item.getType()))
										&& item.getFromMe() == 1) {
							return false;
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void updatedUI(String errorCode ,UserInfoXMPPBean userInfoXMPPBean) {
		// "0" means the profile loaded, and "125" means this member was removed; other codes
		// change nothing.
		if ("0".equals(errorCode)) {
			// Winking is allowed only when the profile is open ("1") and not yet winked ("0").
			if ("1".equals(userInfoXMPPBean.getIsOpenProfile()) && "0".equals(userInfoXMPPBean.getIsWinked())) {
				canWink = true;
			} else {
				canWink = false;
			}
			if (App.getUser_2().isGolden()) {
				mChatInput.setCanReply(true);
			} else {
				mChatInput.setCanReply(userInfoXMPPBean.getCan_reply().intValue() == 1);
			}

				if (userInfoXMPPBean.getBlock_by_me().equals("1")) {
					subMenuBlockUser = ViewUtils.getString(R.string.label_unblock);
					showReminder(true);
					isBlock = true;
				} else {
					isBlock = false;
					subMenuBlockUser = ViewUtils.getString(R.string.label_block);
					showProfileClose();
					mChatInput.setVisibility(View.VISIBLE);
					btnBrowse.setVisibility(View.GONE);
				}

			// Swaps the block label in place, or inserts it before the last label the first time.
			// Example: [A, B, C] becomes [A, B, X, C].
			int index = menuLabels.indexOf(subMenuBlockUser);
			if(-1 == index){
				menuLabels.add(menuLabels.size() -1, subMenuBlockUser);
			}else {
				menuLabels.set(index, subMenuBlockUser);
			}


			if (isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures()) && "1".equals(userInfoXMPPBean.getIsOpenProfile()) && !userInfoXMPPBean.getBlock_by_me().equals("1")) {
					if (userInfoXMPPBean.getUser_can_access_my_private_ablum() == 1) {
						index = menuLabels.indexOf(subMenuShareUser);
						if(-1 == index){
							menuLabels.add(1, ViewUtils.getString(R.string.unshare_private_photos));
						}else {
							menuLabels.set(index, ViewUtils.getString(R.string.unshare_private_photos));
						}
						subMenuShareUser = ViewUtils.getString(R.string.unshare_private_photos);
					} else {
						index = menuLabels.indexOf(subMenuShareUser);
						if(-1 == index){
							menuLabels.add(1, ViewUtils.getString(R.string.share_private_photos));
						}else {
							menuLabels.set(index, ViewUtils.getString(R.string.share_private_photos));
						}
						subMenuShareUser = ViewUtils.getString(R.string.share_private_photos);
					}
				} else {
					isSharePhotos(false, false, true);
				}
			try {
				// A failed copy is printed and ignored, so the adapter keeps the previous values.
				BeanPropertiesUtil.copyProperties(userInfoXMPPBean, mUserInfoXMPPBean);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Refreshes the list and recomputes the upgrade tip with the new permissions.
			notifyDataSetChanged();
		} else if ("125".equals(errorCode)) {
			// A removed member gets a reminder banner, no input and no browse button.
			// invalidateOptionsMenu then rebuilds the toolbar to show the delete action.
			isShowDelete = true;
			mTopReminder.show(getString(R.string.message_self_remove_member));
			mChatInput.setVisibility(View.GONE);
			btnBrowse.setVisibility(View.GONE);
			invalidateOptionsMenu();
		}
	}

	private void showProfileClose() {
		// profile hidden from everyone or shown to favorites only: show the tips
		final boolean hideToAll = LockSharedpreferences.getHideToAll(mContext);
		if (hideToAll) {
			showProfileClose(hideToAll);
		} else {
			final boolean favoriteOnly = LockSharedpreferences.getShowtofavoriteonly(mContext);
			if (favoriteOnly) {
				// With favorites-only, the tips show only once the profile bean has loaded and the
				// user is not a favorite. There is no else branch, so otherwise the container
				// keeps its current visibility.
				if (null != mUserProfileItemBean && !mUserProfileItemBean.isFavorited()) {
					showProfileClose(true);
				}
			} else {
				showProfileClose(false);
			}
		}
	}

	private void openReport() {
		String[] reportArray=ViewUtils.getStringArray(R.array.reportOption);
		// Needs mUserProfileItemBean to be loaded, since the report is filed against its user id.
		// On success a plain acknowledgement dialog is shown.
		ReportUtil.openReport(mActivity,reportArray, mUserProfileItemBean.getUsr_id(), null, new OnReportListener() {
			@Override
			public void onReportSuccess() {
				CustomAlertDialog reportedDialog = new CustomAlertDialog(mActivity).builder().setTitle(ViewUtils.getString(com.norrovel.dating.lib.R.string.Reported_common_words))
								.setNegativeButton(com.norrovel.dating.lib.R.string.label_ok, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
				reportedDialog.show();
			}
		});
	}
	private void showReminder(boolean isShow){

		// Showing fills the banner with the blocked text formatted with the username, hides the
		// keyboard and input, and hides the tips. Hiding restores the input and recomputes the
		// tips through showProfileClose.
		if(isShow) {
			String blockStr = String.format(getString(R.string.message_blocked_member), chatUser.getUsername());
			SpannableString spanStr = new SpannableString(blockStr);
			topReminderContent.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(spanStr)) {
				topReminderTv.setText(spanStr);
				ScreenUtils.hideSoftKeyboardIfShow(this);
				topReminderTv.setHighlightColor(Color.TRANSPARENT);
				topReminderTv.setMovementMethod(LinkMovementMethod.getInstance());
				mChatInput.setVisibility(View.GONE);
			}
			topReminderIcon.setVisibility(View.GONE);
			showProfileClose(false);

		}else{
			topReminderContent.setVisibility(View.GONE);
			mChatInput.setVisibility(View.VISIBLE);
			showProfileClose();
			mChatInput.setVisibility(View.VISIBLE);
			btnBrowse.setVisibility(View.GONE);
		}
	}

	@Override
	public void isSharePhotos(boolean isShare, boolean showToast, boolean isDeleteAll) {
		// Ignored once finishing. isDeleteAll removes both share labels. Otherwise the label at
		// subMenuShareUser's index is swapped, or inserted at index 1 if absent, and
		// mUserProfileItemBean's album-access flag is updated; showToast adds a one-time toast.
		if (!isFinishing()) {
			if (isDeleteAll) {
				menuLabels.remove(ViewUtils.getString(R.string.share_private_photos));
				menuLabels.remove(ViewUtils.getString(R.string.unshare_private_photos));
			} else if (!isShare) {
				if (showToast) {
					ToastUtils.textToastOnce(this, R.string.toast_stopped_sharing_private_photos);
				}

				int index = menuLabels.indexOf(subMenuShareUser);
				if(-1 == index){
					menuLabels.add(1, ViewUtils.getString(R.string.share_private_photos));
				}else {
					menuLabels.set(index, ViewUtils.getString(R.string.share_private_photos));
				}
				subMenuShareUser = ViewUtils.getString(R.string.share_private_photos);
				mUserProfileItemBean.setUser_can_access_my_private_ablum(1);
			} else {
				if (showToast) {
					ToastUtils.textToastOnce(this, R.string.toast_shared_private_photos_successfully);
				}
				int index = menuLabels.indexOf(subMenuShareUser);

				if(-1 == index){
					menuLabels.add(1, ViewUtils.getString(R.string.unshare_private_photos));
				}else {
					menuLabels.set(index, ViewUtils.getString(R.string.unshare_private_photos));
				}

				subMenuShareUser = ViewUtils.getString(R.string.unshare_private_photos);
				mUserProfileItemBean.setUser_can_access_my_private_ablum(0);
			}

		}
	}

	private void initActionSheet() {
		String[] menuLabelArray = ViewUtils.getStringArray(R.array.messageTypeOption);
		// Labels are built from the array only when the list is null or empty, so later edits
		// survive each rebuild of the dialog. An entry like "x_Report" keeps only the part after
		// the first underscore, "Report".
		if (null == menuLabels || menuLabels.size() == 0) {
			menuLabels = new ArrayList<>();
			// The block label starts as the array's own entry, so a block event before the
			// profile fetch finds it.
			subMenuBlockUser = getString(R.string.message_menu_blockuser).split("_")[1];
			for (int i = 0; i < menuLabelArray.length; i++) {
				if (menuLabelArray[i].contains("_")) {
					menuLabels.add(menuLabelArray[i].split("_")[1]);
				} else {
					menuLabels.add(menuLabelArray[i]);
				}
			}
		}

		// The delete entry is added before the last label only when there are messages and it is
		// not already present.
		String deleteMessageItem = getString(R.string.message_menu_deletemessages).split("_")[1];
		if(mAdapter.getCount()>0 && !menuLabels.contains(deleteMessageItem)){
			menuLabels.add(menuLabels.size() -1, deleteMessageItem);
		}

		// A new dialog is created on every call, taking a snapshot of menuLabels as it is now.
		actionSheetDialog = new ActionSheetDialog(mContext)
			.setCancelableOnTouchMenuOutside(true)
			.setCancelButtonTitle(getString(R.string.label_cancel))
			.setNeedTitle(false)
			.addItems(menuLabels.toArray(new String[0]))
			.setItemClickListener(new ActionSheetDialog.MenuItemClickListener() {
				@Override
				public void onItemClick(int itemPosition) {
					// Items are matched by label text, not position, because share and block
					// entries shift the indexes.
					String itemLabel = menuLabels.get(itemPosition);
					if (itemLabel.equals(mResources.getString(R.string.message_menu_viewprofile).split("_")[1])) {
						ScreenUtils.hideSoftKeyboardIfShow(ChatActivity.this);
						setRefreshing(false);
						UserProfileItemBean userProfileItemBean = new UserProfileItemBean();
						userProfileItemBean.setUsr_id("" + chatUser.getUserid());
						userProfileItemBean.setUsername(chatUser.getUsername());
						// The gender becomes the parsed number only when it is non-empty and all
						// digits, otherwise 0. A parse failure leaves the gender unset.
						int defaultGender = 0;
						try {
							userProfileItemBean.setGender((chatUser.getGender()!=null && !"".equals(chatUser.getGender()) && TextUtils.isDigitsOnly(chatUser.getGender())?Integer.parseInt(chatUser.getGender()):defaultGender) + "");
						} catch (Exception e) {
						}
						userProfileItemBean.setCity(chatUser.getCity());
						userProfileItemBean.setOnline(chatUser.getOnline());
						userProfileItemBean.setIsGuest(chatUser.getIsGuest());
						userProfileItemBean.setState(chatUser.getState());
						userProfileItemBean.setCountry(chatUser.getCountry());
						userProfileItemBean.setBlocked("1".equals(chatUser.getBlock_by_me()));
						IntentUtils.toUserProfile(mContext, userProfileItemBean);
					} else if (itemLabel.equals(mResources.getString(R.string.message_menu_deletemessages).split("_")[1])) {
						// This path asks for confirmation before deleting the conversation and
						// finishing.
						new CustomAlertDialog(ChatActivity.this).builder()
							.setMsg(R.string.Message_Confirm_Deletion)
							.setPositiveButton(R.string.btn_delete, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteConversation();
									finish();
								}
							})
							.setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
					} else if (itemLabel.equals(mResources.getString(R.string.message_menu_report).split("_")[1])) {
						openReport();
					} else if (itemLabel.equals(mResources.getString(R.string.message_menu_blockuser).split("_")[1])) {
						blockUser(true);
					} else if (itemLabel.equals(mResources.getString(R.string.label_unblock))) {
						blockUser(true);
					} else if (itemLabel.equals(mResources.getString(R.string.unshare_private_photos))) {
						// When my profile is hidden to all, the open-profile dialog shows first.
						// For share it runs sharePhotos(true) afterwards; for unshare it passes no
						// follow-up.
						if (LockSharedpreferences.getHideToAll(mActivity)) {
							showOpenProfile(getString(R.string.open_profile_to_use_feature), null);
						} else {
							sharePhotos(false);
						}
					} else if (itemLabel.equals(mResources.getString(R.string.share_private_photos))) {
						if (LockSharedpreferences.getHideToAll(mActivity)) {
							showOpenProfile(getString(R.string.open_profile_to_use_feature), new Runnable() {
								@Override
								public void run() {
									sharePhotos(true);
								}
							});
						} else {
							sharePhotos(true);
						}
					}
				}
			});
	}

	private void setRefreshing(Boolean refresh) {
		if (refresh) {
			mSwipeRefreshLayout.setRefreshing(true);
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Expects subMenuBlockUser to already be in the list, where initActionSheet and updatedUI put
	 * it. Only a block that succeeded swaps the label.
	 */
	@Override
	public void onUserBlocked(boolean isSuccess) {
		if (!isFinishing() && isSuccess) {
			int index = menuLabels.indexOf(subMenuBlockUser);
			menuLabels.set(index, ViewUtils.getString(R.string.label_unblock));
			subMenuBlockUser = menuLabels.get(index);
			mUserProfileItemBean.setBlocked(true);
		}
	}

	public void notifyDataSetChanged() {
		// Every data refresh also recomputes the upgrade tip, because its text depends on which
		// messages exist.
		mAdapter.notifyDataSetChanged();
		showOrHideUpgradeTips();
	}


	private void showOrHideUpgradeTips() {
		// Service accounts get fixed text, matched without case. For others the tip follows
		// isShowUpgradeTips, with priority blocked, then gold, then can-reply, then the upgrade
		// prompt. Example: a non-gold user who cannot reply and has sent nothing sees the upgrade
		// tip. While the profile bean is null, visibility is left as it is.
		if ("livesupport".equals(chatUser.getUsername().toLowerCase())) {
			tvUpgrade.setText(getResources().getString(R.string.chat_upgrade_tip_for_livesupport));
			tvUpgrade.setVisibility(View.VISIBLE);
		} else if ("mmcounselor".equals(chatUser.getUsername().toLowerCase()) ||
						"stdcounselor".equals(chatUser.getUsername().toLowerCase()) ||
						"datingadvisor".equals(chatUser.getUsername().toLowerCase())) {
			tvUpgrade.setText(getResources().getString(R.string.chat_upgrade_tip_for_mmcounselor));
			tvUpgrade.setVisibility(View.VISIBLE);
		} else if ("support".equals(chatUser.getUsername().toLowerCase())) {
			tvUpgrade.setVisibility(View.GONE);
		} else {
			if (isShowUpgradeTips()) {
				if (null != mUserProfileItemBean) {
					if (mUserProfileItemBean.isBlocked()) {
						tvUpgrade.setVisibility(View.GONE);
					} else if (App.getUser_2().isGolden()) {
						tvUpgrade.setVisibility(View.VISIBLE);
						tvUpgrade.setText(String.format(ViewUtils.getString(R.string.chat_upgrade_tip_for_gold), chatUser.getUsername()));
						tvUpgrade.setClickable(false);
					} else if (isCanReply(chatUser)) {
						tvUpgrade.setVisibility(View.VISIBLE);
						tvUpgrade.setText(String.format(ViewUtils.getString(R.string.msg_standard_can_reply), chatUser.getUsername()));
					} else {
						tvUpgrade.setVisibility(View.VISIBLE);
						tvUpgrade.setText(ViewUtils.getString(R.string.tips_chat_upgrade));
					}
				}
			} else {
				tvUpgrade.setVisibility(View.GONE);
			}
		}
	}

	private void showOpenProfile(String msg, @Nullable Runnable runnable) {
		// The runnable is passed to the dialog helper and may be null when nothing should follow.
		CustomAlertDialogUtil.getOpenProfileDialog(mContext, runnable)
						.setMsg(msg)
						.show();
	}

	/**
	 * Acts only after mIsUserInfoLoaded is set; before that it just shows a loading-failed toast.
	 */
	private void sharePhotos(final boolean isShare) {
		if (mIsUserInfoLoaded) {
			if (!isShare) {
				unSharePrivatePhoto(mUserProfileItemBean.getUsr_id(), false);
			} else {
				sharePrivatePhoto(mUserProfileItemBean.getUsr_id());
			}
		} else {
			ToastUtils.textToast(R.string.Oops_Loading_failed);
		}
	}

	@Override
	protected void onStart() {
		// Cancels this chat's notification, stops in-app message notifications while the chat is
		// on screen, and jumps to the newest message.
		super.onStart();
		cancelNotification();
		App.needShowMessageNotification = false;

		mChatListView.setSelection(mChatListView.getCount());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the lock-page flag back to true after sendImage or sendPhoto cleared it for the
		// external picker or camera.
		LifeCycleHander.allowShowLockPage = true;
		if (getUser_2().isGolden() || isCanReply(chatUser) || "LiveSupport".equals(chatUser.getUsername())) {
			// A blocked user with the keyboard requested keeps input focus and skips the rest,
			// including the match query below.
			if (mUserProfileItemBean != null && isShowKeyboard && mUserProfileItemBean.isBlocked()) {
				mChatInput.requestedFocus();
				return;
			}
			if (!isShowKeyboard || "1".equals(chatUser.getBlock_by_me())) {
				ScreenUtils.hideSoftKeyboardIfShow(this);
			}
		}
		final MessageDao messageDao = new MessageDao();
		// Opens a DAO only for this query and closes its Realm right after.
		messageDao.getAllMatch(chatUser.getImUserID());
		messageDao.closeRealm();
	}

	@OnClickEvent(ids = {"btnFeedback", "btnBrowse", "btnOpenProfile", "tvUpgrade"})
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Ids are bound by name through the annotation. btnOpenProfile stays disabled until
		// onOpenProfile reports failure and re-enables it.
		if (id == R.id.btnFeedback) {
			openPage("Feedback");
		} else if (id == R.id.btnBrowse) {
			EventUtils.post(new MainMenuItemClickEvent(MainMenuItemEnum.MATCH));
			finish();
		} else if (id == R.id.btnOpenProfile) {
			openProfile();
			btnOpenProfile.setEnabled(false);
		} else if (id == R.id.tvUpgrade) {
			if (App.getUser_2().isGolden()) {
				tvUpgrade.setVisibility(View.GONE);
			} else {
				// Only the plain upgrade prompt opens the upgrade page; clicks on other tip texts
				// do nothing for non-gold users.
				if (ViewUtils.getString(R.string.tips_chat_upgrade).equals(tvUpgrade.getText().toString())) {
					AnalyticsHelper.logEvent("EVENT_UPGRADE_MESSAGE_SEND");
					openPage("Upgrade");
				}
			}
		}
	}

	@Override
	public void onOpenProfile(boolean isSuccess) {
		if (isSuccess) {
			hideTips();
		} else {
			btnOpenProfile.setEnabled(true);
			new SnackTopPopup(this, getString(R.string.network_unavailable)).showAsDropDown(mToolbar);

		}
	}

	private void hideTips() {
		// Success hides the tips with a slide animation and then re-evaluates the upgrade tip.
		final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
		lnlTipsContainer.setAnimation(animation);
		lnlTipsContainer.setVisibility(View.GONE);
		showOrHideUpgradeTips();
	}

	@Override
	public void sendImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Clears allowShowLockPage before leaving for the gallery picker; onResume sets it back to
		// true.
		LifeCycleHander.allowShowLockPage = false;
		startActivityForResult(intent, IMAGE_STORE);

	}

	@Override
	public void sendPhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Launches only if a camera app resolves. If no temp file can be made, fileUri keeps its
		// previous value or stays null.
		if (intent.resolveActivity(getPackageManager()) != null) {
			final File tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
			if (tempFile != null) {
				fileUri = Uri.fromFile(tempFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			LifeCycleHander.allowShowLockPage = false;
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	@Override
	public void sendMsg() {
		final String message = mChatInput.getText().toString();
		// Blank input is ignored, such as "" or "   " or "\n\n". The spaces and newline checks are
		// separate, so " \n" passes both.
		if (TextUtils.isEmpty(message) || "".equals(message.replace(" ", "")) || "".equals(message.replace("\n", ""))) {
			return;
		}
		// Makes the next setListViewPosition scroll to the end so the sent message is visible.
		isBottom = true;

		sendMsg(this, mChatInput.getText().toString(), MsgType.TYPE.CHAT);
	}

	@Override
	public void sending() {

	}

	@Override
	public boolean checkNetwork() {

		return checkIMConnection(this);
	}

	@Override
	public void onRefresh() {
		// Disables the list and records oldSize before loading. If history has not started yet,
		// the first history event calls this method again once it has a minDate.
		mSwipeRefreshLayout.setRefreshing(true);
		mChatListView.setEnabled(false);
		isPull = true;
		oldSize = mAdapter.getCount();
		if (isInitMessageHistory) {
			syncMessage(chatUser, minDate, mAdapter.getShowSize(), pageSize);
		}
	}

	@Override
	public void onMsgChanged(Msg msg) {
		// Marks messages read only when isUnread is false.
		if (!isUnread) {
			setMessageReaded(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from any of these screens keeps the keyboard closed.
		isShowKeyboard = false;
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// Image captured and saved to fileUri specified in the Intent
				if (fileUri != null) {
					viewFullImage(fileUri.getPath());
				}
			}
		} else if (requestCode == IMAGE_STORE) {
			if (resultCode == RESULT_OK && data != null) {
				// Gallery picks on API levels below 19 are dropped without a preview.
				if (Build.VERSION.SDK_INT < 19) {
					return;
				}
				viewFullImage(FileUtil.getFilePath(this, data.getData()));
			}

		} else if (requestCode == IMAGE_PREVIEW) {
			if (resultCode == RESULT_OK) {
				String path = data.getStringExtra("path");
				File file = new File(path);
				if (file.exists() && file.length() > 0) {
					// Images over 10 MiB (10485760 bytes) are refused with a toast, and missing or
					// empty files get a different toast.
					if (file.length() > 10 * 1024 * 1024) {
						ToastUtils.textToast(R.string.chat_file_too_large);
					} else {
						sendMsg(this, path, MsgType.TYPE.IMAGE);
					}
				} else {
					ToastUtils.textToast(R.string.chat_file_not_exist);
				}
			}
		}
	}

	private void viewFullImage(String path) {
		// A null path, for example one the gallery URI could not resolve, opens nothing.
		if (null == path) {
			return;
		}

		final Intent intent = new Intent(this, ImagePreviewActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, IMAGE_PREVIEW);
	}

	/****************************************UI************************************************/

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUI(IMChatUIEvent event) {
		// Events for other chats are ignored.
		if (chatUser.getUserid().equals(event.chatUserID)) {
			if (event.isNewMessage) {
				// A new message widens the shown window by one so it appears below the current
				// rows.
				mAdapter.setShowSize(mAdapter.getCount() + 1);
				setListViewPosition();

			} else {
				isInitMessageHistory = true;
				// If the first history result arrives while the user is already pulling, it only
				// records minDate and runs onRefresh again, so the pull actually fetches the older
				// page.
				if (minDate == null && mSwipeRefreshLayout.isRefreshing() && event.minDate != null) {
					minDate = event.minDate;
					setListViewPosition();
					onRefresh();
				} else {
					minDate = event.minDate;
					mAdapter.setShowSize(event.showSize);

					// The server reports when no older page exists; swipe-refresh is then turned
					// off.
					if (event.isNoNeedRefresh) {
						mSwipeRefreshLayout.setEnabled(false);
					} else {
						mSwipeRefreshLayout.setEnabled(true);
					}
					mChatListView.setEnabled(true);
					mSwipeRefreshLayout.setRefreshing(false);

					setListViewPosition();

				}
			}
			showOrHideUpgradeTips();
		}
	}

	private void setListViewPosition() {
		// After a pull the adapter is re-attached and the selection moved to the first new row.
		// Example: oldSize 16 and count 32 give 16, minus 1 gives 15. Otherwise the list scrolls
		// to the end, re-attaching the adapter only after a send.
		if (isPull) {
			isPull = false;
			mAdapter.notifyDataSetChanged();
			mChatListView.setAdapter(mAdapter);
			mChatListView.clearFocus();
			mChatListView.requestFocusFromTouch();
			int position = mAdapter.getCount() - oldSize;
			if (position > 0) {
				position = position - 1;
			}

			mChatListView.setSelection(position);
		} else {
			mAdapter.notifyDataSetChanged();
			if (isBottom) {
				isBottom = false;
				mChatListView.setAdapter(mAdapter);
				mChatListView.setSelection(mChatListView.getCount());
			} else {
				mChatListView.setSelection(mChatListView.getCount());
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSendMessageEventThread(SendMessageEvent sendMessageEvent) {
		// A sent message clears both the input box and the stored draft.
		mChatInput.setText("");
		ScreenUtils.MessageDraftUtils.store(mContext, "" + chatUser.getUserid(), "");
	}

	@Subscribe
	public void onEventUserBlockThread(UserBlockEvent userBlockEvent) {
		// No thread mode is given, so this runs on the posting thread. It expects subMenuBlockUser
		// to be in menuLabels, and the unblock path strips any prefix up to the underscore before
		// looking it up.
		if (null != userBlockEvent && ("" + chatUser.getUserid()).equals(userBlockEvent.userId)) {
			chatUser.setBlock_by_me(userBlockEvent.blockState);

			if ("1".equals(userBlockEvent.blockState)) {
				showReminder(true);
				isBlock = true;
				int index = menuLabels.indexOf(subMenuBlockUser);
				menuLabels.set(index, getResources().getString(R.string.label_unblock));
				subMenuBlockUser = menuLabels.get(index);
				mUserProfileItemBean.setBlocked(true);
				mUserInfoXMPPBean.setBlock_by_me("1");
			} else {
				showReminder(false);
				isBlock = false;
				int index = menuLabels.indexOf(subMenuBlockUser.contains("_") ? subMenuBlockUser.split("_")[1] : subMenuBlockUser);
				menuLabels.set(index, getResources().getString(R.string.label_block));
				subMenuBlockUser = menuLabels.get(index);
				mUserProfileItemBean.setBlocked(false);
				mUserInfoXMPPBean.setBlock_by_me("0");
			}
			// Share labels are recomputed with the new block state, and are removed entirely when
			// the share conditions no longer hold.
			if (null != mUserInfoXMPPBean &&
							isHasActivePrivatePhoto(App.getUser_2().getComplete_profile_info().getPrivate_pictures()) &&
							"1".equals(mUserInfoXMPPBean.getIsOpenProfile()) && !mUserInfoXMPPBean.getBlock_by_me().equals("1")) {
				isSharePhotos(false, false, false);
			} else {
				isSharePhotos(false, false, true);
			}
			showOrHideUpgradeTips();
			// The stored messages' block state is updated only when an IM user record exists.
			if (!isIMUserNull) {
				updateMsgBlockState(userBlockEvent.blockState);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReportSendPhotoEvent(ReportSendPhotoEvent event) {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEventWink(UserWinkEvent event) {
		// When a wink to this user arrives while winking was not allowed, one more message is
		// shown. A winkState of 1 then forbids further winks. Winks of other members are not this
		// chat's.
		if (!("" + chatUser.getUserid()).equals(event.userId)) return;
		if (!canWink) {
			mAdapter.setShowSize(mAdapter.getShowSize() + 1);

		}
		// A winkState of 1 forbids further winks, and any other value allows them.
		canWink = (event.winkState == 1) ? false : true;
		if (null != mUserInfoXMPPBean)
			mUserInfoXMPPBean.setIsWinked("" + event.winkState);
		notifyDataSetChanged();

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOpenProfileEvent(OpenProfileEvent event) {
		showProfileClose();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefuseApproveEvent(RefuseApproveEvent event) {
		// The event's share state and block flag pass straight to isSharePhotos with a toast.
		if (event.isSharePhotos == 1) {
			isSharePhotos(true, true, event.isBlock());
		} else {
			isSharePhotos(false, true, event.isBlock());
		}
	}

	@Subscribe
	public void onUserGoldServiceEvent(UserGoldServiceEvent event) {
		// Only a change to gold affects the tip; other changes are ignored.
		if (event.isGold) {
			showOrHideUpgradeTips();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		// The draft is saved first, then a chat opened from a notification leads to the main
		// screen on the message tab instead of just closing.
		storeDraft();
		if (!TextUtils.isEmpty(openFrom) && openFrom.equals("notification")) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra_taeget_menu_item", MainMenuItemEnum.MESSAGE);
			bundle.putBoolean("is_ignore_profile_hidden", true);
			openPage("Main", bundle);
			finish();
		} else {
			finish();
		}
	}

	private void storeDraft() {
		String draft = mChatInput.getText().toString();
		// An empty input stores "" so an old draft does not come back.
		if (!TextUtils.isEmpty(draft)) {
			ScreenUtils.MessageDraftUtils.store(mContext, "" + chatUser.getUserid(), draft);
		} else {
			ScreenUtils.MessageDraftUtils.store(mContext, "" + chatUser.getUserid(), "");
		}
	}

	@Override
	public void finish() {
		// Runs clearTask on every finish path, whether back, delete or browse.
		clearTask();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (mChatInput != null) {
			mChatInput.clearTextChangedListener();
		}

		// Clears the current IM user id in the common thread and in XMPPState, then unregisters,
		// closes the database and queues a task that clears this chat's unread count.
		IMManager.getInstance().getCommonThread().mIMUserID = null;
		XMPPState.setCurrentUserID(null);

		EventBus.getDefault().unregister(this);

		closeDb();

		new IMClearUnreadTask(chatUser).enqueue();
		super.onDestroy();
	}
}
