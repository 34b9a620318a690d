// Stand-in for MPAndroidChart's IMarker (com.github.mikephil.charting.components.IMarker): what the
// chart shows at a highlighted entry.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {

    /** Called with the highlighted entry before the marker is drawn. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker at the highlighted point, in chart coordinates. */
    void draw(Canvas canvas, float posX, float posY);
}
