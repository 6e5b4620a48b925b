/*
 * Keeps a progress flag and applies it to the title row's spinner each time the row is bound.
 */
package com.bradario.Multimeter.bt2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.MCP.MultimeterBLE.R;

/**
 * Device list category whose title row shows a spinner while discovery runs.
 */
public class ProgressCategory extends ProgressCategoryBase {
    private boolean mProgress = false;

    public ProgressCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_progress_category);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(R.id.scanning_progress).setVisibility(mProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgress(boolean progressOn) {
        // notifyChanged makes the list rebind the row, so onBindView shows the new flag at once
        // rather than at the next redraw.
        mProgress = progressOn;
        notifyChanged();
    }
}
