/*
 * Plain mutable data holder made of an int id and thirteen public string fields. Field names mix
 * upper and lower case, so any mapping by name must match each spelling exactly.
 */
package com.velrovia.ba.project.struct.Customer;

public class ExpLoadStruct {
    public int id;
    public String ExpLoadNo;
    public String customer;
    public String phone;
    public String address;
    public String sale;
    public String buy;
    public String dest;
    public String parcel;
    public String ReceiptDate;
    public String ReceiptTime;
    public String CreateDate;
    public String description;
    public String status;
}
