/*
 * A product property with a set of candidate values in pvs. It can report its selected value
 * names, turn off the other selections, and build a JSON fragment from the selected vids. It is
 * Parcelable, so it can be passed between Android components.
 */
package cc.jalnevan.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Prop implements Parcelable {

    public Pvs pvs;
    public String cid;
    public String pid;
    public String name;
    public String prop_name;

    /**
     * Joins the name of each selected entry with commas and drops the final comma, so two
     * selections "Red" and "Blue" give "Red,Blue". Returns "" when pvs or its list is null, or
     * when nothing is selected.
     */
    public String getSelectValue() {
        if (pvs == null || pvs.pv == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pvs.pv.size(); i++) {
            Pv pv = pvs.pv.get(i);
            if (pv.selected) {
                sb.append(pv.name).append(",");
            }
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    /**
     * Turns off every entry whose vid differs from temp's, leaving only temp's match unchanged.
     * This enforces a single selection when called after temp is selected.
     */
    public void unSelectAll(Pv temp) {
        for (int i = 0; i < pvs.pv.size(); i++) {
            Pv pv = pvs.pv.get(i);
            if (!pv.vid.equals(temp.vid)) {
                pv.selected = false;
            }
        }
    }

    /**
     * Builds JSON by hand from pid, name and each selected vid. With pid "20", name "Size" and
     * vids "1" and "2", it gives
     * {"pid":"20","name":"Size","pvs":{"pv":[{"pid":"20","vid":"1"},{"pid":"20","vid":"2"}]}} with
     * a comma after it. Returns "" when pvs is null or has no selected vids.
     */
    public String getSelectVidJson() {
        StringBuilder sbBuilder = new StringBuilder();
        if (pvs != null) {
            List<String> vids = pvs.getSelectVid();
            int size = vids.size();
            if (size == 0) {
                return "";
            }
            sbBuilder.append("{\"pid\":\"").append(pid).append("\",");
            sbBuilder.append("\"name\":\"").append(name).append("\",");
            sbBuilder.append("\"pvs\":{\"pv\":");
            sbBuilder.append("[");
            for (int i = 0; i < vids.size(); i++) {
                sbBuilder.append("{\"").append("pid").append("\":\"").append(pid).append("\",");
                sbBuilder.append("\"").append("vid").append("\":\"").append(vids.get(i)).append("\"}");
                sbBuilder.append(",");
            }
            // Removes the comma after the last entry so the array stays valid JSON.
            sbBuilder.deleteCharAt(sbBuilder.lastIndexOf(","));
            sbBuilder.append("]");
            sbBuilder.append("}}");
            // The whole fragment ends with a comma.
            sbBuilder.append(",");
        }
        return sbBuilder.toString();
    }

    /**
     * Rebuilds a Prop by reading fields in exactly the order writeToParcel writes them. A change
     * to either method must be made to both.
     */
    public static final Creator<Prop> CREATOR = new Creator<Prop>() {

        @Override
        public Prop[] newArray(int size) {
            return new Prop[size];
        }

        @Override
        public Prop createFromParcel(Parcel source) {
            Prop prop = new Prop();
            prop.pvs = source.readParcelable(Pvs.class.getClassLoader());
            prop.cid = source.readString();
            prop.pid = source.readString();
            prop.name = source.readString();
            prop.prop_name = source.readString();
            return prop;

        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, pvs first and then the four strings, must match createFromParcel.
        dest.writeParcelable(pvs, flags);
        dest.writeString(cid);
        dest.writeString(pid);
        dest.writeString(name);
        dest.writeString(prop_name);
    }

}
