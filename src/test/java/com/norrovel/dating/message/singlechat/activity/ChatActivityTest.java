/*
 * Drives the one-to-one chat screen under Robolectric against a signed-in test chat server, where
 * the user is alice with id "1". A second XMPP connection logs in as bob to catch what the screen
 * sends and to reply. Helpers start the screen from an Intent carrying a profile bean, find views
 * by text or content description, store messages straight through MessageDao, and open the toolbar
 * sheet. The field activity always holds the latest screen started, so each helper acts on the
 * screen that start or open made last.
 */
package com.norrovel.dating.message.singlechat.activity;

import static com.norrovel.dating.AppTest.findText;
import static com.norrovel.dating.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.MainMenuItemEnum;
import com.norrovel.dating.lib.bean.PictureBean;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.UserBlockEvent;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.ChatServer;
import com.norrovel.dating.message.im.IMManager;
import com.norrovel.dating.message.im.extension.SenderIDExtension;
import com.norrovel.dating.message.model.IMUser;
import com.norrovel.dating.message.model.Msg;
import com.norrovel.dating.message.singlechat.adapter.ChatListAdapter;
import com.norrovel.dating.message.xmpp.SendImageExtension;
import com.norrovel.dating.message.xmpp.TimestampExtension;
import com.norrovel.dating.server.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ApiServer server;
    private ChatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Signs in again before every test and keeps the server handle, whose tables later asserts
        // read.
        ChatServer.signIn();
        server = ChatServer.server;
    }

    /** The chat with a seed member, once its state came from the server. */
    private ChatActivity open(String usrId, String username, String openFrom) throws Exception {
        start(usrId, username, openFrom);
        // Returns only once both the member's profile and the stored history have loaded, so later
        // asserts see the first page rather than an empty list.
        idleUntil(() -> activity.mIsUserInfoLoaded && activity.isInitMessageHistory);
        return activity;
    }

    /** The chat shown, before its state came. */
    private void start(String usrId, String username, String openFrom) {
        UserProfileItemBean user = new UserProfileItemBean();
        user.setUsr_id(usrId);
        user.setUsername(username);
        // The screen reads the member from the "messageUserProfile" extra and where it was opened
        // from from "openFrom"; null means an ordinary open.
        Intent intent = new Intent(App.getInstance(), ChatActivity.class).putExtra("messageUserProfile", user).putExtra("openFrom", openFrom);
        activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private EditText input() {
        // The text field is the third child of the input bar, so any change to that bar's child
        // order breaks this cast.
        return (EditText) ((ViewGroup) activity.findViewById(R.id.mChatInput)).getChildAt(2);
    }

    private void send(String text) {
        input().setText(text);
        findText(root(), activity.getString(R.string.chat_send)).performClick();
    }

    private List<Msg> stored() {
        // Counts only the rows filed under the open chat's IM user, which is how the blank-text
        // and image asserts tell whether anything was saved.
        return new MessageDao().mRealm.where(Msg.class).equalTo("imUser.imUserID", activity.chatUser.getImUserID()).findAll();
    }

    private static void store(String body, int fromMe, long time) {
        Msg msg = new Msg();
        msg.setBody(body);
        msg.setType("chat");
        msg.setFromMe(fromMe);
        // Messages from alice are stored already sent; bob's get -1 as their send state.
        msg.setSendState(fromMe == 1 ? ChatListAdapter.STATE_SENT : -1);
        msg.setTime(new Date(time));
        // Filed under the same IM user the chat with bob shows, which is why open("2", "bob",
        // null) lists these rows.
        IMUser user = new IMUser("1", 2);
        user.setUsername("bob");
        msg.setImUser(user);
        new MessageDao().saveMsg(msg);
    }

    /** The first message bob gets whose body starts so; offline ones of other tests come first. */
    private static Message next(PacketCollector collector, String start) throws Exception {
        // Each wait lasts up to 10 seconds; a null means nothing came in time, which ends the loop
        // and fails the test.
        for (Message message; (message = collector.nextResult(10000)) != null; ) {
            if (message.getBody() != null && message.getBody().startsWith(start)) return message;
        }
        throw new AssertionError("No message " + start);
    }

    /** Opens the sheet from the toolbar's more button, once it has the label, and taps the label. */
    private void sheet(int label) throws Exception {
        // The sheet's rows depend on state that loads later, so each try that lacks the label
        // dismisses the sheet to leave none open for the next try.
        idleUntil(() -> {
            View more = findDescription(root(), activity.getString(R.string.chat_more));
            if (more == null) return false;
            more.performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            TextView row = findText(sheet.getWindow().getDecorView(), activity.getString(label));
            if (row == null) sheet.dismiss();
            else row.performClick();
            return row != null;
        });
    }

    private static View findDescription(View view, String text) {
        // A view with no description is compared as empty text; the search is depth first and
        // returns the first match.
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findDescription(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private String upgradeTip() {
        TextView tip = activity.findViewById(R.id.tvUpgrade);
        // A null result means the tip is hidden, which the gold-member case waits for.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    @Test
    public void sendsReceivesAndPullsOlderPages() throws Exception {
        // Dates the seeded history an hour back so every message sent in the test sorts after it.
        long start = System.currentTimeMillis() - 3600000;
        // Twenty messages one second apart, alternating bob (even i) and alice (odd i).
        for (int i = 0; i < 20; i++) store("old " + i, i % 2, start + i * 1000);
        XMPPTCPConnection bob = ChatServer.connect("bob", "test");
        PacketCollector collector = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
        open("2", "bob", null);
        // The first page holds the newest 16 of the 20, so it starts at "old 4": old 4 to old 19
        // is 16 items.
        assertEquals(16, activity.mAdapter.getCount());
        assertEquals("old 4", activity.mAdapter.getItem(0).getBody());

        activity.onRefresh();
        idleUntil(() -> activity.mAdapter.getCount() == 20);
        // Once the four older ones are in, nothing older is left and pull-to-refresh is switched
        // off.
        assertFalse(activity.findViewById(R.id.mSwipeRefreshLayout).isEnabled());

        send("Hello bob");
        // The list holds the text as soon as it is sent, and the UI event goes to it.
        assertEquals("Hello bob", activity.mAdapter.getItem(activity.mAdapter.getCount() - 1).getBody());
        Message got = next(collector, "Hello bob");
        // The sender id extension carries alice's member id.
        assertEquals("1", ((SenderIDExtension) got.getExtension(SenderIDExtension.ElementName, SenderIDExtension.NameSpace)).getValue());
        assertEquals("", input().getText().toString());
        // The sent text becomes the 21st item and counts only once its send state reaches sent.
        idleUntil(() -> activity.mAdapter.getCount() == 21
                && activity.mAdapter.getItem(20).getSendState() == ChatListAdapter.STATE_SENT);

        // bob's reply is addressed to alice's JID, with a fresh id so it is not matched to an
        // earlier message.
        Message reply = ChatServer.message(IMManager.getJIDName("alice"), "Hi alice", UUID.randomUUID().toString(), Message.Type.chat);
        reply.addExtension(new SenderIDExtension("2"));
        // Times have whole seconds: this one comes after the message sent.
        reply.removeExtension(TimestampExtension.ElementName, TimestampExtension.NameSpace);
        reply.addExtension(new TimestampExtension(ChatServer.utc(new Date(System.currentTimeMillis() + 1000))));
        bob.sendStanza(reply);
        idleUntil(() -> activity.mAdapter.getCount() == 22);
        // Renders the 22nd item through the adapter to check the reply's text reaches the row
        // view.
        assertNotNull(findText(activity.mAdapter.getView(21, null, (ViewGroup) activity.findViewById(R.id.mChatListView)), "Hi alice"));
        // Read while the chat is open.
        assertEquals(1, activity.mAdapter.getItem(21).getUnread());
        bob.disconnect();
    }

    @Test
    public void sendsNoBlankTextAndOnlyImagesUpTo10MB() throws Exception {
        XMPPTCPConnection bob = ChatServer.connect("bob", "test");
        PacketCollector collector = bob.createPacketCollector(new StanzaTypeFilter(Message.class));
        open("2", "bob", null);
        send("   ");
        send("\n\n");
        // A condition that is at once true just lets pending work run once before the store is
        // checked.
        idleUntil(() -> true);
        // Text made only of spaces or newlines saves nothing.
        assertEquals(0, stored().size());

        File big = File.createTempFile("big", ".jpg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // One byte over 10 MB: 10 × 1024 × 1024 + 1 = 10485761 bytes.
            file.setLength(10 * 1024 * 1024 + 1);
        }
        // Request code 400 with a "path" extra is how a picked picture reaches the screen.
        activity.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("path", big.getPath()));
        assertEquals(activity.getString(R.string.chat_file_too_large), ShadowToast.getTextOfLatestToast());
        // The same path with an extra character names no file, which shows a different toast.
        activity.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("path", big.getPath() + "x"));
        assertEquals(activity.getString(R.string.chat_file_not_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());

        File small = File.createTempFile("small", ".png");
        try (FileOutputStream out = new FileOutputStream(small)) {
            // A real 8 × 8 PNG, small enough to be sent.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(400, Activity.RESULT_OK, new Intent().putExtra("path", small.getPath()));
        // The image message's body starts with the server's base URL, that is the uploaded link,
        // which the image extension repeats.
        Message got = next(collector, server.baseUrl);
        SendImageExtension image = got.getExtension(SendImageExtension.ElementName, SendImageExtension.NameSpace);
        assertEquals(got.getBody(), image.getLink());
        idleUntil(() -> stored().size() == 1 && stored().get(0).getSendState() == ChatListAdapter.STATE_SENT);
        assertEquals("image", stored().get(0).getType());
        // The stored message's IM user body holds the image string rather than the link.
        assertEquals(activity.getString(R.string.image_message), stored().get(0).getImUser().getBody());

        // bob sends an image as the app does: it arrives as an image with its link.
        String id = UUID.randomUUID().toString();
        Message back = ChatServer.message(IMManager.getJIDName("alice"), got.getBody(), id, Message.Type.chat);
        back.addExtension(new SenderIDExtension("2"));
        back.addExtension(new SendImageExtension(id, got.getBody(), 8, 8));
        // Copies the "chat:xmpp:extend" extension from alice's image message so bob's looks as the
        // app sends it.
        back.addExtension(got.getExtension("chat:xmpp:extend"));
        bob.sendStanza(back);
        idleUntil(() -> stored().size() == 2);
        // Looked up by message id alone, passing null for the app message id.
        Msg received = new MessageDao().getMsgByAppMessageIdOrMsgID(null, id);
        assertEquals("image", received.getType());
        assertEquals(got.getBody(), received.getBody());
        assertEquals(activity.getString(R.string.image_message), received.getImUser().getBody());
        bob.disconnect();
    }

    @Test
    public void blockAndShareSwapTheirLabels() throws Exception {
        // Gives alice one private picture before the chat opens, so the sheet can offer sharing.
        App.getUser_2().getComplete_profile_info().getPrivate_pictures().add(new PictureBean());
        open("2", "bob", null);
        sheet(R.string.share_private_photos);
        idleUntil(() -> server.table("shares").size() == 1);
        // A share counts as done only once its success toast shows, not just when the row lands on
        // the server.
        idleUntil(() -> activity.getString(R.string.toast_shared_private_photos_successfully).equals(ShadowToast.getTextOfLatestToast()));
        sheet(R.string.unshare_private_photos);
        idleUntil(() -> server.table("shares").isEmpty());
        sheet(R.string.share_private_photos);
        idleUntil(() -> server.table("shares").size() == 1);

        sheet(R.string.label_block);
        idleUntil(() -> findText(root(), "You blocked bob.") != null);
        // The block row names alice as blocker and bob as blocked; while blocked, the input bar is
        // hidden.
        assertTrue(server.table("blocks").contains(new JSONObject().fluentPut("usr_id", "1").fluentPut("blocked_id", "2")));
        assertEquals(View.GONE, activity.findViewById(R.id.mChatInput).getVisibility());
        sheet(R.string.label_unblock);
        idleUntil(() -> findText(root(), "You blocked bob.") == null);
        // Unblocking leaves the row count at one here, and blocking again makes it two.
        assertEquals(1, server.table("blocks").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mChatInput).getVisibility());
        sheet(R.string.label_block);
        idleUntil(() -> server.table("blocks").size() == 2);

        // A block told before the chat's own fetch answered swaps the label too.
        activity.finish();
        // The server's routes run under its lock, so holding it keeps the new screen's profile
        // fetch from answering until the block event is posted.
        synchronized (server) {
            start("2", "bob", null);
            UserBlockEvent blocked = new UserBlockEvent();
            blocked.userId = "2";
            blocked.blockState = "1";
            EventBus.getDefault().post(blocked);
        }
        idleUntil(() -> activity.mIsUserInfoLoaded && activity.isInitMessageHistory);
        findDescription(root(), activity.getString(R.string.chat_more)).performClick();
        // With no block row in the sheet, the label shown is unblock, taken from the event rather
        // than from the fetch.
        assertNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.label_block)));
    }

    @Test
    public void theUpgradeTipFitsTheMembers() throws Exception {
        // A standard member may reply to a gold one; the tip is no action.
        open("2", "bob", null);
        assertEquals("bob is a gold member: you can reply for free.", upgradeTip());
        activity.findViewById(R.id.tvUpgrade).performClick();
        // For a gold member the tip does nothing: tapping it starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.finish();

        open("3", "carol", null);
        assertEquals(activity.getString(R.string.tips_chat_upgrade), upgradeTip());
        send("Hello carol");
        // A standard member writing to carol gets the reply-upgrade dialog.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.chat_reply_upgrade)));
        activity.findViewById(R.id.tvUpgrade).performClick();
        // The tip then opens the Upgrade page, named through the page manager.
        assertEquals(CorePageManager.getInstance().getPageByName("Upgrade").getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.finish();

        // With setIsGuest(0) alice counts as the gold member the comment below speaks of, and the
        // tip changes text.
        App.getUser_2().setIsGuest(0);
        open("3", "carol", null);
        assertEquals("carol will get your message first. Say hello!", upgradeTip());
        // Gold members lose the tip once the member wrote.
        Msg msg = new Msg();
        msg.setBody("Hi");
        msg.setType("chat");
        msg.setTime(new Date());
        // A message from carol, since fromMe is left unset, filed under her IM user with 3.
        msg.setImUser(new IMUser("1", 3));
        new MessageDao().saveMsg(msg);
        idleUntil(() -> upgradeTip() == null);
    }

    @Test
    public void aMemberGoneClosesTheChat() throws Exception {
        // Member "99" has no profile on the server, so the chat shows the removed-member text and
        // hides the input bar.
        open("99", "gone", null);
        assertNotNull(findText(root(), activity.getString(R.string.message_self_remove_member)));
        assertEquals(View.GONE, activity.findViewById(R.id.mChatInput).getVisibility());
    }

    @Test
    public void keepsTheDraftUntilSentAndGoesBackToMainFromANotification() throws Exception {
        open("2", "bob", null);
        input().setText("See you");
        // Back from an ordinary open only finishes the screen and saves the typed text as the
        // draft for member "2".
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("See you", ScreenUtils.MessageDraftUtils.fetch(activity, "2"));

        open("2", "bob", "notification");
        // Opening again restores that draft into the input field.
        assertEquals("See you", input().getText().toString());
        send("See you");
        // Sending the draft clears it to an empty string.
        idleUntil(() -> "".equals(ScreenUtils.MessageDraftUtils.fetch(activity, "2")));
        activity.onBackPressed();
        // Opened from a notification, back starts the Main page with the message tab as its target
        // menu item, and finishes.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(CorePageManager.getInstance().getPageByName("Main").getName(), main.getComponent().getClassName());
        assertEquals(MainMenuItemEnum.MESSAGE, main.getSerializableExtra("extra_taeget_menu_item"));
        assertTrue(activity.isFinishing());
    }
}
