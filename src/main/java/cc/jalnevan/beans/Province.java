/*
 * Holds a province. Gson fills id from the JSON key "provinceId".
 */
package cc.jalnevan.beans;

import com.google.gson.annotations.SerializedName;

public class Province {

    @SerializedName("provinceId")
    public String id;

    public String name;

}
