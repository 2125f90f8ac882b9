/*
 * Holds one diary entry as four strings set together by the constructor and replaced one at a time
 * through setters; nothing checks their format, so DateAdd stays whatever text the caller passed.
 */
package alo360.vn.housebooking.Model;

public class Diary {
    String  id, StaffName, DateAdd, Notes;
    /**
     * The parameters share the fields' exact names and shadow them, which is why each assignment
     * here needs this.
     */
    public Diary(String id, String StaffName, String DateAdd, String Notes)
    {
        this.id = id;
        this.StaffName = StaffName;
        this.DateAdd = DateAdd;
        this.Notes = Notes;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStaffName() {
        return StaffName;
    }

    public void setStaffName(String staffName) {
        StaffName = staffName;
    }

    public String getDateAdd() {
        return DateAdd;
    }

    public void setDateAdd(String dateAdd) {
        DateAdd = dateAdd;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }
}
