// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components.Description):
// the app only clears the chart's description (setDescription(null)), so it has no members.
package com.github.mikephil.charting.components;

public class Description {
}
