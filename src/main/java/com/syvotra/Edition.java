package com.syvotra;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Reports whether this build is the free or pro edition, as read from the
 * {@code edition.properties} resource.
 */
public final class Edition {

    private static final String EDITION;
    private static final boolean PRO;

    static {
        // Missing resource, missing key or read failure all leave the edition as "free".
        String ed = "free";
        try (InputStream in = Edition.class.getClassLoader().getResourceAsStream("edition.properties")) {
            if (in != null) {
                Properties p = new Properties();
                p.load(in);
                String v = p.getProperty("edition");
                if (v != null) {
                    // Trimmed and lower-cased, so " PRO " in the file still counts as pro.
                    ed = v.trim().toLowerCase(Locale.ROOT);
                }
            }
        } catch (Exception ignored) {
            // If the resource can't be read, keep the free default.
        }
        EDITION = ed;
        // Any value other than exactly "pro" after normalising counts as not pro.
        PRO = "pro".equals(EDITION);
    }

    /** True only when the edition is {@code "pro"}. */
    public static boolean isPro() {
        return PRO;
    }

    /** The lower-cased edition string; {@code "free"} by default. */
    public static String getEdition() {
        return EDITION;
    }

    private Edition() {
    }
}
