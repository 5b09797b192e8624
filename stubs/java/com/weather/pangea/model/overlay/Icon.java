// Stand-in for Pangea (the WSI map SDK's map engine; not served): a marker's image.
package com.weather.pangea.model.overlay;

import android.graphics.Bitmap;

public class Icon {
    public final Bitmap bitmap;

    public Icon(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
