/*
 * Holds a picture directory's path, the path of its first picture and how many pictures it has,
 * all set through setters.
 */
package com.zenvaria.bean;

/**
 * 图片文件夹: a directory holding pictures.
 */
public class ImageFloder {
    private String dir;
    private String firstImagePath;
    private int count;

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
