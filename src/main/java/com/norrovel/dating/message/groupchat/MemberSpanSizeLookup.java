/*
 * Tells a GridLayoutManager how many columns each adapter position takes. A position whose view
 * type is 1 spans the whole row, and every other position takes one column.
 */
package com.norrovel.dating.message.groupchat;

import android.support.v7.widget.GridLayoutManager;

class MemberSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final GroupChatMemberAdapter adapter;
    final GridLayoutManager gridManager;

    MemberSpanSizeLookup(GroupChatMemberAdapter adapter, GridLayoutManager manager) {
        this.adapter = adapter;
        this.gridManager = manager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeader = adapter.getItemViewType(position) == 1;
        return isHeader ? gridManager.getSpanCount() : 1;
    }
}
