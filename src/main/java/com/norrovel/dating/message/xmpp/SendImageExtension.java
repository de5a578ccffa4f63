/*
 * Defines an image message as an app extension "sendimage" that holds the sender app's message ID,
 * the image link and the image size as string attributes. The getters read those attributes back,
 * with the sizes going through intAttribute.
 */
package com.norrovel.dating.message.xmpp;

/**
 * An image message (its link and size) or a mail (its title), with the sender app's message ID.
 */
public class SendImageExtension extends AppExtension {

    public static final String ElementName = "sendimage";
    public static final String NameSpace = "urn:norrovel:sendimage";

    public SendImageExtension() {
        super(ElementName, NameSpace);
    }

    public SendImageExtension(String appMessageId, String link, int width, int height) {
        this();
        attributes.put("appmessageid", appMessageId);
        attributes.put("link", link);
        attributes.put("width", String.valueOf(width));
        // Height is stored under the attribute name "high", and getHeight reads that same name, so
        // the two must change together.
        attributes.put("high", String.valueOf(height));
    }

    public String getAppMessageId() {
        return attributes.get("appmessageid");
    }

    public String getLink() {
        return attributes.get("link");
    }

    public int getWidth() {
        return intAttribute("width");
    }

    public int getHeight() {
        return intAttribute("high");
    }

    /**
     * Neither constructor here writes "mail_title".
     */
    public String getMail_title() {
        return attributes.get("mail_title");
    }
}
