/*
 * Deprecated Parcelable record holding a type, info text and an image url.
 */
package cc.jalnevan.beans;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class ZhuanTi implements Parcelable {

    public int type;
    public String info;
    public String image_url;

    /**
     * Reads type, info and image_url in the same order writeToParcel writes them. Reordering
     * either side would put the values into the wrong fields.
     */
    public static final Creator<ZhuanTi> CREATOR = new Creator<ZhuanTi>() {

        @Override
        public ZhuanTi createFromParcel(Parcel source) {
            ZhuanTi zhuanTi = new ZhuanTi();
            zhuanTi.type = source.readInt();
            zhuanTi.info = source.readString();
            zhuanTi.image_url = source.readString();
            return zhuanTi;
        }

        @Override
        public ZhuanTi[] newArray(int size) {
            return new ZhuanTi[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order type, info, image_url is what createFromParcel expects.
        dest.writeInt(this.type);
        dest.writeString(info);
        dest.writeString(image_url);
    }
}
