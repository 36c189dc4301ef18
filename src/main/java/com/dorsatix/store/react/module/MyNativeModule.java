/*
 * Bridge module that JavaScript reaches under the name MyNativeModule. scan opens ScanActivity,
 * requestPermissions forwards to MainActivity, and speak hands text to the Voice engine. The
 * constructor stores the bridge context in a static field. scan uses that field to start
 * activities, and other code can pass it to sendEvent to emit device events back to JavaScript.
 */
package com.dorsatix.store.react.module;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.dorsatix.store.MainActivity;
import com.dorsatix.store.ScanActivity;
import com.dorsatix.store.util.Voice;

/**
 * 供 JS 调用的原生方法：扫码、申请权限、语音播报
 */
public class MyNativeModule extends ReactContextBaseJavaModule {
    /**
     * Overwritten by every new instance, so it refers to the context of the most recently created
     * module; the tests also reach the module through it.
     */
    public static ReactContext mContext;

    public MyNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "MyNativeModule";
    }

    /**
     * 向 JS 发送事件
     */
    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * 打开扫码页，data 为扫码结果回传的事件名
     */
    @ReactMethod
    public void scan(String data) {
        Intent intent = new Intent(mContext, ScanActivity.class);
        intent.putExtra("data", data);
        // The stored context is not an Activity, and starting an activity from a non-Activity
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @ReactMethod
    public void requestPermissions() {
        MainActivity.requestRNPermissions();
    }

    /**
     * 语音播报
     */
    @ReactMethod
    public void speak(String text) {
        // Applied before each utterance; SpeechTest shows that a speed saved between two calls
        // takes effect on the next speak.
        Voice.setParam();
        Voice.mTts.startSpeaking(text, Voice.mTtsListener);
    }
}
