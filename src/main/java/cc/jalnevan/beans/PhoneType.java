/*
 * Extends the deprecated PhoneBrand fields with a vid.
 */
package cc.jalnevan.beans;

public class PhoneType extends PhoneBrand {

    public String vid;

}
