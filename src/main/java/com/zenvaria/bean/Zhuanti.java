/*
 * Topic entry that Android can pass between components as a Parcelable; writeToParcel and CREATOR
 * must keep the same field order.
 */
package com.zenvaria.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回的结果是专题
 */

public class Zhuanti implements Parcelable {
    public int type;
    public String name;
    public String imgsrc;
    public String category;
    public String link;//存放专题的id
    public int pid;

    //Parcelling 部分
    public Zhuanti() {

    }

    public static final Creator<Zhuanti> CREATOR = new Creator<Zhuanti>() {

        @Override
        public Zhuanti createFromParcel(Parcel source) {
            Zhuanti zhuanTi = new Zhuanti();

            // Reads an int, four strings, then an int, mirroring writeToParcel; reordering either
            // side shifts values into the wrong fields.
            zhuanTi.type = source.readInt();
            zhuanTi.name = source.readString();
            zhuanTi.imgsrc = source.readString();
            zhuanTi.category = source.readString();
            zhuanTi.link = source.readString();
            zhuanTi.pid = source.readInt();

            return zhuanTi;
        }

        @Override
        public Zhuanti[] newArray(int size) {
            return new Zhuanti[size];
        }

    };

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(imgsrc);
        dest.writeString(category);
        dest.writeString(link);
        dest.writeInt(pid);
    }
}
