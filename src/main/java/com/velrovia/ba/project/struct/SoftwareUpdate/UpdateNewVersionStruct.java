package com.velrovia.ba.project.struct.SoftwareUpdate;

/**
 * Field name matches the MaxVersion key read from the update service's JSON.
 */
public class UpdateNewVersionStruct {
    public String MaxVersion;
}
