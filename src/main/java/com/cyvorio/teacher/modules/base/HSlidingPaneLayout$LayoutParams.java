package com.cyvorio.teacher.modules.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Child layout params carrying a weight read from layout_weight, defaulting to 0.
 */
public class HSlidingPaneLayout$LayoutParams extends ViewGroup.MarginLayoutParams
{
  // android.R.attr.layout_weight
  private static final int[] ATTRS = { 16843137 };
  Paint dimPaint;
  boolean dimWhenOffset;
  boolean slideable;
  public float weight = 0.0F;

  public HSlidingPaneLayout$LayoutParams()
  {
    // -1 is MATCH_PARENT for both width and height.
    super(-1, -1);
  }

  public HSlidingPaneLayout$LayoutParams(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    // Index 0 refers to the single entry in ATTRS.
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, ATTRS);
    this.weight = localTypedArray.getFloat(0, 0.0F);
    localTypedArray.recycle();
  }

  public HSlidingPaneLayout$LayoutParams(ViewGroup.LayoutParams paramLayoutParams)
  {
    super(paramLayoutParams);
  }

  public HSlidingPaneLayout$LayoutParams(ViewGroup.MarginLayoutParams paramMarginLayoutParams)
  {
    super(paramMarginLayoutParams);
  }
}
