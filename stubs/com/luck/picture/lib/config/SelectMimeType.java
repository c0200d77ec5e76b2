// Stand-in for PictureSelector (not served here): what the picker offers.
package com.luck.picture.lib.config;

public class SelectMimeType {
    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
