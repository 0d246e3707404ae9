package com.zhihu.matisse.internal.entity;

/**
 * STAND-IN for Matisse's capture settings (Matisse isn't served here): where a photo taken from
 * the picker goes, shared through the FileProvider of this authority.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
