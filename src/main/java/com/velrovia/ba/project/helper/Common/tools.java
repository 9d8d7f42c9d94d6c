package com.velrovia.ba.project.helper.Common;

public class tools {

    // compares dotted versions number by number: above 0 when version is newer than other
    public static int compareVersions(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
            if (difference != 0)
                return difference;
        }
        return 0;
    }
}
