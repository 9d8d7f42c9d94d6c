/*
 * Holds a user ID and a timestamp, with Lat and Lng kept as strings.
 */
package com.velrovia.ba.project.struct.Payk;

public class LocationStruct {
    public int id;
    public String UserID;
    public String Lat;
    public String Lng;
    public String CreateDate;
}
