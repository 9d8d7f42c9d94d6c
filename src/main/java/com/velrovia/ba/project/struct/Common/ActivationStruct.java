/*
 * Plain data holder of four public string fields, with no methods.
 */
package com.velrovia.ba.project.struct.Common;

public class ActivationStruct {
    public String CustomerCode;
    public String MobileNo;
    public String Type;
    public String Flag;
}
