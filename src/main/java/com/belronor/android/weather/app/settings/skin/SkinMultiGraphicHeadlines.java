/*
 * Holds the skin colors for the multi-graphic headline title and description. The getters are
 * public but the setters are package-private, so only code in this skin package can assign them,
 * and both stay null until then.
 */
package com.belronor.android.weather.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.SkinColors;

public class SkinMultiGraphicHeadlines {
  private SkinColors mTitleColorBG;
  private SkinColors mDescriptionColorBG;

  public SkinColors getTitleColor() {
    return mTitleColorBG;
  }

  public SkinColors getDescriptionColor() {
    return mDescriptionColorBG;
  }

  void setTitleColor(SkinColors titleColor) {
    mTitleColorBG = titleColor;
  }

  void setDescriptionColor(SkinColors descriptionColor) {
    mDescriptionColorBG = descriptionColor;
  }
}
