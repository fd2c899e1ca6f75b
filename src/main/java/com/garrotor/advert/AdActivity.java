package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrotor.advert.internal.BaseAdActivity;
import com.garrotor.advert.internal.FullscreenHost;
import com.garrotor.advert.internal.video.VideoActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad library's fullscreen activity. It hosts the BaseAdActivity delegate that the intent's
 * FullscreenHost names and hands it the intent's data object. That object need not be
 * Parcelable: it stays in a static registry, keyed by an id in the intent, until the activity
 * finishes.
 */
public class AdActivity extends Activity {

	private static final String EXTRA_HOST = "com.garrotor.advert.FULLSCREEN_HOST";

	private static final String EXTRA_DATA_ID = "com.garrotor.advert.DATA_ID";

	/**
	 * Static, so data lasts only as long as the process. A recreated process finds no entry, and
	 * the delegate gets null.
	 */
	private static final Map<Integer, Object> intentData = new HashMap<Integer, Object>();

	private static int lastDataId = 0;

	private BaseAdActivity delegate;

	/**
	 * @param newTask whether the intent starts a new task, as a context that is not an activity
	 *        needs
	 */
	public static Intent createIntent(Context context, FullscreenHost host, Object data, boolean newTask) {
		Intent intent = new Intent(context, AdActivity.class);
		intent.putExtra(EXTRA_HOST, host.name());

		// The counter and the map change together under this lock. The same lock guards the reads
		// and removals below.
		synchronized (intentData) {
			// Ids start at 1, so the default 0 read for a missing extra finds no data.
			lastDataId++;
			intentData.put(lastDataId, data);
			intent.putExtra(EXTRA_DATA_ID, lastDataId);
		}

		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}

	private static BaseAdActivity createDelegate(FullscreenHost host) {
		switch (host) {
			case VIDEO_ACTIVITY:
				return new VideoActivity();
			default:
				throw new IllegalArgumentException("No delegate for " + host);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Object data;
		synchronized (intentData) {
			data = intentData.get(getIntent().getIntExtra(EXTRA_DATA_ID, 0));
		}

		// valueOf throws when the host extra is missing or names no constant.
		BaseAdActivity created = createDelegate(FullscreenHost.valueOf(getIntent().getStringExtra(EXTRA_HOST)));
		// attach runs before delegate is set, so getSystemService never reaches a delegate that
		// has no activity.
		created.attach(this, data);
		delegate = created;
		delegate.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		delegate.onPause();
	}

	@Override
	protected void onDestroy() {
		// The data stays for a recreated activity and goes when this one finishes.
		if (isFinishing()) {
			synchronized (intentData) {
				intentData.remove(getIntent().getIntExtra(EXTRA_DATA_ID, 0));
			}
		}

		super.onDestroy();
	}

	/**
	 * Served by the delegate once it is created.
	 */
	@Override
	public Object getSystemService(String name) {
		// Until onCreate sets the delegate, the activity answers with its own service.
		return delegate != null ? delegate.getSystemService(name) : super.getSystemService(name);
	}

	/**
	 * This activity's own service, which the delegate's getSystemService falls back to.
	 */
	public Object getActivitySystemService(String name) {
		return super.getSystemService(name);
	}
}
