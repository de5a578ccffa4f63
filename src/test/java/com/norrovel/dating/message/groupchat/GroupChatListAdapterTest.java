/*
 * Robolectric tests for GroupChatListAdapter, with GroupChatBean rows written to Realm through
 * MessageDao. The first test binds a live query and checks that a row stored later appears without
 * resetting the adapter. The second binds one view holder at two positions to check that a reused
 * row is fully rebound.
 */
package com.norrovel.dating.message.groupchat;

import static com.norrovel.dating.AppTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovel.dating.AppTest;
import com.norrovel.dating.message.R;
import com.norrovel.dating.message.db.MessageDao;
import com.norrovel.dating.message.model.GroupChatBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class GroupChatListAdapterTest {

    /**
     * Shared by the group helper for writing and by the first test for its live query.
     */
    private final MessageDao dao = new MessageDao();

    /**
     * Builds a group whose JID is the natural name plus the room domain, timed now, and stores it
     * before returning.
     */
    private GroupChatBean group(String name, String owner, String body, int newMsgCount) {
        GroupChatBean group = new GroupChatBean();
        group.setGroupChatName(name + "@muc.localhost");
        group.setGroupChatNaturalName(name);
        group.setOwner(owner);
        group.setBody(body);
        group.setTime(new Date());
        group.setNewMsgCount(newMsgCount);
        // Storing the bean is what makes it appear in a live query: the first test's second row
        // shows up only through this write.
        dao.saveOrUpdate(group);
        return group;
    }

    /**
     * Reads the text shown by the TextView with that id inside a bound row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStoredGroupsAndShowsNewOnesAsTheyAreStored() throws Exception {
        AppTest.signIn();
        // Clears rows left by earlier tests, so the query below starts with exactly one group.
        Realm.getDefaultInstance().deleteAll();
        group("Weekend", "bob", "See you &#128512;", 2);
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets live query results, not a copy, so a group stored later in the test
        // shows up as a second row.
        list.setAdapter(new GroupChatListAdapter(activity, dao.mRealm.where(GroupChatBean.class).findAll()));
        activity.setContentView(list);
        // Rows are laid out asynchronously, so the test polls until the first one exists.
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Weekend", text(list.getChildAt(0), R.id.tvUsername));
        // The body is stored as an HTML numeric character reference; the row shows the character
        // it stands for, as the surrogate pair asserted here.
        assertEquals("See you \uD83D\uDE00", text(list.getChildAt(0), R.id.tvMessage));

        // An owner that differs from the signed-in user only in letter case still gives the "You"
        // line, so the adapter compares owners ignoring case.
        group("Climbing", "ALICE", null, 0);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("You created the group", text(list.getChildAt(1), R.id.tvMessage));
    }

    @Test
    public void aRecycledRowKeepsOneBadgeAndTheOwnerLineOfItsNewGroup() throws Exception {
        AppTest.signIn();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A plain list rather than a query, although the group helper still stores both groups.
        GroupChatListAdapter adapter = new GroupChatListAdapter(activity,
                Arrays.asList(group("Weekend", null, null, 3), group("Climbing", "bob", null, 0)));
        // A single holder is bound at both positions, as a RecyclerView does when it reuses a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new LinearLayout(activity), 0);
        LinearLayout message = holder.itemView.findViewById(R.id.lnlMessage);
        adapter.onBindViewHolder(holder, 0);
        // The unread badge is the last child of the message line.
        TextView badge = (TextView) message.getChildAt(message.getChildCount() - 1);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // With no owner and no body, the message line is left empty.
        assertEquals("", text(holder.itemView, R.id.tvMessage));

        adapter.onBindViewHolder(holder, 1);
        // Still three children after the second bind, so binding reuses the badge rather than
        // adding another.
        assertEquals(3, message.getChildCount());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("bob created the group", text(holder.itemView, R.id.tvMessage));
    }
}
