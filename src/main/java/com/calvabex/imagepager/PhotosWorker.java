package com.calvabex.imagepager;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvabex.utils.Utils;

/**
 * Loads a pager's images off the UI thread (through the app's image loader and its caches). The
 * adapter tells how many images there are.
 */
public class PhotosWorker {

    /** The images a pager pages through. */
    public interface Adapter {
        int getSize();

        String getItem(int position);
    }

    private Adapter adapter;

    public PhotosWorker(Context context) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Shows the image in the view; the progress view in the view's tag hides when loading ends. */
    public void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, Utils.getImageOptions(), Utils.getImageListener());
    }
}
