/*
 * Defines the image version a receiver gets as an app extension "receiverquality" with three
 * attributes: link, width and height. The constructor turns the two sizes into decimal strings,
 * and the getters read back the same attribute names it writes.
 */
package com.norrovel.dating.message.xmpp;

/**
 * The link and size of the image the receiver gets.
 */
public class ReceiverQualityExtension extends AppExtension {

    public static final String ElementName = "receiverquality";
    public static final String NameSpace = "urn:norrovel:receiverquality";

    public ReceiverQualityExtension() {
        super(ElementName, NameSpace);
    }

    public ReceiverQualityExtension(String link, int width, int height) {
        this();
        attributes.put("link", link);
        attributes.put("width", String.valueOf(width));
        attributes.put("height", String.valueOf(height));
    }

    public String getLink() {
        return attributes.get("link");
    }

    public int getWidth() {
        return intAttribute("width");
    }

    public int getHeight() {
        return intAttribute("height");
    }
}
