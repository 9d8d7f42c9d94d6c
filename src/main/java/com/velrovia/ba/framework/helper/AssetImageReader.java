/*
 * Loads a Drawable from an asset path through the AssetManager that UBase stores at startup,
 * returning null when the asset cannot be opened or read.
 */
package com.velrovia.ba.framework.helper;

import android.graphics.drawable.Drawable;

import com.velrovia.ba.framework.core.UBase;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageReader {
    public static Drawable getImage(String imagePath) {
        Drawable d = null;

        try {
            InputStream ims = UBase.assetManager.open(imagePath);
            d = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return d;
    }
}
