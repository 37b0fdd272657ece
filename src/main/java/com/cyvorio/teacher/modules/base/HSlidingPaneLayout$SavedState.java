package com.cyvorio.teacher.modules.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class HSlidingPaneLayout$SavedState extends View.BaseSavedState
{
  public static final Parcelable.Creator CREATOR = new HSlidingPaneSavedStateCreator();
  boolean isOpen;

  private HSlidingPaneLayout$SavedState(Parcel paramParcel)
  {
    super(paramParcel);
    // Read after the superclass state, matching writeToParcel; any non-zero int counts as open.
    int i = paramParcel.readInt();
    boolean bool = false;
    if (i != 0)
      bool = true;
    this.isOpen = bool;
  }

  /**
   * Wraps the superclass state; isOpen starts false until set.
   */
  HSlidingPaneLayout$SavedState(Parcelable paramParcelable)
  {
    super(paramParcelable);
  }

  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    super.writeToParcel(paramParcel, paramInt);
    paramParcel.writeInt(this.isOpen ? 1 : 0);
  }
}
