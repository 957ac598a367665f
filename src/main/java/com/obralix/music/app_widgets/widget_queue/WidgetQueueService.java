/*
 * Hands the platform a WidgetQueueViewsFactory built on the application context and the binding
 * intent.
 */
package com.obralix.music.app_widgets.widget_queue;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetQueueService extends RemoteViewsService {
	public WidgetQueueService() {
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WidgetQueueViewsFactory(this.getApplicationContext(), intent);
	}
}
