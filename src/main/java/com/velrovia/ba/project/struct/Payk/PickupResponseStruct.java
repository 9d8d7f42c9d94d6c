package com.velrovia.ba.project.struct.Payk;

/**
 * Public string fields, null until assigned; nothing here validates them.
 */
public class PickupResponseStruct {

    public String RequestID;
    public String ResponseText;
    public String ResponsID;
}
