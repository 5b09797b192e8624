package com.calvabex.imagepager;

import com.calvabex.activity.PhotoViewer;

/** The gallery's images for the photo viewer's worker: the photos of PhotoViewer.mPhotoList. */
public class Photos {

    public static PhotosWorker.Adapter imageWorkerUrlsAdapter = new PhotosWorker.Adapter() {
        @Override
        public int getSize() {
            return PhotoViewer.mPhotoList.size();
        }

        @Override
        public String getItem(int position) {
            return PhotoViewer.mPhotoList.get(position).getUri();
        }
    };
}
