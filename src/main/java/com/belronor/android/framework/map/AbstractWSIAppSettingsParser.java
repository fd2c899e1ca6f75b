package com.belronor.android.framework.map;

import android.sax.Element;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * Parser of one named element of the app config; subclasses register its children.
 *
 * @param <T> the type of the values the subclass reads.
 */
public abstract class AbstractWSIAppSettingsParser<T> implements WSIAppSettingsParser {

    @Override
    public void initParser(Element configRoot) {
        // The element must be a direct child of the config's root, or its listeners never fire.
        Element element = configRoot.getChild(getTargetElementName());
        element.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // This runs before any of the element's children are parsed.
                onParseElementStart(attributes);
            }
        });
        // The start listener is set here, so subclasses should register only the children and
        // leave the element's own start listener alone.
        initSettingsElement(element);
    }

    /**
     * Called at the start of the settings element, before its children.
     */
    protected void onParseElementStart(Attributes attributes) {
    }

    @Override
    public void onAfterSettingsParse() {
    }

    /**
     * Registers the listeners of the settings element's children; none by default.
     */
    protected void initSettingsElement(Element element) {
    }

    protected abstract String getTargetElementName();
}
