package com.caldanor.tuisong.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.caldanor.dangzheng.base.Resource;

import org.caldanor.android.notice.Network;
import org.caldanor.android.notice.OnMessageReceiveListener;

/**
 * Stand-in for the maker's push client service, which can't be had: logs in to the push server
 * through Network, shows each notice received as a notification that opens the app's notice
 * screen (Resource.getNoticeStartActivity), and quits on destroy.
 */
public class NotificationService extends Service {
    static final String EXTRA_ICON = "icon";

    private int icon;
    private int notificationId;

    private OnMessageReceiveListener listener = new OnMessageReceiveListener() {
        @Override
        public void onMessageReceive(String message) {
            Intent intent = new Intent(NotificationService.this, Resource.getInstance().getNoticeStartActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = new Notification.Builder(NotificationService.this)
                    .setSmallIcon(icon)
                    .setContentTitle(Resource.getInstance().getAppName())
                    .setContentText(message)
                    .setContentIntent(PendingIntent.getActivity(NotificationService.this, notificationId, intent, 0))
                    .setAutoCancel(true)
                    .build();
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId++, notification);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Network network = Network.getInstance();
        network.addOnMessageReceiveListener(listener);
        network.startReceiveMonitor();
        network.sendStatusPkg(Network.CLIENT_LOGIN);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        icon = intent.getIntExtra(EXTRA_ICON, 0);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Network network = Network.getInstance();
        network.sendStatusPkg(Network.CLIENT_QUIT);
        network.removeOnMessageReceiveListener(listener);
        network.stopReceiveMonitor();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
