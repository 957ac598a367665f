/*
 * Second queue widget variant that returns its own name, configuration activity and layout to
 * QueueWidgetProvider.
 */
package com.obralix.music.app_widgets.widget_queue;

import android.content.Context;

import com.obralix.music.app_widgets.Configure_Widget_Queue_2_DialogBlurActivity;
import com.obralix.music.mp3.mp3player.R;

import app.widget3.QueueWidgetProvider;

public class AppWidgetQueue2 extends QueueWidgetProvider {

	private static AppWidgetQueue2 instance = null;


	/**
	 * Same lazy, synchronized single-instance creation as the first variant, so all callers share
	 * one object.
	 */
	public static synchronized AppWidgetQueue2 getInstance() {
		if (instance == null)
			instance = new AppWidgetQueue2();
		return instance;
	}


	@Override
	public String getWidgetName() {
		return "app_widget_queue_2";
	}

	@Override
	protected Class<?> getConfigActivity() {
		return Configure_Widget_Queue_2_DialogBlurActivity.class;
	}

	@Override
	public int getLayoutId(Context context) {
		return R.layout.app_widget_queue_2;
	}
}
