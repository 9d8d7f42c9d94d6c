package com.velrovia.ba.project.struct.Common;

/**
 * Plain data holder; every field is a String, null until assigned.
 */
public class ActivationStruct {
    public String CustomerCode;
    public String MobileNo;
    public String Type;
    public String Flag;
}
