/*
 * Keeps a screen-off receiver registered for exactly the service's life, from onCreate to
 * onDestroy. Each screen-off broadcast it receives becomes a start of MainActivity. The service
 * can be started but not bound.
 */
package utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.gallerel.fingerscan.MainActivity;

/**
 * Runs while the lock is on and opens the lock screen each time the screen turns off. The
 * screen-off broadcast reaches only receivers registered at run time, so it is registered here.
 */
public class LockscreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lock = new Intent(LockscreenService.this, MainActivity.class);
            // A service has no task of its own, so Android needs FLAG_ACTIVITY_NEW_TASK to start
            // an activity from it.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lock);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Without this the receiver would outlive the service and keep opening the lock screen;
        // LockscreenServiceTest checks that nothing starts after destroy.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
