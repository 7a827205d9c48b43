/*
 * Holds a city. Gson fills id from the JSON key "provinceId".
 */
package cc.jalnevan.beans;

import com.google.gson.annotations.SerializedName;

public class City {

	@SerializedName("provinceId")
	public String id;

	public String name;

}
