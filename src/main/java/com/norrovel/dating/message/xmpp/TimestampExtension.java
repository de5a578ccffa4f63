package com.norrovel.dating.message.xmpp;

/**
 * When the sender sent the message (UTC, yyyy-MM-dd HH:mm:ss).
 */
public class TimestampExtension extends AppExtension {

    public static final String ElementName = "timestamp";
    public static final String NameSpace = "urn:norrovel:timestamp";

    public TimestampExtension() {
        super(ElementName, NameSpace);
    }

    public TimestampExtension(String value) {
        this();
        this.value = value;
    }
}
