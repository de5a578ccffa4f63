/*
 * Shows the members of one group chat in a five-column grid and offers a button to dismiss the
 * group (owner) or leave it (anyone else). initUI reads the group name from the intent and loads
 * the stored group. It works out ownership and builds the adapter over mMembers, then starts
 * loadingMembers. That method reads the joined chat's admins and owners, joins their usernames and
 * fetches their profiles over REST, appending the results to mMembers. Invite events delivered
 * through EventBus append new invitees the same way, which is why the activity is registered in
 * initUI and unregistered in onDestroy.
 */
package com.norrovel.dating.message.groupchat;

import android.graphics.PorterDuff;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.IMGroupChatInviteEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.utils.ViewUtils;
import com.norrovel.dating.lib.widget.BeautyTextView;
import com.norrovel.dating.lib.widget.ProgressCombineView;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.model.GroupChatBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;

import retrofit2.Call;

public class GroupChatMemberActivity extends ToolbarActivity {

    private RecyclerView mRecyclerView;
    private GroupChatMemberAdapter mAdapter;
    private List<UserProfileItemBean> mMembers = new ArrayList<>();
    private TextView mDismissOrLeaveBtn;
    private String mGroupChatName;
    private GroupChatBean mGroupChatBean;
    /**
     * Chooses the button label, the confirmation text and whether the adapter adds an invite cell.
     */
    private boolean isOwner = false;
    private ProgressCombineView mProgressCombineView;
    private BeautyTextView mGroupChatNameTextView;

    @Override
    protected void initTopBar() {
        this.mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
        // Child 0 is used as the navigation button; pressing it dims the back icon as touch
        // feedback.
        this.mToolbar.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (GroupChatMemberActivity.this.mToolbar != null && GroupChatMemberActivity.this.mToolbar.getNavigationIcon() != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            GroupChatMemberActivity.this.mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme_disable), PorterDuff.Mode.SRC_IN);
                            break;
                        // CANCEL restores the colour too, so sliding off the icon does not leave
                        // it dimmed.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            GroupChatMemberActivity.this.mToolbar.getNavigationIcon().setColorFilter(ViewUtils.getColor(R.color.text_theme), PorterDuff.Mode.SRC_IN);
                            break;
                    }
                }
                // Returning false lets the toolbar still receive the touch and run its own
                // navigation click.
                return false;
            }
        });
    }

    @Override
    protected void initUI() {
        // Registered before any loading so invite events arriving during the member fetch are not
        // lost.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_groupchat_members);
        mProgressCombineView = (ProgressCombineView) findViewById(R.id.mProgressCombineView);
        mRecyclerView = (RecyclerView) findViewById(R.id.member_RecyclerView);
        mGroupChatNameTextView = (BeautyTextView) findViewById(R.id.group_chat_name);
        mDismissOrLeaveBtn = (TextView) findViewById(R.id.dismiss_or_leave_group_chat);
        mDismissOrLeaveBtn.setOnClickListener(this);
        // The bean is used straight away, so this extra must name a group that MessageDao can
        // find.
        mGroupChatName = getIntent().getStringExtra("groupChatName");
        MessageDao messageDao = new MessageDao();
        mGroupChatBean = messageDao.getGroupChatByName(mGroupChatName);
        mGroupChatNameTextView.showContent(mGroupChatBean.getGroupChatNaturalName(), true);
        messageDao.closeRealm();

        // Usernames are compared in lower case, so "Alice" owns a group whose owner is "alice". A
        // null owner compares against null, which leaves isOwner false.
        isOwner = App.getUser_2().getUsername().toLowerCase().equals(mGroupChatBean.getOwner() != null ? mGroupChatBean.getOwner().toLowerCase() : mGroupChatBean.getOwner());
        if (isOwner) {
            mDismissOrLeaveBtn.setText(R.string.Dismiss_this_group);
        } else {
            mDismissOrLeaveBtn.setText(R.string.Leave_this_group);
        }

        // The adapter shares mMembers, so adding to the list and calling notify is enough to
        // refresh the grid.
        mAdapter = new GroupChatMemberAdapter(this, mGroupChatBean, mMembers);
        mAdapter.setOwner(isOwner);

        // Five member cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        setCenterTitle(ViewUtils.getString(R.string.Group));

        loadingMembers();
    }

    /**
     * The progress view ends in one of two states. It shows content after a successful profile
     * fetch. It shows the custom state when the chat is missing or not joined, when no usernames
     * are found, when the request fails, or when an exception is thrown.
     */
    private void loadingMembers() {
        mProgressCombineView.showLoading();
        try {
            MultiUserChat multiUserChat = GroupChatManager.getInstance().getMultiUserChat(mGroupChatName);
            if (null != multiUserChat && multiUserChat.isJoined()) {
                // Only admin and owner affiliations are read; their JIDs make up the username
                // list.
                List<Affiliate> admins = multiUserChat.getAdmins();
                List<Affiliate> owners = multiUserChat.getOwners();
                int size = 0;
                String usersStr = "";

                // 获取群成员
                if (admins != null) {
                    size += admins.size();
                    for (Affiliate affiliate : admins) {
                        if (affiliate.getJid() != null) {
                            // The username is the JID text before the first "__", so "bob__x@host"
                            // gives "bob". A JID without "__" is used whole.
                            String tempUserName = affiliate.getJid().split("__")[0];
                            // Names are joined with commas and no leading comma: admin bob and
                            // owner ann give "bob,ann".
                            if (TextUtils.isEmpty(usersStr)) {
                                usersStr += tempUserName;
                            } else {
                                usersStr += "," + tempUserName;
                            }
                        }
                    }
                }

                if (owners != null) {
                    size += owners.size();
                    for (Affiliate affiliate : owners) {
                        if (affiliate.getJid() != null) {
                            String tempUserName = affiliate.getJid().split("__")[0];
                            if (TextUtils.isEmpty(usersStr)) {
                                usersStr += tempUserName;
                            } else {
                                usersStr += "," + tempUserName;
                            }
                        }
                    }
                }

                // An empty string means no affiliate had a JID, so no request is made.
                if (!TextUtils.isEmpty(usersStr)) {
                    Call<UsersProfileItemBean> call = RestClient.getUsersProfileByUserName(usersStr);
                    call.enqueue(new CustomCallBack<UsersProfileItemBean>() {
                        @Override
                        public void onSuccess(Call<UsersProfileItemBean> call, UsersProfileItemBean response) {
                            if (response.getData() != null && response.getData().size() > 0) {
                                // Results are appended to the list the adapter shares, then the
                                // grid is told to redraw.
                                mMembers.addAll(response.getData());
                                mAdapter.notifyDataSetChanged();
                            }

                            // With 4 members the title becomes the Group string followed by "(4)";
                            // with none it is the Group string alone.
                            if (mMembers.size() != 0) {
                                setCenterTitle(ViewUtils.getString(R.string.Group) + "(" + mMembers.size() + ")");
                            } else {
                                setCenterTitle(ViewUtils.getString(R.string.Group));
                            }
                            mProgressCombineView.showContent();
                        }

                        @Override
                        public void onError(BaseBean errorBean) {
                            mProgressCombineView.showCustom();
                        }
                    });
                } else {
                    mProgressCombineView.showCustom();
                }
            } else {
                mProgressCombineView.showCustom();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mProgressCombineView.showCustom();
        }
    }

    /**
     * Only the dismiss/leave button is handled. Its dialog wording and positive label follow
     * isOwner.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dismiss_or_leave_group_chat) {
            new CustomAlertDialog(this)
                    .builder()
                    .setMsg(isOwner ? R.string.GroupChat_Confirm_Dismiss : R.string.GroupChat_Confirm_Leave)
                    .setPositiveButton(isOwner ?
                                    R.string.Dismiss : R.string.Leave,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The delete is started only while the chat is still joined;
                                    // otherwise an offline toast is shown and the screen stays
                                    // open.
                                    if (GroupChatManager.getInstance().checkGroupChatisJoined(mGroupChatName)) {
                                        GroupChatManager.getInstance().deleteGroupChatASync(mGroupChatName);
                                        // The screen closes without waiting for the asynchronous
                                        // delete to finish.
                                        finish();
                                    } else {
                                        ToastUtils.textToastOnce(GroupChatMemberActivity.this, com.norrovel.dating.lib.R.string.network_offline);
                                    }
                                }
                            }
                    ).setNegativeButton(R.string.label_cancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }
            ).show();
        }
    }

    /**
     * Runs on the main thread because it changes the adapter's list and the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventJoinGroupChat(IMGroupChatInviteEvent groupChatInviteEvent) {
        // Events for other groups, and events with a null or empty invitee list, are ignored.
        if (mGroupChatName.equals(groupChatInviteEvent.groupName) && groupChatInviteEvent.list != null && groupChatInviteEvent.list.size() > 0) {
            List<UserProfileItemBean> adds = new ArrayList<UserProfileItemBean>();
            for (UserProfileItemBean invitee : groupChatInviteEvent.list) {
                boolean alreadyHas = false;
                // An invitee is skipped when a current member has the same usr_id. Matches are
                // collected in adds first so mMembers is not changed while it is being scanned.
                for (UserProfileItemBean member : mMembers) {
                    if (member.getUsr_id().equals(invitee.getUsr_id())) {
                        alreadyHas = true;
                        break;
                    }
                }
                if (!alreadyHas) {
                    adds.add(invitee);
                }
            }

            mMembers.addAll(adds);
            mAdapter.notifyDataSetChanged();
            // After an invite the title always shows the count, as in the Group string followed by
            // "(5)".
            setCenterTitle(ViewUtils.getString(R.string.Group) + "(" + mMembers.size() + ")");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in initUI and stops events reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
