/*
 * Defines a message ID as an app extension element named "messageid" in its own namespace. The
 * second constructor also sets the extension's value.
 */
package com.norrovel.dating.message.xmpp;

/**
 * The message's ID, the same on every copy.
 */
public class MessageIDExtension extends AppExtension {

    public static final String ElementName = "messageid";
    public static final String NameSpace = "urn:norrovel:messageid";

    public MessageIDExtension() {
        super(ElementName, NameSpace);
    }

    public MessageIDExtension(String value) {
        this();
        this.value = value;
    }
}
