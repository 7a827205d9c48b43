/*
 * Holds a search keyword together with the time the object was created.
 */
package cc.jalnevan.beans;

import java.util.Date;

public class Keyword {

    public String keyword;
    public Date date;

    /**
     * The date is set to the moment of construction, not to the time of any later use.
     */
    public Keyword(String key){
        keyword=key;
        date=new Date();
    }

}
