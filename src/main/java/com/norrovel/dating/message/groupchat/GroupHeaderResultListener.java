/*
 * Receives one avatar bitmap for a group head image, fills in a gender-based default when the load
 * gave none, and, once every slot of the group has reported, has GroupHeaderWriter write the
 * combined image into Fresco's main disk cache under the group name. It then evicts that file from
 * the memory cache, posts IMGroupChatHeaderEvent and clears the group's in-progress mark in
 * GroupChatManager.
 */
package com.norrovel.dating.message.groupchat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserProfileItemBean;
import com.norrovel.dating.lib.event.IMGroupChatHeaderEvent;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.message.R;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.fresco.helper.listener.IResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * One listener per avatar slot. All listeners of a group share finishedCount and bitmapList, and
 * the one that finishes last writes the combined group image.
 */
class GroupHeaderResultListener implements IResult<Bitmap> {
    private final GroupChatManager groupChatManager;
    private final String groupName;
    /**
     * Shared by all listeners of one group; counts reports, null ones included.
     */
    private final AtomicInteger finishedCount;
    private final UserProfileItemBean userBean;
    /**
     * Package-visible so GroupHeaderWriter can read the finished slots.
     */
    final List<Bitmap> bitmapList;
    /**
     * This listener's index into bitmapList, matching its index in profiles.
     */
    private final int position;
    private final List<UserProfileItemBean> profiles;

    GroupHeaderResultListener(GroupChatManager groupChatManager, String groupName, AtomicInteger finishedCount, UserProfileItemBean userBean, List<Bitmap> bitmapList, int position, List<UserProfileItemBean> profiles) {
        this.groupChatManager = groupChatManager;
        this.groupName = groupName;
        this.finishedCount = finishedCount;
        this.userBean = userBean;
        this.bitmapList = bitmapList;
        this.position = position;
        this.profiles = profiles;
    }

    /**
     * Called by generateHead with null when there is no picture or the load failed or was
     * cancelled.
     */
    @Override
    public void onResult(Bitmap result) {
        finishedCount.incrementAndGet();
        Bitmap bitmap = result;
        if (bitmap == null) {
            // Male and unrecognized genders get main_avartar_failed, female gets
            // main_avartar_female, couple gets main_avartar_couple.
            if (MustacheManager.getInstance().getGender().isMale(userBean.getGender())) {
                bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.main_avartar_failed);
            } else if (MustacheManager.getInstance().getGender().isFemale(userBean.getGender())) {
                bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.main_avartar_female);
            } else if (MustacheManager.getInstance().getGender().isCouple(userBean.getGender())) {
                bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.main_avartar_couple);
            } else {
                bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.main_avartar_failed);
            }
        }
        // bitmapList must already hold profiles.size() entries, because set replaces by position.
        bitmapList.set(position, bitmap);
        // Only the call that brings the count to profiles.size() builds and caches the image.
        if (finishedCount.intValue() == profiles.size()) {
            try {
                // The cache key is the group name, so readers look the image up by that name.
                BinaryResource binaryResource = Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey(groupName), new GroupHeaderWriter(this));
                if (binaryResource != null && binaryResource instanceof FileBinaryResource) {
                    // Evicting the file URI from the memory cache makes views load the new file
                    // instead of an old decoded one.
                    Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse("file://" + ((FileBinaryResource) binaryResource).getFile().getAbsolutePath()));
                }
                EventBus.getDefault().post(new IMGroupChatHeaderEvent(groupName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when writing failed, so generateHead can try again.
            groupChatManager.generatingHeads.remove(groupName);
        }

    }
}
