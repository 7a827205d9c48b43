/*
 * Holds a location id, name, type and parent id.
 */
package cc.jalnevan.beans;

public class Location {

    public long location_id;
    public String name;
    public int type;
    public long parent_id;

}
