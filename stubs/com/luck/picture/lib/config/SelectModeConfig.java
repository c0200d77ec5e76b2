// Stand-in for PictureSelector (not served here): one picture or several.
package com.luck.picture.lib.config;

public class SelectModeConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
}
