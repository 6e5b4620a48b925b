/*
 * Tab strip that restyles each tab as it is added. Each title becomes a single padded white line
 * at size 20 that scrolls as a marquee when too long.
 */
package com.bradario.Multimeter.tools.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

public class MultimeterTabWidget extends TabWidget {

	public MultimeterTabWidget(Context context) {
		super(context);
	}

	public MultimeterTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultimeterTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void addView(View child) {
		super.addView(child);

		// Every added tab view must contain a TextView with the platform title id; without one,
		// title is null and the calls below throw.
		TextView title = (TextView) child.findViewById(android.R.id.title);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee without end; the title is made focusable because a marquee only
		// scrolls on a focused or selected view.
		title.setMarqueeRepeatLimit(-1);
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.setTextSize(20);
		title.setTextColor(Color.WHITE);
		title.setPadding(10, 0, 10, 0);
	}

}
