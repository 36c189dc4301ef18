/*
 * Starts SimpleService on every broadcast it receives, without looking at the intent's action.
 * Starting a service that is already running only delivers another start command to it.
 */
package com.dorsatix.store.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到时间、亮屏、灭屏或 restartservice 广播时（重新）启动 SimpleService
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SimpleService.class));
    }
}
