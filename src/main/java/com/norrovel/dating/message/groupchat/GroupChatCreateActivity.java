/*
 * Loads the signed-in member's connections into a multiple-choice list. On the done button, it
 * turns the checked rows back into members through mUsers, whose order matches the rows. Creating
 * a group needs a typed name and goes through GroupChatManager's callback. Inviting runs on the
 * chat's common thread, reads the room's natural name from the store and posts an invite event on
 * success. Both paths end in done, which moves to the main thread to close the screen or re-enable
 * the button.
 */
package com.norrovel.dating.message.groupchat;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.bean.profile.UsersProfileItemBean;
import com.norrovel.dating.lib.event.IMGroupChatInviteEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.IMManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;

/**
 * Picks members from the signed-in user's connections and creates a group with them, or, with
 * "action_invite_more_members", invites them to the group "groupChatName".
 */
@BindLayoutById(layoutId = "activity_groupchat_create")
public class GroupChatCreateActivity extends ToolbarActivity {

    @BindViewById
    EditText etGroupName;
    @BindViewById
    ListView lvUsers;

    /**
     * Filled in the same loop and order as the adapter's names, so row i of lvUsers is
     * mUsers.get(i); onClick relies on that to map checked positions back to members.
     */
    private final List<UserProfileItemBean> mUsers = new ArrayList<>();
    /**
     * Read once in initUI; true hides the name field and makes onClick invite instead of create.
     */
    private boolean isInvite;
    private String mGroupChatName;

    @Override
    protected void initTopBar() {
        mToolbar.setNavigationIcon(R.drawable.tool_bar_back_button_select);
    }

    @Override
    protected void initUI() {
        isInvite = getIntent().getBooleanExtra("action_invite_more_members", false);
        mGroupChatName = getIntent().getStringExtra("groupChatName");
        setCenterTitle(isInvite ? R.string.group_chat_invite : R.string.group_chat_new);
        etGroupName.setVisibility(isInvite ? View.GONE : View.VISIBLE);
        // The connections arrive asynchronously; until then the list is empty, and a tap on done
        // finds nothing checked and only shows the required-field toast.
        RestClient.getConnections().enqueue(new CustomCallBack<UsersProfileItemBean>() {
            @Override
            public void onSuccess(Call<UsersProfileItemBean> call, UsersProfileItemBean response) {
                List<String> names = new ArrayList<>();
                for (UserProfileItemBean user : response.getData()) {
                    mUsers.add(user);
                    names.add(user.getUsername());
                }
                lvUsers.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
            }

            @Override
            public void onError(BaseBean errorBean) {
                ToastUtils.textToast(mContext, R.string.request_failed);
            }
        });
    }

    @OnClickEvent(ids = {"btnDone"})
    public void onClick(View v) {
        final List<UserProfileItemBean> chosen = new ArrayList<>();
        final List<String> userNames = new ArrayList<>();
        // Null when lvUsers has no choice mode; otherwise, with rows 0 and 2 of three checked,
        // chosen becomes mUsers 0 and 2.
        SparseBooleanArray checked = lvUsers.getCheckedItemPositions();
        for (int i = 0; i < mUsers.size(); i++) {
            if (checked != null && checked.get(i)) {
                chosen.add(mUsers.get(i));
                userNames.add(mUsers.get(i).getUsername());
            }
        }
        final String name = etGroupName.getText().toString().trim();
        // Invite mode needs only one chosen member; create mode also needs a name, and since it
        // was trimmed, a name of only spaces fails too.
        if (chosen.isEmpty() || (!isInvite && TextUtils.isEmpty(name))) {
            ToastUtils.textToast(mContext, R.string.tips_field_required);
            return;
        }
        // Disabled so a second tap cannot start a second request; done re-enables it only on
        // failure, because success closes the screen.
        v.setEnabled(false);
        if (isInvite) {
            // The store lookup and the invite block, so they run on the common thread, which runs
            // its tasks one at a time in order.
            IMManager.getInstance().getCommonThread().enqueue(new Runnable() {
                @Override
                public void run() {
                    boolean invited;
                    // Any exception from the lookup or the invite counts as a failed invite, so
                    // the user sees the failure toast.
                    try {
                        MessageDao messageDao = new MessageDao();
                        String naturalName = messageDao.getGroupChatByName(mGroupChatName).getGroupChatNaturalName();
                        messageDao.closeRealm();
                        invited = GroupChatManager.getInstance().inviteMembers(mGroupChatName, naturalName, userNames);
                    } catch (Exception e) {
                        e.printStackTrace();
                        invited = false;
                    }
                    if (invited) {
                        // Posted only after a successful invite, carrying the chosen member beans.
                        EventBus.getDefault().post(new IMGroupChatInviteEvent(mGroupChatName, chosen));
                    }
                    done(invited);
                }
            });
        } else {
            GroupChatManager manager = GroupChatManager.getInstance();
            // The room gets a fresh random name from a UUID passed through getFullName, and the
            // typed name becomes its natural name; the callback may arrive on any thread, which
            // done handles.
            manager.createGroupChat(manager.getFullName(UUID.randomUUID().toString()), name, userNames,
                    new GroupChatManager.CreateGroupChatCallBack() {
                        @Override
                        public void success() {
                            done(true);
                        }

                        @Override
                        public void fail() {
                            done(false);
                        }
                    });
        }
    }

    /** On the main thread: closes the screen, or tells of the failure. */
    private void done(final boolean success) {
        // Callers may be on the common thread or a callback thread, while views may only be
        // touched on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    finish();
                } else {
                    findViewById(R.id.btnDone).setEnabled(true);
                    ToastUtils.textToast(mContext, R.string.request_failed);
                }
            }
        });
    }
}
