/*
 * Promotion slot record that Android can pass between components as a Parcelable. writeToParcel
 * writes six fields, and CREATOR rebuilds an object by reading them back in the same order: type,
 * name, imgsrc, category, link, pid.
 */
package cc.jalnevan.beans2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推广位置
 */
public class Zhuanti2 implements Parcelable {
	public int type;//位置类型
	public String name;//名字
	public String imgsrc;//图片地址
	public String category;//父类型，可能 category3,category1等
	public String link;//链接
	public int pid;

	// 必须定义CREATOR，否则无法传递对象
	public static final Parcelable.Creator<Zhuanti2> CREATOR = new Creator<Zhuanti2>() {

		@Override
		public Zhuanti2 createFromParcel(Parcel source) {
			Zhuanti2 zhuanti2=new Zhuanti2();
			// Reads must follow writeToParcel's order exactly; swapping two reads would shift
			// every later field into the wrong member.
			zhuanti2.type=source.readInt();
			zhuanti2.name=source.readString();
			zhuanti2.imgsrc=source.readString();
			zhuanti2.category=source.readString();
			zhuanti2.link=source.readString();
			zhuanti2.pid=source.readInt();
			return zhuanti2;
		}

		@Override
		public Zhuanti2[] newArray(int size) {
			return new Zhuanti2[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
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
