/*
 * Fresco cache writer that turns the group's collected avatars into one circular group image of 76
 * by 76 dp and writes its encoded bytes to the stream the disk cache supplies.
 */
package com.norrovel.dating.message.groupchat;

import com.norrovel.dating.lib.utils.BitmapUtil;
import com.norrovel.dating.lib.utils.ScreenUtils;
import com.norrovel.dating.message.groupchat.multiplehead.CombineBitmapUtils;
import com.facebook.cache.common.WriterCallback;

import java.io.IOException;
import java.io.OutputStream;

class GroupHeaderWriter implements WriterCallback {
    private final GroupHeaderResultListener owner;

    GroupHeaderWriter(GroupHeaderResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void write(OutputStream os) throws IOException {
        os.write(BitmapUtil.Bitmap2Bytes(CombineBitmapUtils.createGroupBitCircle(owner.bitmapList, ScreenUtils.dpToPx(76), ScreenUtils.dpToPx(76))));
    }
}
