package cc.jalnevan.beans;

/**
 * All three fields are strings and stay null until set.
 */
public class DescItem {

    public String type;
    public String tip;
    public String content;

}
