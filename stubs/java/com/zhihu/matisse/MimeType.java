package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * STAND-IN for Matisse's media types (Matisse isn't served here).
 */
public enum MimeType {
    JPEG("jpg", "jpeg"), PNG("png"), WEBP("webp");

    public final String[] extensions;

    MimeType(String... extensions) {
        this.extensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, WEBP);
    }
}
