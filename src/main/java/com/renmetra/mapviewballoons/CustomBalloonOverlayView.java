package com.renmetra.mapviewballoons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.renmetra.sos.R;

/**
 * A view representing a MapView marker information balloon.
 * <p>
 * Uses a custom layout .xml whose title view is populated from the
 * {@link CustomOverlayItem}.
 */
public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {

    /**
     * Assigned only in setupView, and setBalloonData dereferences it, so setupView must run before
     * any data is set.
     */
    private TextView title;

    public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context, balloonBottomOffset);
    }

    /**
     * Sets up the content view by inflating the custom balloon layout into the
     * parent and keeping a reference to its title view.
     */
    @Override
    protected void setupView(Context context, final ViewGroup parent) {
        // inflate our custom layout file
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent as the root attaches the layout to it and returns parent, so the title
        // lookup below searches the whole balloon.
        View v = inflater.inflate(R.layout.balloon_overlay, parent);

        title = (TextView) v.findViewById(R.id.balloon_item_title);
    }

    /**
     * This method is called by MapView just before displaying the balloon.
     * <p>
     * Inserts the {@link CustomOverlayItem}'s title into the title view.
     */
    @Override
    protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {

        // Map the title to our custom layout
        title.setText(item.getTitle());
    }
}
