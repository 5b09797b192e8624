package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the logic of presenting the list of HurricaneHunter markers.
 */
public class HurricaneHuntersPresenter implements HurricaneHunterPresenter.OnHurricaneHunterPointClickListener, HurricaneHuntersContract.Presenter
{
    /**
     * A callback used to receive notifications when a Hurricane Hunter is clicked on the map.
     */
    public interface OnHurricaneHunterClickListener
    {
        /***
         * Executed when Hurricane Hunter is clicked.
         * @param hurricaneHunter the Hurricane Hunter
         * @param hurricaneHunterPoint the point clicked
         */
        void OnHurricaneHunterClick(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint hurricaneHunterPoint);
    }

    private float zIndex = 0.0f;
    /**
     * One child presenter per Hurricane Hunter, in the order they were presented.
     */
    private List<HurricaneHunterPresenter> presenters = new ArrayList<>();
    private Context context;
    private Layer layer;
    @Nullable private OnHurricaneHunterClickListener clickListener;

    /**
     * Creates the Hurricane Hunter presenter.
     *
     * @param context the context
     * @param layer the layer
     * @param zIndex the z-index of the layer
     */
    public HurricaneHuntersPresenter(Context context, Layer layer, float zIndex)
    {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }

    /**
     * Presents the list of Hurricane Hunters on the layer.
     *
     * @param hurricaneHunters the Hurricane Hunters
     */
    @Override
    public void presentHurricaneHunters(@NonNull List<HurricaneHunter> hurricaneHunters)
    {
        Preconditions.checkNotNull(hurricaneHunters, "hurricaneHunters cannot be null");
        for (HurricaneHunter hurricaneHunter : hurricaneHunters)
        {
            HurricaneHunterPresenter presentable = new HurricaneHunterPresenter(getContext(), getLayer(), getZIndex());
            // Each child reports point clicks back here, where they are turned into Hurricane
            // Hunter clicks.
            presentable.setOnHurricaneHunterPointClickListener(this);
            // The listener is set before presenting so no click can arrive unrouted.
            presentable.presentHurricaneHunter(hurricaneHunter);
            presenters.add(presentable);
        }
    }

    /**
     * Removes the Hurricane Hunters from the map.
     */
    @Override
    public void removeHurricaneHunters()
    {
        for (HurricaneHunterPresenter presentable : presenters)
        {
            // Detach before removal so the child holds no reference back to this presenter.
            presentable.setOnHurricaneHunterPointClickListener(null);
            presentable.removeHurricaneHunter();
        }
        // Clearing lets a later presentHurricaneHunters start from an empty list.
        presenters.clear();
    }

    /**
     * Called when a Hurricane Hunter point is clicked
     * @param hurricaneHunterPresenter the presentable
     * @param hurricaneHunterPoint the point clicked
     */
    @Override
    public void OnHurricaneHunterPointClick(@NonNull HurricaneHunterPresenter hurricaneHunterPresenter, @NonNull HurricaneHunterPoint hurricaneHunterPoint)
    {
        // The child supplies the Hurricane Hunter that owns the point.
        if (clickListener != null)
            clickListener.OnHurricaneHunterClick(hurricaneHunterPresenter.getHurricaneHunter(), hurricaneHunterPoint);
    }

    /**
     * Broadcast to all children; each ignores markers it does not own.
     */
    protected void onSelectMarker(Marker marker)
    {
        for (HurricaneHunterPresenter presentable : presenters)
            presentable.onSelectMarker(marker);
    }

    protected void onDeselectMarker(@NonNull Marker marker)
    {
        for (HurricaneHunterPresenter presentable : presenters)
            presentable.onDeselectMarker(marker);
    }

    @Nullable
    public HurricaneHunterPoint getHurricaneHunterPoint(Marker marker)
    {
        // Reads the tag the child presenter set; a marker from elsewhere may yield null or a
        // non-point tag.
        return (HurricaneHunterPoint) marker.getTag();
    }

    @Nullable
    public HurricaneHunter getHurricaneHunter(HurricaneHunterPoint latestHurricaneHunterPoint)
    {
        for (HurricaneHunterPresenter presentable : presenters)
        {
            // Linear search; the first Hurricane Hunter containing the point wins, null if none
            // match.
            if (presentable.getHurricaneHunter().containsPoint(latestHurricaneHunterPoint))
                return presentable.getHurricaneHunter();
        }
        return null;
    }

    public void setOnHurricaneHunterClickListener(OnHurricaneHunterClickListener onHurricaneHunterClickListener)
    {
        this.clickListener = onHurricaneHunterClickListener;
    }

    private Context getContext()
    {
        return context;
    }

    private Layer getLayer()
    {
        return layer;
    }

    private float getZIndex()
    {
        return zIndex;
    }
}
