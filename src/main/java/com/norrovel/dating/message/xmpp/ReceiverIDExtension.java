/*
 * Defines the receiver's member ID as an app extension element named "receiverid" in its own
 * namespace. The second constructor also sets the value.
 */
package com.norrovel.dating.message.xmpp;

/**
 * The receiver's member ID.
 */
public class ReceiverIDExtension extends AppExtension {

    public static final String ElementName = "receiverid";
    public static final String NameSpace = "urn:norrovel:receiverid";

    public ReceiverIDExtension() {
        super(ElementName, NameSpace);
    }

    public ReceiverIDExtension(String value) {
        this();
        this.value = value;
    }
}
