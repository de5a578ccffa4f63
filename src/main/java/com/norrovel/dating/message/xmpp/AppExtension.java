package com.norrovel.dating.message.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A message extension of the app: attributes and an optional text value, e.g.
 * {@code <messageid xmlns="urn:norrovel:messageid">42</messageid>}.
 */
public abstract class AppExtension implements ExtensionElement {

    private final String elementName;
    private final String namespace;
    protected final Map<String, String> attributes = new LinkedHashMap<>();
    protected String value;

    protected AppExtension(String elementName, String namespace) {
        this.elementName = elementName;
        this.namespace = namespace;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public String getValue() {
        return value;
    }

    protected int intAttribute(String name) {
        String number = attributes.get(name);
        return number == null || number.isEmpty() ? 0 : Integer.parseInt(number);
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            xml.optAttribute(attribute.getKey(), attribute.getValue());
        }
        if (value == null) return xml.closeEmptyElement();
        return xml.rightAngleBracket().escape(value).closeElement(this);
    }

    /** Parses an extension of one class: its attributes and its text. */
    public static class Provider extends ExtensionElementProvider<AppExtension> {

        private final Class<? extends AppExtension> type;

        public Provider(Class<? extends AppExtension> type) {
            this.type = type;
        }

        @Override
        public AppExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            AppExtension extension;
            try {
                extension = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                extension.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != initialDepth) {
                if (parser.getEventType() == XmlPullParser.TEXT) text.append(parser.getText());
            }
            if (text.length() > 0) extension.value = text.toString();
            return extension;
        }
    }
}
