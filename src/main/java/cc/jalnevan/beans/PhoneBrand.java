/*
 * Deprecated holder for the ids and name used by PhoneType.
 */
package cc.jalnevan.beans;

@Deprecated
public class PhoneBrand {

    public String parent_vid;
    public String parent_pid;
    public String pid;
    public String name;

}
