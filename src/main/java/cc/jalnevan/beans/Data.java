/*
 * Deprecated holder for an error code, error text, total and data, all stored as strings.
 */
package cc.jalnevan.beans;

@Deprecated
public class Data {

    public String errCode;
    public String errString;
    public String total;
    public String data;

}
