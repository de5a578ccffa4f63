package com.norrovel.dating.message.singlechat.activity;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.message.UserInfoXMPPBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.constant.im.MsgType;
import com.norrovel.dating.lib.event.IMChatUIEvent;
import com.norrovel.dating.lib.event.OpenProfileEvent;
import com.norrovel.dating.lib.event.SendMessageEvent;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.sharedpreference.LockSharedpreferences;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.TimeUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.adapter.ChatListAdapter;
import com.norrovel.dating.message.xmpp.MessageIDExtension;
import com.norrovel.dating.message.xmpp.ReceiverIDExtension;
import com.norrovel.dating.message.xmpp.SendImageExtension;
import com.norrovel.dating.message.xmpp.TimestampExtension;
import com.norrovel.dating.message.xmpp.XMPPState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import io.realm.RealmResults;
import io.realm.Sort;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;

/**
 * The data side of a one-to-one chat, opened as the "Chat" page with "messageUserProfile" (the
 * other member, a UserProfileItemBean) and "openFrom": the stored conversation, sending over the
 * chat server, and the member's state on the app's server (block, shared photos, own profile).
 */
public abstract class ChatDataActivity extends ToolbarActivity implements ChatMessageListener {

	interface Api {
		@GET("message/user_info")
		Call<UserInfoXMPPBean> getUserInfo(@Query("usr_id") String usrId);

		@FormUrlEncoded
		@POST("block/add")
		Call<BaseBean> block(@Field("usr_id") String usrId);

		@FormUrlEncoded
		@POST("private_photos/share")
		Call<BaseBean> share(@Field("usr_id") String usrId);

		@FormUrlEncoded
		@POST("private_photos/unshare")
		Call<BaseBean> unshare(@Field("usr_id") String usrId);

		@Multipart
		@POST("message/image")
		Call<PictureBean> upload(@Part MultipartBody.Part image);
	}

	/** A server answer; a refusal or no answer is told in a toast. */
	private abstract static class Answer<T> extends CustomCallBack<T> {
		@Override
		public void onError(BaseBean errorBean) {
			ToastUtils.textToast(errorBean.getErrmsg());
		}

		@Override
		public void onFailure(Call<T> call, Throwable t) {
			ToastUtils.textToast(R.string.network_unavailable);
		}
	}

	protected IMUser chatUser;
	protected UserProfileItemBean mUserProfileItemBean;
	protected String openFrom;
	/** Whether onResume may leave the keyboard up. */
	protected boolean isShowKeyboard;
	/** No conversation with this member was stored when the screen opened. */
	protected boolean isIMUserNull;
	/** The member's state came from the server. */
	protected boolean mIsUserInfoLoaded;
	private boolean mCanReply;
	private MessageDao mDao;
	private Chat mChat;
	private final Api mApi = RestClient.create(Api.class);

	public abstract void updatedUI(String errorCode, UserInfoXMPPBean userInfoXMPPBean);

	public abstract void isSharePhotos(boolean isShare, boolean showToast, boolean isDeleteAll);

	public abstract void onUserBlocked(boolean isSuccess);

	public abstract void onOpenProfile(boolean isSuccess);

	/** The stored conversation with the member, or a new one. */
	@Override
	protected void getExtraData() {
		mUserProfileItemBean = (UserProfileItemBean) getIntent().getSerializableExtra("messageUserProfile");
		openFrom = getIntent().getStringExtra("openFrom");
		mDao = new MessageDao();
		String me = App.getUser_2().getUsr_id();
		Integer userId = Integer.valueOf(mUserProfileItemBean.getUsr_id());
		chatUser = mDao.mRealm.where(IMUser.class).equalTo("imUserID", me + "_" + userId).findFirst();
		isIMUserNull = chatUser == null;
		if (isIMUserNull) {
			chatUser = new IMUser(me, userId);
			chatUser.setGender(mUserProfileItemBean.getGender());
		}
		if (mUserProfileItemBean.getUsername() != null) chatUser.setUsername(mUserProfileItemBean.getUsername());
		if (chatUser.getUsername() == null) chatUser.setUsername("");
		if (mUserProfileItemBean.isBlocked()) chatUser.setBlock_by_me("1");
	}

	/** New messages of this member count as read while the screen is open. */
	@Override
	protected void initUI() {
		IMManager.getInstance().getCommonThread().mIMUserID = chatUser.getUserid();
		XMPPState.setCurrentUserID(chatUser.getUserid());
		getChatUser();
	}

	/** MyMessageListener, on the same chat, stores what arrives; the screen shows the store. */
	@Override
	public void processMessage(Chat chat, Message message) {
	}

	/** The conversation, oldest first, live until closeDb. */
	public RealmResults<Msg> getMsgList() {
		return mDao.mRealm.where(Msg.class).equalTo("imUser.imUserID", chatUser.getImUserID()).findAllSorted("time", Sort.ASCENDING);
	}

	/**
	 * Posts how many of the newest messages to show: showSize at first (minDate null), else the
	 * messages from minDate on plus a page of older ones; with the oldest shown message's date and
	 * whether no older one is left.
	 */
	public void syncMessage(final IMUser user, final Date minDate, final int showSize, final int pageSize) {
		final String imUserID = user.getImUserID();
		final Integer userId = user.getUserid();
		IMManager.getInstance().getCommonThread().enqueue(new Runnable() {
			@Override
			public void run() {
				MessageDao dao = new MessageDao();
				List<Msg> all = dao.mRealm.where(Msg.class).equalTo("imUser.imUserID", imUserID).findAllSorted("time", Sort.ASCENDING);
				int shown = showSize;
				if (minDate != null) {
					shown = pageSize;
					for (Msg msg : all) if (!msg.getTime().before(minDate)) shown++;
				}
				final IMChatUIEvent event = new IMChatUIEvent();
				event.chatUserID = userId;
				event.showSize = Math.min(shown, all.size());
				event.minDate = event.showSize == 0 ? null : all.get(all.size() - event.showSize).getTime();
				event.isNoNeedRefresh = event.showSize == all.size();
				dao.closeRealm();
				// Posted from the main thread, after the screen that asked has registered.
				App.getHandler().post(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(event);
					}
				});
			}
		});
	}

	/** Stores a text, or an image by its path, as sending, sends it and shows it; a text clears the input. */
	public void sendMsg(ChatActivity activity, String content, MsgType.TYPE type) {
		Msg msg = new Msg();
		msg.setMessageid(UUID.randomUUID().toString());
		msg.setAppmessageid(msg.getMessageid());
		msg.setBody(content);
		msg.setType(type.toString());
		msg.setFromMe(1);
		msg.setUnread(1);
		msg.setTime(TimeUtils.getMessageSendDate());
		msg.setReceiverid(chatUser.getUserid());
		if (type == MsgType.TYPE.CHAT) EventUtils.post(new SendMessageEvent());
		send(msg);
		IMChatUIEvent event = new IMChatUIEvent();
		event.chatUserID = chatUser.getUserid();
		event.isNewMessage = true;
		EventUtils.post(event);
	}

	public void resendMsg(Msg msg) {
		send(mDao.mRealm.copyFromRealm(msg));
	}

	private void send(final Msg msg) {
		chatUser.setBody(msg.rowBody());
		chatUser.setTime(msg.getTime());
		msg.setImUser(chatUser);
		msg.setSendState(ChatListAdapter.STATE_SENDING);
		mDao.saveMsg(msg);
		final String to = IMManager.getJIDName(chatUser.getUsername());
		IMManager.getInstance().getCommonThread().enqueue(new Runnable() {
			@Override
			public void run() {
				msg.setSendState(deliver(msg, to) ? ChatListAdapter.STATE_SENT : ChatListAdapter.STATE_FAILED);
				MessageDao dao = new MessageDao();
				dao.saveMsg(msg);
				dao.closeRealm();
			}
		});
	}

	/** Sends over the chat server, an image's link after uploading it; false when that failed. */
	private boolean deliver(Msg msg, String to) {
		try {
			Message message = new Message(to, Message.Type.chat);
			if (MsgType.TYPE.IMAGE.toString().equals(msg.getType())) {
				Bitmap bitmap = BitmapFactory.decodeFile(msg.getBody());
				String link = mApi.upload(RestClient.imagePart("image", bitmap)).execute().body().getPicture();
				msg.setLink(link);
				message.setBody(link);
				message.addExtension(new SendImageExtension(msg.getAppmessageid(), link, bitmap.getWidth(), bitmap.getHeight()));
				// The receiver reads the message's type from this part.
				DefaultExtensionElement info = new DefaultExtensionElement("ext-info", "chat:xmpp:extend");
				info.setValue("type", msg.getType());
				message.addExtension(info);
			} else {
				message.setBody(msg.getBody());
			}
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			message.addExtension(new MessageIDExtension(msg.getMessageid()));
			message.addExtension(new TimestampExtension(utc.format(msg.getTime())));
			message.addExtension(new SenderIDExtension(App.getUser_2().getUsr_id()));
			message.addExtension(new ReceiverIDExtension("" + chatUser.getUserid()));
			chat(IMManager.getInstance().getConnection(), to).sendMessage(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** This screen's chat on the connection, made again after a new sign-in. */
	private synchronized Chat chat(XMPPConnection connection, String to) {
		ChatManager manager = ChatManager.getInstanceFor(connection);
		if (mChat == null || manager.getThreadChat(mChat.getThreadID()) != mChat) mChat = manager.createChat(to, this);
		return mChat;
	}

	/** True when signed in to the chat server; else says so and signs in again. */
	public boolean checkIMConnection(ChatActivity activity) {
		XMPPConnection connection = IMManager.getInstance().getConnection();
		if (connection != null && connection.isAuthenticated()) return true;
		ToastUtils.textToast(R.string.network_unavailable);
		IMManager.getInstance().start();
		return false;
	}

	/** The member's state from the server, then updatedUI with "0", or "125" when the member is gone. */
	public void getChatUser() {
		mApi.getUserInfo("" + chatUser.getUserid()).enqueue(new Answer<UserInfoXMPPBean>() {
			@Override
			public void onSuccess(Call<UserInfoXMPPBean> call, UserInfoXMPPBean info) {
				if (isFinishing()) return;
				mIsUserInfoLoaded = true;
				if ("125".equals(info.getErrno())) {
					updatedUI("125", info);
					return;
				}
				mCanReply = info.getCan_reply() == 1;
				chatUser.setBlock_by_me(info.getBlock_by_me());
				mUserProfileItemBean.setBlocked("1".equals(info.getBlock_by_me()));
				updatedUI("0", info);
			}
		});
	}

	/** Blocks the member, or unblocks one blocked; showTips tells a failure. */
	public void blockUser(final boolean showTips) {
		final boolean block = !"1".equals(chatUser.getBlock_by_me());
		final String usrId = "" + chatUser.getUserid();
		(block ? mApi.block(usrId) : RestClient.unblock(usrId)).enqueue(new Answer<BaseBean>() {
			@Override
			public void onSuccess(Call<BaseBean> call, BaseBean response) {
				if (block) onUserBlocked(true);
				UserBlockEvent event = new UserBlockEvent();
				event.userId = usrId;
				event.blockState = block ? "1" : "0";
				EventUtils.post(event);
			}

			@Override
			public void onError(BaseBean errorBean) {
				if (showTips) super.onError(errorBean);
			}

			@Override
			public void onFailure(Call<BaseBean> call, Throwable t) {
				if (showTips) super.onFailure(call, t);
			}
		});
	}

	public void sharePrivatePhoto(String usrId) {
		mApi.share(usrId).enqueue(shareAnswer(true, true));
	}

	public void unSharePrivatePhoto(String usrId, boolean showToast) {
		mApi.unshare(usrId).enqueue(shareAnswer(false, showToast));
	}

	private Answer<BaseBean> shareAnswer(final boolean isShare, final boolean showToast) {
		return new Answer<BaseBean>() {
			@Override
			public void onSuccess(Call<BaseBean> call, BaseBean response) {
				isSharePhotos(isShare, showToast, false);
			}
		};
	}

	/** Shows the signed-in member's hidden profile to everyone again. */
	public void openProfile() {
		RestClient.setPrivacy(false, false).enqueue(new CustomCallBack<BaseBean>() {
			@Override
			public void onSuccess(Call<BaseBean> call, BaseBean response) {
				LockSharedpreferences.setHideToAll(mContext, false);
				LockSharedpreferences.setShowtofavoriteonly(mContext, false);
				onOpenProfile(true);
				EventUtils.post(new OpenProfileEvent());
			}

			@Override
			public void onError(BaseBean errorBean) {
				onOpenProfile(false);
			}

			@Override
			public void onFailure(Call<BaseBean> call, Throwable t) {
				onOpenProfile(false);
			}
		});
	}

	/** Removes the conversation and its messages from the store. */
	public void deleteConversation() {
		mDao.mRealm.beginTransaction();
		mDao.mRealm.where(Msg.class).equalTo("imUser.imUserID", chatUser.getImUserID()).findAll().deleteAllFromRealm();
		mDao.mRealm.where(IMUser.class).equalTo("imUserID", chatUser.getImUserID()).findAll().deleteAllFromRealm();
		mDao.mRealm.commitTransaction();
	}

	public void setMessageReaded(Msg msg) {
		mDao.mRealm.beginTransaction();
		msg.setUnread(1);
		mDao.mRealm.commitTransaction();
	}

	/** Keeps the block state on the stored conversation. */
	public void updateMsgBlockState(String blockState) {
		IMUser stored = mDao.mRealm.where(IMUser.class).equalTo("imUserID", chatUser.getImUserID()).findFirst();
		if (stored == null) return;
		mDao.mRealm.beginTransaction();
		stored.setBlock_by_me(blockState);
		mDao.mRealm.commitTransaction();
	}

	/** The server lets the member reply, or the member wrote here already. */
	public boolean isCanReply(IMUser user) {
		if (mCanReply) return true;
		for (Msg msg : mDao.mRealm.where(Msg.class).equalTo("imUser.imUserID", user.getImUserID()).equalTo("fromMe", 0).findAll()) {
			if (MsgType.TYPE.CHAT.toString().equals(msg.getType()) || MsgType.TYPE.IMAGE.toString().equals(msg.getType())) return true;
		}
		return false;
	}

	public boolean isHasActivePrivatePhoto(List<PictureBean> privatePictures) {
		return privatePictures != null && !privatePictures.isEmpty();
	}

	/** Takes away this member's message notification. */
	public void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(chatUser.getUserid());
	}

	/** Leaves the chat; messages of other chats notify again. */
	public void clearTask() {
		if (mChat != null) {
			mChat.removeMessageListener(this);
			mChat.close();
		}
		App.needShowMessageNotification = true;
	}

	public void closeDb() {
		mDao.closeRealm();
	}
}
