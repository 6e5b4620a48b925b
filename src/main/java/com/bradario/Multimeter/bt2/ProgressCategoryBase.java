/*
 * Abstract preference category built from XML attributes; subclasses implement setProgress to
 * switch a progress display on or off.
 */
package com.bradario.Multimeter.bt2;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

public abstract class ProgressCategoryBase extends PreferenceCategory
{
  public ProgressCategoryBase( Context context, AttributeSet attrs )
  {
    super(context, attrs);
  }

  public abstract void setProgress( boolean progressOn );
}
