/*
 * Robolectric UI tests for creating groups and for GroupChatMemberActivity. The first test runs
 * the whole owner flow against the chat server: create a group, open its members, invite more
 * users and dismiss the group. The second opens a group that is stored only locally, with the app
 * not signed in to chat. Helpers pick users in the create screen, answer the latest dialog and
 * start the members screen for a room JID.
 */
package com.norrovel.dating.message.groupchat;

import static com.norrovel.dating.AppTest.findText;
import static com.norrovel.dating.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.im.ChatServer;
import com.norrovel.dating.message.model.GroupChatBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs these activities without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMemberActivityTest {

    private final MessageDao dao = new MessageDao();

    /**
     * The toolbar title is where the member count is shown as Group(n).
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(com.norrovel.dating.lib.R.id.tool_bar_title)).getText().toString();
    }

    /** Checks the listed users with these names, once listed, and taps done. */
    private static void choose(GroupChatCreateActivity activity, String... names) throws Exception {
        // Users are listed as plain names, which are matched against the names asked for below.
        ListView users = activity.findViewById(R.id.lvUsers);
        // Waits for the list to be loaded before checking rows.
        idleUntil(() -> users.getAdapter() != null);
        for (String name : names) {
            // Checks every row whose item equals the name; a name not listed is skipped.
            for (int i = 0; i < users.getCount(); i++) if (name.equals(users.getItemAtPosition(i))) users.setItemChecked(i, true);
        }
        // Pressing done submits the checked users.
        activity.findViewById(R.id.btnDone).performClick();
    }

    private static void confirm(String message, String button) {
        // Works on the most recent dialog, so each call answers the confirmation just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserts the dialog asks the expected question before pressing the button.
        assertTrue(findText(dialog.getWindow().getDecorView(), message) != null);
        findText(dialog.getWindow().getDecorView(), button).performClick();
    }

    private static GroupChatMemberActivity members(String room) {
        // The members screen finds its group through the groupChatName extra.
        return Robolectric.buildActivity(GroupChatMemberActivity.class,
                new Intent().putExtra("groupChatName", room)).setup().get();
    }

    @Test
    public void theOwnerCreatesAGroupSeesItsMembersInvitesMoreAndDismissesIt() throws Exception {
        ChatServer.signIn();
        GroupChatCreateActivity create = Robolectric.buildActivity(GroupChatCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etGroupName)).setText("Friends");
        choose(create, "carol");
        // The create screen finishes once the group has been made.
        idleUntil(create::isFinishing);
        GroupChatBean group = dao.mRealm.where(GroupChatBean.class).findFirst();
        assertEquals("Friends", group.getGroupChatNaturalName());
        // Two admins: alice and the one invitee.
        assertEquals(2, group.getAdminCount());

        GroupChatMemberActivity activity = members(group.getGroupChatName());
        // The title shows the member count once it has loaded.
        idleUntil(() -> "Group(2)".equals(title(activity)));
        RecyclerView grid = activity.findViewById(R.id.member_RecyclerView);
        // Three cells: the two members and a last cell that opens the invite screen, as the click
        // below shows.
        idleUntil(() -> grid.getChildCount() == 3);
        assertEquals("Dismiss this group", ((TextView) activity.findViewById(R.id.dismiss_or_leave_group_chat)).getText().toString());

        // Tapping the avatar of the last cell starts the create screen in invite mode.
        grid.getChildAt(2).findViewById(R.id.sdvAvatar).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        // The started intent carries the invite-more flag.
        assertTrue(invite.getBooleanExtra("action_invite_more_members", false));
        // The create screen is built from that intent, so it runs in invite mode.
        GroupChatCreateActivity more = Robolectric.buildActivity(GroupChatCreateActivity.class, invite).setup().get();
        // carol is listed already: only bob is added.
        choose(more, "bob", "carol");
        // Adding one user gives three members and four cells.
        idleUntil(() -> "Group(3)".equals(title(activity)));
        idleUntil(() -> grid.getChildCount() == 4);
        assertTrue(more.isFinishing());

        activity.findViewById(R.id.dismiss_or_leave_group_chat).performClick();
        // As owner, alice is asked to dismiss the group, not to leave it.
        confirm("Dismiss this group for all its members?", "Dismiss");
        assertTrue(activity.isFinishing());
        // The local row is removed asynchronously after the screen closes.
        idleUntil(() -> dao.getGroupChatByName(group.getGroupChatName()) == null);
    }

    @Test
    public void aGroupThatIsNotJoinedShowsNoMembersAndCannotBeLeftOffline() throws Exception {
        // Only the app sign-in runs here, so the chat connection is not set up.
        AppTest.signIn();
        GroupChatBean group = new GroupChatBean();
        group.setGroupChatName("gone@muc.localhost");
        group.setGroupChatNaturalName("Gone");
        group.setOwner("bob");
        // Stored only locally, with bob as owner, so alice is a member and has never joined the
        // room.
        dao.saveOrUpdate(group);
        GroupChatMemberActivity activity = members("gone@muc.localhost");
        // With no joined room, the member area shows its empty text.
        assertTrue(findText(activity.findViewById(R.id.mProgressCombineView), "Nothing here yet.") != null);
        // With no count loaded, the title has no number.
        assertEquals("Group", title(activity));

        // Alice is not the owner, so the button offers to leave.
        activity.findViewById(R.id.dismiss_or_leave_group_chat).performClick();
        confirm("Leave this group?", "Leave");
        // Leaving needs the network, so it only shows the offline toast and the screen stays open.
        assertEquals(activity.getString(R.string.network_offline), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The attempt does not create a MultiUserChat for the room.
        assertNull(GroupChatManager.getInstance().getMultiUserChat("gone@muc.localhost"));
    }
}
