/*
 * Plain mutable record made of an int id and twelve public string fields, with no logic.
 */
package com.velrovia.ba.project.struct.Customer;

public class CustomerPickupStruct {
    public int id;
    public String CustomerCode;
    public String CustomerName;
    public String PhoneNo;
    public String Address;
    public String ReceiptDate;
    public String ReceiptTime;
    public String CreateDate;
    public String Description;
    public String Status;
    public String SendFlag;
    /**
     * Cost is a string here, but PickupStruct holds its Cost as an int.
     */
    public String Cost;
    public String Deleted;
}
