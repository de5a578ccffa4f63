/*
 * Binds moment rows for BaseMomentsAdapter, which supplies the list, loadPhoto and the moment
 * items passed to onBindMoment. Each bind fills the row and sets click listeners. Liking and
 * commenting call HttpApiClient directly. "More" first asks for confirmation and then deletes the
 * member's own moment or reports someone else's. Every request uses the shared Callback: on
 * success it posts the event built from the response, and on failure it shows the server's message
 * as a toast.
 */
package com.norrovel.dating.moments.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovel.dating.lib.adapter.BaseMomentsAdapter;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.ActivityItemBean;
import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.MomentCommentBean;
import com.norrovel.dating.lib.dialog.CustomAlertDialog;
import com.norrovel.dating.lib.event.ActivityCommentEvent;
import com.norrovel.dating.lib.event.ActivityLikeEvent;
import com.norrovel.dating.lib.event.ReportsMomentsEvent;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.utils.EventUtils;
import com.norrovel.dating.lib.utils.ToastUtils;
import com.norrovel.dating.lib.viewinject.annotation.BindViewById;
import com.norrovel.dating.lib.viewinject.utils.MasonViewUtils;
import com.norrovel.dating.moments.R;
import com.norrovel.dating.moments.event.MomentsDeleteEvent;
import com.norrovel.dating.moments.http.HttpApiClient;

import java.util.List;

import retrofit2.Call;

/**
 * Moment rows: the author, text, photo, like and comment counts and the latest comments. A row
 * likes and comments, and reports another's moment or deletes one's own; the server's answer is
 * posted as the matching event.
 */
public class ActivityAdapter extends BaseMomentsAdapter {

    public ActivityAdapter(Context context, List<ActivityItemBean> list) {
        super(context, list);
    }

    static class MomentHolder extends RecyclerView.ViewHolder {
        @BindViewById
        TextView tvUsername, tvDesc, tvLike, tvComment, tvMore, tvComments;
        @BindViewById
        ImageView ivPhoto;

        MomentHolder(View itemView) {
            super(itemView);
            MasonViewUtils.getInstance(itemView.getContext()).inject(this, itemView);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateMomentHolder(ViewGroup parent) {
        return new MomentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moment, parent, false));
    }

    @Override
    protected void onBindMoment(RecyclerView.ViewHolder viewHolder, final ActivityItemBean item) {
        MomentHolder holder = (MomentHolder) viewHolder;
        final String id = item.getActivity_id();
        // The row counts as the member's own when its author ID equals the signed-in user's ID.
        // That choice switches the more link, its prompt, the server action and the event.
        final boolean mine = item.getUsr_id().equals(App.getUser_2().getUsr_id());
        // Only the exact string "1" counts as liked. Any other value, including null, shows the
        // plain like count and lets a tap send a like.
        final boolean liked = "1".equals(item.getLiked());
        holder.tvUsername.setText(item.getUsername());
        holder.tvDesc.setText(item.getActivity_desc());
        loadPhoto(holder.ivPhoto, item.getPicture());
        holder.tvLike.setText(mContext.getString(liked ? R.string.label_liked_count : R.string.label_like_count, item.getLike_cnt()));
        // An empty or null comment count is shown as "0".
        holder.tvComment.setText(mContext.getString(R.string.label_comment_count,
                TextUtils.isEmpty(item.getComment_cnt()) ? "0" : item.getComment_cnt()));
        StringBuilder comments = new StringBuilder();
        if (item.getComment_list() != null) {
            for (MomentCommentBean comment : item.getComment_list()) {
                // Comments are joined one per line as "name: content", with no newline before the
                // first. For example, two comments give "Ann: hi\nBo: ok".
                comments.append(comments.length() > 0 ? "\n" : "").append(comment.getUsername()).append(": ").append(comment.getContent());
            }
        }
        holder.tvComments.setText(comments);
        // With no comment list, or an empty one, the comments view is hidden so it takes no space.
        holder.tvComments.setVisibility(comments.length() > 0 ? View.VISIBLE : View.GONE);
        holder.tvMore.setText(mine ? R.string.label_delete : R.string.label_report);
        holder.tvLike.setOnClickListener(v -> {
            // liked is captured when the row is bound, so taps keep sending likes until the row is
            // bound again with the new liked value.
            if (!liked) HttpApiClient.like(id).enqueue(new Callback<>(like -> new ActivityLikeEvent(like)));
        });
        holder.tvComment.setOnClickListener(v -> {
            final EditText input = new EditText(mContext);
            input.setHint(R.string.hint_comment);
            // Send posts the input's text as it is, including an empty string. Cancel just closes
            // the dialog.
            new AlertDialog.Builder(mContext).setView(input).setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.label_send, (dialog, which) -> HttpApiClient.comment(id, input.getText().toString())
                            .enqueue(new Callback<>(comment -> new ActivityCommentEvent(comment)))).show();
        });
        // Once confirmed, the action string picks the endpoint ("delete" posts moments/delete,
        // "report" posts moments/report). Success posts MomentsDeleteEvent or ReportsMomentsEvent
        // with this moment's ID.
        holder.tvMore.setOnClickListener(v -> new CustomAlertDialog(mContext).builder()
                .setMsg(mine ? R.string.tips_delete_moment : R.string.tips_report_moment)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(mine ? R.string.label_delete : R.string.label_report, button ->
                        HttpApiClient.act(mine ? "delete" : "report", id).enqueue(new Callback<>(
                                done -> mine ? new MomentsDeleteEvent(id) : new ReportsMomentsEvent(id)))).show());
    }

    /** Posts the event made from the server's answer; a refusal shows as a toast. */
    private static class Callback<T> extends CustomCallBack<T> {
        /**
         * Turns a successful response into the event object to post. Each caller supplies its own.
         */
        interface EventOf<T> {
            Object make(T response);
        }

        private final EventOf<T> eventOf;

        Callback(EventOf<T> eventOf) {
            this.eventOf = eventOf;
        }

        @Override
        public void onSuccess(Call<T> call, T response) {
            // The event is posted only after the server succeeds. Nothing in the row changes here,
            // so any update comes from whoever receives the event.
            EventUtils.post(eventOf.make(response));
        }

        @Override
        public void onError(BaseBean errorBean) {
            // The server's error message goes straight to a toast, and no event is posted.
            ToastUtils.textToast(errorBean.getErrmsg());
        }
    }
}
