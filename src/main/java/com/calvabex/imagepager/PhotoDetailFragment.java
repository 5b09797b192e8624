/*
 * Displays one image in a zoomable PhotoView, chosen by the image number passed in through the
 * fragment arguments. newInstance stores that number in a Bundle and onCreate reads it back, or
 * uses -1 when there are no arguments. onCreateView inflates the layout and hangs the progress bar
 * on the image view's tag. onActivityCreated then asks the host activity's PhotosWorker to load
 * the image from a static list on the host, either PhotoViewer's mPhotoList or MediaViewer's media
 * list, so the number must be a valid index there. cancelWork clears the drawable and drops the
 * view reference.
 */
package com.calvabex.imagepager;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.calvabex.activity.MediaViewer;
import com.calvabex.activity.PhotoViewer;
import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;

/**
 * Shows a single photo, or the preview image of a media item, from the hosting viewer activity.
 */
public class PhotoDetailFragment extends Fragment {

    /**
     * Argument key under which newInstance stores the image index and onCreate reads it back.
     */
    private static final String IMAGE_DATA_EXTRA = "resId";

    /**
     * Index into the host activity's static photo or media list; -1 when the fragment was created
     * without arguments.
     */
    private int mImageNum;
    private PhotoView mImageView;
    /**
     * Loader obtained from the hosting activity in onActivityCreated; this fragment never creates
     * its own.
     */
    private PhotosWorker mImageWorker;

    /**
     * Factory method to generate a new instance of the fragment given an image number.
     *
     * @param imageNum The image number within the number of images represented by the adapter
     * @return A new instance of PhotoDetailFragment with imageNum extras
     */
    public static PhotoDetailFragment newInstance(int imageNum) {
        // Passing the index through arguments rather than a constructor lets the framework
        // recreate the fragment with the same index.
        final PhotoDetailFragment f = new PhotoDetailFragment();
        final Bundle args = new Bundle();
        args.putInt(IMAGE_DATA_EXTRA, imageNum);
        f.setArguments(args);
        return f;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public PhotoDetailFragment() {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is outside any list, so the lookup in onActivityCreated fails and lands in its catch
        // block, leaving the view without an image.
        mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and locate the main ImageView
        final View v = inflater.inflate(R.layout.photo_detail_fragment, container, false);
        mImageView = (PhotoView) v.findViewById(R.id.imageView);
        final View progressView = v.findViewById(android.R.id.progress);
        UIUtils.setAppColor((ProgressBar)progressView);
        // Storing the progress view as the image view's tag makes it reachable from anything
        // handed only mImageView, as loadImage is.
        mImageView.setTag(progressView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
                // The black backdrop shows around the image while it loads or wherever it does not
                // fill the view.
                mImageView.setBackgroundColor(Color.BLACK);

            // The host type picks the data source; under any other activity nothing is loaded and
            // mImageWorker stays null.
            if(getActivity() instanceof PhotoViewer) {
                mImageWorker = ((PhotoViewer)getActivity()).getImageWorker();
                String im = PhotoViewer.mPhotoList.get(mImageNum).getUri();
                mImageWorker.loadImage(im, mImageView);
            } else if(getActivity() instanceof MediaViewer) {
                mImageWorker = ((MediaViewer)getActivity()).getImageWorker();
                // Video and audio items are shown by their thumbnail, and every other type loads
                // its url directly; a type of "VIDEO" matches too because the comparison ignores
                // case.
                final boolean isVideoOrAudio = (((MediaViewer.Media) MediaViewer.getMediaList().get(mImageNum)).type.equalsIgnoreCase("video") ||
                        ((MediaViewer.Media) MediaViewer.getMediaList().get(mImageNum)).type.equalsIgnoreCase("audio"));
                final String im = isVideoOrAudio ?
                        ((MediaViewer.Media) MediaViewer.getMediaList().get(mImageNum)).thumbnail : ((MediaViewer.Media) MediaViewer.getMediaList().get(mImageNum)).url;
                mImageWorker.loadImage(im, mImageView);

                // Only media pages toggle full screen on tap; photo pages get no click listener
                // here.
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MediaViewer)getActivity()).toggleFullScreen();
                    }
                });
            }
        } catch (Exception e) {
            // A bad index or a missing worker only gets logged here.
            e.printStackTrace();
        }

    }

    /**
     * Clears the drawable, then drops the view reference; if mImageView is already null the
     * exception is caught and logged.
     */
    public void cancelWork(){
            try {
                mImageView.setImageDrawable(null);
                mImageView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
