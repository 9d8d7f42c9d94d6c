/*
 * Plain mutable record of nineteen public fields and no methods. ID, Cost, RequestID, Flag,
 * BranchID and StatusID are ints, and the rest are strings.
 */
package com.velrovia.ba.project.struct.Payk;

public class PickupStruct {

    public int ID;
    public String CustomerName;
    public String Address;
    public int Cost;
    /**
     * This is an int, but PickupResponseStruct holds RequestID as a string.
     */
    public int RequestID;
    public String ResponseText;
    public String ReceiptTime;
    public String Email;
    public String MobileNo;
    public String CreateDate;
    public String ReceiptDate;
    public String PhoneNo;
    public int Flag;
    public int BranchID;
    public String StatusTitle;
    public int StatusID;
    public String CustomerCode;
    public String SSN;
    public String Description;
}
