/*
 * Carries the sender's member ID in a senderid element of its own namespace; the empty form gives
 * IMManager the element name and namespace to register.
 */
package com.norrovel.dating.message.im.extension;

import com.norrovel.dating.message.xmpp.AppExtension;

/**
 * The sender's member ID.
 */
public class SenderIDExtension extends AppExtension {

    public static final String ElementName = "senderid";
    public static final String NameSpace = "urn:norrovel:senderid";

    public SenderIDExtension() {
        super(ElementName, NameSpace);
    }

    public SenderIDExtension(String value) {
        this();
        this.value = value;
    }
}
