package com.velrovia.ba.project.struct.Payk;

/**
 * Lat and Lng are held as strings, so callers must parse them.
 */
public class LocationStruct {
    public int id;
    public String UserID;
    public String Lat;
    public String Lng;
    public String CreateDate;
}
