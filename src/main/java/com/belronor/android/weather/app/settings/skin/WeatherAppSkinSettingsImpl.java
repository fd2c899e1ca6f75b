/*
 * Holds the app's skin colours, filled in while the app config is parsed: the parser made by
 * createParser registers a listener on each child of the Skin element, and each listener stores
 * the colours read from that child's attributes in a field the getters later return. The map's own
 * skin children are registered on the same element through the inherited initMapSkinElement. The
 * headlines skin object exists from construction and only has its colours set.
 */
package com.belronor.android.weather.app.settings.skin;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.WSIMapSkinSettingsImpl;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import org.xml.sax.Attributes;

/**
 * Reads the app's colours from the {@code <Skin>} element: the map's (per mode), the screen
 * headers', the navigation menu's, the tables' and the multi graphic headlines'.
 */
public class WeatherAppSkinSettingsImpl extends WSIMapSkinSettingsImpl implements WeatherAppSkinSettings {
  /**
   * Each of these stays null until its child element is parsed, and a repeated child replaces the
   * earlier value.
   */
  private SkinColors mHeaderSkin;
  private SkinColors mNavMenuSkin;
  private SkinColors mTableSkin;
  private SkinColors mBackgroundSkin;
  private final SkinMultiGraphicHeadlines mMultiGraphicHeadlinesSkin = new SkinMultiGraphicHeadlines();

  public WeatherAppSkinSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
    super(app, settingsHolder, prefs);
  }

  @Override
  public WSIAppSettingsParser createParser() {
    return new AbstractWSIAppSettingsParser<SkinColors>() {
      @Override
      protected String getTargetElementName() {
        return "Skin";
      }

      @Override
      protected void initSettingsElement(Element element) {
        // The map's skin children go on the same Skin element before the app's own children are
        // added.
        initMapSkinElement(element);
        element.getChild("Header").setStartElementListener(new StartElementListener() {
          @Override
          public void start(Attributes attributes) {
            mHeaderSkin = readSkinColors(attributes);
          }
        });
        element.getChild("NavMenu").setStartElementListener(new StartElementListener() {
          @Override
          public void start(Attributes attributes) {
            mNavMenuSkin = readSkinColors(attributes);
          }
        });
        element.getChild("Background").setStartElementListener(new StartElementListener() {
          @Override
          public void start(Attributes attributes) {
            mBackgroundSkin = readSkinColors(attributes);
          }
        });
        element.getChild("Table").setStartElementListener(new StartElementListener() {
          @Override
          public void start(Attributes attributes) {
            mTableSkin = readSkinColors(attributes);
          }
        });
        // Title and Description are only read as children of MultiGraphicHeadlines, not directly
        // under Skin.
        Element headlines = element.getChild("MultiGraphicHeadlines");
        headlines.getChild("Title").setStartElementListener(new StartElementListener() {
          @Override
          public void start(Attributes attributes) {
            mMultiGraphicHeadlinesSkin.setTitleColor(readSkinColors(attributes));
          }
        });
        headlines.getChild("Description").setStartElementListener(new StartElementListener() {
          @Override
          public void start(Attributes attributes) {
            mMultiGraphicHeadlinesSkin.setDescriptionColor(readSkinColors(attributes));
          }
        });
      }
    };
  }

  @Override
  public SkinColors getHeaderSkin() {
    return mHeaderSkin;
  }

  @Override
  public SkinColors getNavMenuSkin() {
    return mNavMenuSkin;
  }

  @Override
  public SkinColors getTableSkin() {
    return mTableSkin;
  }

  @Override
  public int getBackgroundColor() {
    // Only the color field of the Background colours is used; with no Background element parsed
    // the colour is black.
    return mBackgroundSkin != null ? mBackgroundSkin.color : Color.BLACK;
  }

  @Override
  public SkinMultiGraphicHeadlines getMultiGraphicHeadlinesSkin() {
    // Never null, though its title and description colours stay unset when those elements are
    // missing.
    return mMultiGraphicHeadlinesSkin;
  }
}
