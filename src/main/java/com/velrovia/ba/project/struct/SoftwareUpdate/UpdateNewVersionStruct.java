/*
 * Holds a single MaxVersion string, the same key the update check reads.
 */
package com.velrovia.ba.project.struct.SoftwareUpdate;

public class UpdateNewVersionStruct {
    public String MaxVersion;
}
