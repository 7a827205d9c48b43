/*
 * Deprecated holder for a version code, name, download url, introduction and time.
 */
package cc.jalnevan.beans;

@Deprecated
public class Version {

    public int verCode;
    public String verName;
    public String url;
    public String introduction;
    public String time;

}
