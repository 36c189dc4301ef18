/*
 * Service with no work of its own: START_STICKY asks the system to recreate it after its process
 * is killed, and onBind returns null, so it cannot be bound.
 */
package com.dorsatix.store.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻后台服务，被杀后由系统重启，保持进程存活
 */
public class SimpleService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
