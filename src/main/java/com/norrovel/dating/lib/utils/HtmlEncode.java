package com.norrovel.dating.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text that travels with its characters written as numeric entities (&#128512; or &#x1F600;).
 */
public class HtmlEncode {

    private static final Pattern ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

    /** Turns each numeric entity back into its character. */
    public static String decodeEntitiesToChars(String text) {
        if (text == null) return null;
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            int codePoint = Integer.parseInt(matcher.group(2), matcher.group(1).isEmpty() ? 10 : 16);
            matcher.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(codePoint))));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
