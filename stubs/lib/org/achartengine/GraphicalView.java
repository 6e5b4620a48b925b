// Stand-in for AChartEngine's GraphicalView (the library is not served by any registry): a plain
// renderer that draws each series of the dataset as a line in its renderer's colour, scaled to
// the points it holds.
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Draws only the background colour and a straight line between successive points of each
     * series, where AChartEngine's chart view also draws axes, labels, grid and legend.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mRenderer.getBackgroundColor());
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            XYSeriesRenderer renderer = mRenderer.getSeriesRendererAt(s);
            mPaint.setColor(renderer.getColor());
            mPaint.setStrokeWidth(renderer.getLineWidth());
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(
                        (float) ((series.getX(i - 1) - minX) / spanX * getWidth()),
                        (float) ((maxY - series.getY(i - 1)) / spanY * getHeight()),
                        (float) ((series.getX(i) - minX) / spanX * getWidth()),
                        (float) ((maxY - series.getY(i)) / spanY * getHeight()), mPaint);
            }
        }
    }
}
