/*
 * Three public string fields, with RequestID held as text here.
 */
package com.velrovia.ba.project.struct.Payk;

public class PickupResponseStruct {

    public String RequestID;
    public String ResponseText;
    public String ResponsID;
}
