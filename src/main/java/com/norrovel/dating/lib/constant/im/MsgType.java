package com.norrovel.dating.lib.constant.im;

import java.util.Locale;

/**
 * Message types, stored by their lower-case names ("chat", "image", ...).
 */
public class MsgType {

    public enum TYPE {
        CHAT, IMAGE, WINK, MATCH_SUCCESS, ALBUM_REQUEST, ALBUM_ACCEPT, SYSINFO, EMAIL, LOCAL_GC_CREATE_INFO;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }

        /** The stored name of a type the server names in any case; an unknown name as it is. */
        public static String getTYPE(String type) {
            for (TYPE value : values()) {
                if (value.toString().equalsIgnoreCase(type)) return value.toString();
            }
            return type;
        }
    }
}
