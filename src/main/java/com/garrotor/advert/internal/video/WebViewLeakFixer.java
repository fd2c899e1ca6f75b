/*
 * clearVideoListeners reaches the audio service's focus-listener map through the given context by
 * reflection. It removes every entry whose value's class has exactly the target name; the two
 * clear methods pick either the inline or the fullscreen WebKit video class. resetListenerInfo
 * replaces a view's listener holder with a fresh, empty one. Failures of any reflective step are
 * swallowed.
 */
package com.garrotor.advert.internal.video;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uses reflection to clear listeners that internal Android WebKit video classes keep registered,
 * so that they no longer hold on to web views.
 */
public class WebViewLeakFixer {

	public static void clearInlineVideo(Context context) {
		clearVideoListeners(context, "android.webkit.HTML5VideoInline");
	}
	
	public static void clearFullScreenVideo(Context context) {
		clearVideoListeners(context, "android.webkit.HTML5VideoFullScreen");
	}
	
	public static void clearVideoListeners(Context context, String target) {
		try {
			Field fields[] = AudioManager.class.getDeclaredFields();
			String name;
			Field field;
			
			// Scans every declared field to find the map by name, so a platform without that field
			// leaves the listeners untouched.
			for (Field f : fields) {
				name = f.getName();
				
				if (name.equals("mAudioFocusIdListenerMap")) {
					field = f;
				    field.setAccessible(true);
				    
				    HashMap<?, ?> listeners = (HashMap<?, ?>) field.get(context.getSystemService(Context.AUDIO_SERVICE));
				    
				    if (listeners != null) {
				    	Iterator<?> iterator = listeners.entrySet().iterator();
				    	Map.Entry<?, ?> entry;
				    	Object value;
				    	
				    	while (iterator.hasNext()) {
							entry = (Map.Entry<?, ?>) iterator.next();
							value = entry.getValue();
							
							if (value != null) {
								// The class name must match exactly, so subclasses of the target
								// are kept.
								if (value.getClass().getName().equals(target)) {
									// Removal goes through the iterator, so the map is not changed
									// behind the loop.
									iterator.remove();
								}
							}
							
						}				    	
				    }
				}
			}	
		} catch (Exception e) { }
	}
	
	public static void resetListenerInfo(View view) {
		Field field = null;
		Constructor<?> constructor = null;
		Class<?> clazz = null;
		
		try {
			field = View.class.getDeclaredField("mListenerInfo");
			field.setAccessible(true);
			
			clazz = Class.forName("android.view.View$ListenerInfo");
			constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			
			if (clazz != null) {
				field.set(view, constructor.newInstance());
			}
		} catch (Exception e) {
					
		} finally {
			// Accessibility is reset in finally, whether or not the swap succeeded.
			if (field != null) {
				field.setAccessible(false);
			}
			
			if (constructor != null) {
				constructor.setAccessible(false);
			}
		}
		
	}
	
}
