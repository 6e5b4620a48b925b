// Stand-in for AChartEngine's XYSeriesRenderer (the library is not served by any registry): it
// keeps the colour and line width the stand-in view draws with; the other settings are accepted
// and not used.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.io.Serializable;

public class XYSeriesRenderer implements Serializable {
    private int mColor = 0xff0000ff;
    private float mLineWidth = 1;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setPointStyle(PointStyle style) {
    }

    public void setFillPoints(boolean fill) {
    }

    public void setFillBelowLine(boolean fill) {
    }

    public void setFillBelowLineColor(int color) {
    }
}
