package com.edu.renrentong;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Android looks a charset up through ICU, which ignores case, '-', '_' and spaces in the name, so
 * the app's "utf_8" (api/parser/ResParser) is UTF-8 on a phone. The JVM the tests run on knows no
 * such spelling; this provider (META-INF/services) gives it the standard charsets under those
 * spellings.
 */
public class AndroidCharsetNames extends CharsetProvider {

    private static final Map<String, Charset> BY_KEY = new HashMap<String, Charset>();

    static {
        for (Charset c : new Charset[] {StandardCharsets.UTF_8, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE,
                StandardCharsets.UTF_16LE, StandardCharsets.US_ASCII, StandardCharsets.ISO_8859_1}) {
            BY_KEY.put(key(c.name()), c);
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT).replace("-", "").replace("_", "").replace(" ", "");
    }

    @Override
    public Iterator<Charset> charsets() {
        return Collections.<Charset>emptyList().iterator();
    }

    @Override
    public Charset charsetForName(String charsetName) {
        return BY_KEY.get(key(charsetName));
    }
}
