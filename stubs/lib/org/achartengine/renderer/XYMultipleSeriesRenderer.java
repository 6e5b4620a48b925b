// Stand-in for AChartEngine's XYMultipleSeriesRenderer (the library is not served by any
// registry): it keeps the series renderers, in the dataset's order, and the background colour the
// stand-in view draws with; the other settings are accepted and not used.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer implements Serializable {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();
    private int mBackgroundColor;

    public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public synchronized void removeSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.remove(renderer);
    }

    public synchronized XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Ignored here, so the background is always filled, while AChartEngine fills it only when this
     * is true.
     */
    public void setApplyBackgroundColor(boolean apply) {
    }

    public void setMarginsColor(int color) {
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setMargins(int[] margins) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setPointSize(float size) {
    }

    public void setShowGrid(boolean show) {
    }

    public void setXLabelsAngle(float angle) {
    }

    public void setXLabels(int labels) {
    }

    public void setYLabels(int labels) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setSelectableBuffer(int buffer) {
    }

    public void setPanLimits(double[] limits) {
    }

    public void setZoomLimits(double[] limits) {
    }
}
