package com.caldanor.tuisong.client;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the maker's push client library, which can't be had: starts NotificationService,
 * which receives notices through the project's own org.caldanor.android.notice.Network.
 */
public class ServiceManager {
    private Context context;
    private int notificationIcon;

    public ServiceManager(Context context) {
        this.context = context;
    }

    public void setNotificationIcon(int notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

    public void startService() {
        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(NotificationService.EXTRA_ICON, notificationIcon);
        context.startService(intent);
    }
}
