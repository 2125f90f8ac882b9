/*
 * Holds one campaign record as a mutable value object: the constructor fills every field at once,
 * and each getter and setter pair reads or replaces one field with no validation, conversion or
 * state shared between them.
 */
package alo360.vn.housebooking.Model;

public class Campaigns {
    String Id, Name;
    int TimeBookOnline, TimeBookAgain, TotalProduct;

    /**
     * The last three parameters are all int, so swapping any two still compiles and quietly stores
     * numbers in the wrong fields; keep this argument order in step with callers.
     */
    public Campaigns(String id, String name, int timeBookOnline, int timeBookAgain, int totalProduct) {
        Id = id;
        Name = name;
        TimeBookOnline = timeBookOnline;
        TimeBookAgain = timeBookAgain;
        TotalProduct = totalProduct;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getTimeBookOnline() {
        return TimeBookOnline;
    }

    public void setTimeBookOnline(int timeBookOnline) {
        TimeBookOnline = timeBookOnline;
    }

    public int getTimeBookAgain() {
        return TimeBookAgain;
    }

    public void setTimeBookAgain(int timeBookAgain) {
        TimeBookAgain = timeBookAgain;
    }

    public int getTotalProduct() {
        return TotalProduct;
    }

    public void setTotalProduct(int totalProduct) {
        TotalProduct = totalProduct;
    }
}
