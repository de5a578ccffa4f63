/*
 * Launcher screen that signs in through RestClient, then starts the chat connection and shows two
 * tabs: a moments fragment, and a messages panel listing group chats and one-to-one conversations
 * read live from the local store. signIn shows a sign-in panel. Success, or a failure while an
 * earlier user is kept, leads to showContent, which builds the fragment and lists once, applies
 * the saved tab and opens any chat named by a notification intent. Tab taps travel as a
 * MainMenuItemClickEvent over the event bus back to onMenuItemClick.
 */
package com.norrovel.dating.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.R;
import com.norrovel.dating.basic.settings.activity.SettingAboutContentActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.app.ToolbarActivity;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.config.IntentExtraDataKeyConfig;
import com.norrovel.dating.lib.config.PageConfig;
import com.norrovel.dating.lib.event.IMGroupChatHeaderEvent;
import com.norrovel.dating.lib.event.MainMenuItemClickEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.lib.service.StartServiceType;
import com.norrovel.dating.lib.utils.ActivityUtils;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindLayoutById;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.annotation.OnClickEvent;
import com.norrovel.dating.message.chatroom.activity.GroupChatActivity;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.groupchat.GroupChatCreateActivity;
import com.norrovel.dating.message.groupchat.GroupChatListAdapter;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.model.GroupChatBean;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.moments.fragment.MomentsFragment;
import com.norrovel.dating.payment.activity.TransparentPaymentActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;
import retrofit2.Call;

/**
 * The "Main" page and the launcher: signs in, connects the chat server and shows two tabs, the
 * moments feed (MATCH) and the conversations (MESSAGE). A notification's extras open its chat.
 */
@BindLayoutById(layoutId = "activity_main")
public class MainActivity extends ToolbarActivity {

    /**
     * Intent extra holding a MainMenuItemEnum that picks the tab shown at launch or on a new
     * intent.
     */
    public static final String EXTRA_MENU_ITEM = "extra_taeget_menu_item";
    /**
     * Page names for the first four options-menu items, in the same order as their titles in
     * onCreateOptionsMenu; item ids 0 to 3 index this array.
     */
    private static final String[] MENU_PAGES = {"Settings", "MyProfileActivity", "Notification", "Upgrade"};

    @BindViewById
    private LinearLayout lnlMessage, lnlSignIn;
    @BindViewById
    private TextView tvSignIn, tvTabMatch, tvTabMessage;
    @BindViewById
    private Button btnRetry;
    @BindViewById
    private RecyclerView rvGroupChats;
    @BindViewById
    private ListView lvConversations;

    /**
     * Kept from the intent before the fragment exists, so showTab can apply it once sign-in
     * completes.
     */
    private MainMenuItemEnum shownTab = MainMenuItemEnum.MATCH;
    private MomentsFragment momentsFragment;
    /**
     * Created by showConversations and closed in onDestroy. openNotificationChat reads through it,
     * so it must exist before that runs.
     */
    private MessageDao messageDao;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.mason_app_name);
    }

    @Override
    protected void initUI() {
        EventUtils.registerEventBus(this);
        // At launch only MESSAGE overrides the MATCH default; onNewIntent accepts any tab value.
        if (getIntent().getSerializableExtra(EXTRA_MENU_ITEM) == MainMenuItemEnum.MESSAGE) shownTab = MainMenuItemEnum.MESSAGE;
        signIn();
    }

    private void signIn() {
        tvSignIn.setText(R.string.main_signing_in);
        // Each attempt resets the panel, and the retry button stays hidden until this attempt
        // fails.
        btnRetry.setVisibility(View.GONE);
        lnlSignIn.setVisibility(View.VISIBLE);
        RestClient.login(StartServiceType.TYPE.LOGIN.toString(), new CustomCallBack<UserBean>() {
            @Override
            public void onSuccess(Call<UserBean> call, UserBean response) {
                // The chat connection starts only after a successful login.
                IMManager.getInstance().start();
                showContent();
            }

            @Override
            public void onError(BaseBean errorBean) {
                signInFailed(errorBean.getErrmsg());
            }

            @Override
            public void onFailure(Call<UserBean> call, Throwable t) {
                signInFailed(getString(R.string.network_unavailable));
            }
        });
    }

    /** Says so and offers a retry, unless an earlier sign-in is kept. */
    private void signInFailed(String reason) {
        // With a kept user, the failure reason is dropped and the screen opens as it does on
        // success, so no retry button shows.
        if (App.getUser_2() != null) {
            showContent();
            return;
        }
        tvSignIn.setText(getString(R.string.main_sign_in_failed, reason));
        btnRetry.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        lnlSignIn.setVisibility(View.GONE);
        // The fragment and both lists are built only on the first success; a later success just
        // reapplies the tab. commitNow adds the fragment at once, so showTab below can read
        // isHidden right away.
        if (momentsFragment == null) {
            momentsFragment = new MomentsFragment();
            momentsFragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.flMatch, momentsFragment).commitNow();
            showConversations();
        }
        showTab(shownTab);
        // Runs after showConversations, so messageDao is already set.
        openNotificationChat(getIntent());
    }

    private void showConversations() {
        messageDao = new MessageDao();
        // Live results sorted newest first, so later writes to group chats show up without a new
        // query.
        final List<GroupChatBean> groups = messageDao.mRealm.where(GroupChatBean.class).findAllSorted("time", Sort.DESCENDING);
        rvGroupChats.setLayoutManager(new LinearLayoutManager(this));
        rvGroupChats.setAdapter(new GroupChatListAdapter(this, groups) {
            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // The position is read from the holder at click time rather than from the
                        // bound position, so the row still maps to the right group after items
                        // move.
                        bundle.putString("groupChatName", groups.get(holder.getAdapterPosition()).getGroupChatName());
                        ActivityUtils.getInstance().switchActivity(mContext, GroupChatActivity.class, bundle);
                    }
                });
            }
        });
        // The ArrayAdapter reads these same live results, and the change listener below redraws
        // the list after each stored change.
        final RealmResults<IMUser> users = messageDao.getIMUser();
        final ArrayAdapter<IMUser> conversations = new ArrayAdapter<IMUser>(this, android.R.layout.simple_list_item_2, android.R.id.text1, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getUsername());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getBody());
                return row;
            }
        };
        users.addChangeListener(new RealmChangeListener<RealmResults<IMUser>>() {
            @Override
            public void onChange(RealmResults<IMUser> results) {
                conversations.notifyDataSetChanged();
            }
        });
        lvConversations.setAdapter(conversations);
        lvConversations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A conversation row opens its chat with the user's id and name and the origin
                // main.
                openChat(users.get(position).getUserid(), users.get(position).getUsername(), "main");
            }
        });
    }

    private void showTab(MainMenuItemEnum tab) {
        shownTab = tab;
        boolean match = tab == MainMenuItemEnum.MATCH;
        tvTabMatch.setSelected(match);
        tvTabMessage.setSelected(!match);
        // Before the first successful sign-in, only the tab labels change; showContent later
        // applies shownTab to the panels.
        if (momentsFragment == null) return;
        lnlMessage.setVisibility(match ? View.GONE : View.VISIBLE);
        // Acts only when the fragment's hidden state disagrees with the tab: MATCH with a hidden
        // fragment shows it, and MESSAGE with a visible fragment hides it.
        if (match == momentsFragment.isHidden()) {
            if (match) getSupportFragmentManager().beginTransaction().show(momentsFragment).commitNow();
            else getSupportFragmentManager().beginTransaction().hide(momentsFragment).commitNow();
        }
    }

    /** Tapping the shown tab again tells it so; another tab is switched to. */
    @OnClickEvent(ids = {"tvTabMatch", "tvTabMessage", "btnRetry", "btnNewGroup"})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            signIn();
        } else if (v.getId() == R.id.btnNewGroup) {
            ActivityUtils.getInstance().switchActivity(this, GroupChatCreateActivity.class, null);
        } else {
            MainMenuItemEnum tab = v.getId() == R.id.tvTabMatch ? MainMenuItemEnum.MATCH : MainMenuItemEnum.MESSAGE;
            // The switch goes through the bus rather than calling showTab directly, so
            // onMenuItemClick and any other subscriber react to the same tap; for example, tapping
            // tvTabMatch while MATCH is shown posts NONE.
            EventUtils.post(new MainMenuItemClickEvent(tab == shownTab ? MainMenuItemEnum.NONE : tab));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuItemClick(MainMenuItemClickEvent event) {
        // NONE marks a repeat tap on the shown tab, so no switch happens here.
        if (event.menuItem != MainMenuItemEnum.NONE) showTab(event.menuItem);
    }

    /** A group's new head image shows in its row. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupHead(IMGroupChatHeaderEvent event) {
        // The adapter is null until showConversations has run.
        if (rvGroupChats.getAdapter() != null) rvGroupChats.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that a showContent still waiting on sign-in reads the new extras rather than
        // the launch ones.
        setIntent(intent);
        if (intent.getSerializableExtra(EXTRA_MENU_ITEM) instanceof MainMenuItemEnum) {
            showTab((MainMenuItemEnum) intent.getSerializableExtra(EXTRA_MENU_ITEM));
        }
        // Before the first showContent, the chat is left to showContent, which reads the stored
        // intent.
        if (momentsFragment != null) openNotificationChat(intent);
    }

    /** A new-message notification carries the sender's user id: its chat opens once. */
    private void openNotificationChat(Intent intent) {
        if (!intent.getBooleanExtra("message", false)) return;
        // The flag is removed so the chat opens only once, even when showContent runs again after
        // a retry.
        intent.removeExtra("message");
        // A missing sender gives 0.
        int sender = intent.getIntExtra("sender", 0);
        // A conversation id joins the signed-in user id and the sender id with an underscore; for
        // example, user 12 and sender 34 give 12_34. Without a stored conversation, the chat opens
        // with a null name.
        IMUser user = messageDao.mRealm.where(IMUser.class).equalTo("imUserID", App.getUser_2().getUsr_id() + "_" + sender).findFirst();
        openChat(sender, user == null ? null : user.getUsername(), "notification");
    }

    /**
     * Wraps the user in a profile bean under messageUserProfile, adds the origin string and opens
     * the Chat page by name.
     */
    private void openChat(Integer userId, String username, String openFrom) {
        UserProfileItemBean profile = new UserProfileItemBean();
        profile.setUsr_id(String.valueOf(userId));
        profile.setUsername(username);
        Bundle bundle = new Bundle();
        bundle.putSerializable("messageUserProfile", profile);
        bundle.putString("openFrom", openFrom);
        openPage("Chat", bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids equal array positions: 0 to 3 are the MENU_PAGES pages, 4 and 5 the two
        // agreement pages, and 6 the payment screen.
        int[] titles = {R.string.setting_title, R.string.main_menu_profile, R.string.Activity_notification_title, R.string.label_upgrade,
                R.string.label_service_agreement, R.string.label_privacy_policy, R.string.main_menu_five_days};
        for (int i = 0; i < titles.length; i++) menu.add(Menu.NONE, i, i, titles[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ids below 4 open MENU_PAGES by name, 4 opens the service agreement, 5 the privacy
        // policy, and any higher id the payment screen.
        if (id < MENU_PAGES.length) {
            openPage(MENU_PAGES[id]);
        } else if (id < MENU_PAGES.length + 2) {
            Bundle bundle = new Bundle();
            bundle.putInt(IntentExtraDataKeyConfig.EXTRA_TARGET_PAGE, id == MENU_PAGES.length ? PageConfig.PAGE_SERVICE_AGREEMENT : PageConfig.PAGE_PRIVACY_POLICY);
            ActivityUtils.getInstance().switchActivity(this, SettingAboutContentActivity.class, bundle);
        } else {
            ActivityUtils.getInstance().switchActivity(this, TransparentPaymentActivity.class, null);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        EventUtils.unregisterEventBus(this);
        // messageDao stays null when sign-in never succeeded.
        if (messageDao != null) messageDao.closeRealm();
        super.onDestroy();
    }
}
