package com.zenvaria.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The manifest's Application: sets up Universal-Image-Loader and MyVolley for the whole app.
 */
public class MyApp extends Application {

    /**
     * Debug switch: extra logs and toasts when true.
     */
    public static boolean DEVELOP = false;

    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);

        MyVolley.init(this);
    }

    /**
     * A directory for downloads, e.g. getDownFileStorePath("/image/"); created when missing.
     * The path ends with a separator.
     */
    public String getDownFileStorePath(String subDir) {
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getCacheDir();
        }
        File dir = new File(root, subDir);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
