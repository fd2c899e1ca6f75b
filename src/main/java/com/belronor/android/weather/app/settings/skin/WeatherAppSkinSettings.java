package com.belronor.android.weather.app.settings.skin;

import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.app.settings.skin.SkinMap;
import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * The app's colours, from the {@code <Skin>} element of the app config.
 */
public interface WeatherAppSkinSettings extends WSIMapSettings {
  SkinMap getMapSkin();

  /**
   * In WeatherAppSkinSettingsImpl these three getters return null when the config lacks their
   * element.
   */
  SkinColors getHeaderSkin();

  SkinColors getNavMenuSkin();

  SkinColors getTableSkin();

  SkinMultiGraphicHeadlines getMultiGraphicHeadlinesSkin();

  /** The colour behind the screens' background image. */
  int getBackgroundColor();
}
