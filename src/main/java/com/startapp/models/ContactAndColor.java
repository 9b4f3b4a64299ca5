package com.startapp.models;

/**
 * One saved contact light, kept as JSON in AppManager's "CONTACTS_LIST". contactBitmap holds the
 * picture URI as text, and the text "null" when the contact has no picture.
 */
public class ContactAndColor {

    private String contactName;
    private String contactNumber;
    private String contactBitmap;
    private int contactColor;

    public ContactAndColor(String contactName, String contactNumber, String contactBitmap, int contactColor) {
        this.contactName = contactName;
        this.contactNumber = contactNumber;
        this.contactBitmap = contactBitmap;
        this.contactColor = contactColor;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactBitmap() {
        return contactBitmap;
    }

    public int getContactColor() {
        return contactColor;
    }

    public void setContactColor(int contactColor) {
        this.contactColor = contactColor;
    }
}
