/*
 * Holds one contact's fields as plain values and lists. MainActivity fills them row by row, and
 * the list and the export writers read them. Getters return the live lists, so callers such as
 * addRow grow them in place, and every setter stores the given object without copying it.
 */
package com.da.contacts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact as the list shows it and the exports write it. A new contact holds empty values,
 * so the exports find nothing null.
 */
public class Contact
{
    private String name = "";
    private String phone = "";
    private String contactId = "";
    private String imageUri = "";
    private String accountType = "";
    /**
     * Selection mark for the list; it stays on the object, so a contact hidden by a search keeps
     * it.
     */
    private boolean selected;
    private String email = "";
    /**
     * Starts as an ArrayList that addRow appends to; a list from Arrays.asList given to the setter
     * is fixed-size and refuses add.
     */
    private List<String> emailList = new ArrayList<>();
    private List<String> numberList = new ArrayList<>();
    /** Company and title. */
    private String[] org = {"", ""};
    private String notes = "";
    private String address = "";
    private List<String> websiteList = new ArrayList<>();
    /**
     * One entry that starts empty; addRow checks that entry so that only the first IM value is
     * kept.
     */
    private String[] im = {""};

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getContactId()
    {
        return contactId;
    }

    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    public String getImageUri()
    {
        return imageUri;
    }

    public void setImageUri(String imageUri)
    {
        this.imageUri = imageUri;
    }

    public void setAccountType(String accountType)
    {
        this.accountType = accountType;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public List<String> getEmailList()
    {
        return emailList;
    }

    public void setEmailList(List<String> emailList)
    {
        this.emailList = emailList;
    }

    public List<String> getNumberList()
    {
        return numberList;
    }

    public void setNumberList(List<String> numberList)
    {
        // Stores the caller's list itself, so later changes to that list show up in this contact.
        this.numberList = numberList;
    }

    public String[] getOrg()
    {
        // Returns the array itself, so writing to one of its indexes changes this contact.
        return org;
    }

    public void setOrg(String[] org)
    {
        this.org = org;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public List<String> getWebsiteList()
    {
        return websiteList;
    }

    public void setWebsiteList(List<String> websiteList)
    {
        this.websiteList = websiteList;
    }

    public String[] getIm()
    {
        return im;
    }

    public void setIm(String[] im)
    {
        this.im = im;
    }
}
