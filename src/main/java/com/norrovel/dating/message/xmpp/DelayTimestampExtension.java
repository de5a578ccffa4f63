package com.norrovel.dating.message.xmpp;

/**
 * When a message kept for later was first sent (UTC, yyyy-MM-dd HH:mm:ss).
 */
public class DelayTimestampExtension extends AppExtension {

    public static final String ElementName = "delaytimestamp";
    public static final String NameSpace = "urn:norrovel:delaytimestamp";

    public DelayTimestampExtension() {
        super(ElementName, NameSpace);
    }

    public DelayTimestampExtension(String value) {
        this();
        this.value = value;
    }
}
