// Stand-in for PictureSelector (not served here): a picked picture: a local copy of it and its size.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final int width;
    private final int height;

    public LocalMedia(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
