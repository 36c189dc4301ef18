// Stand-in for React Native's DeviceEventManagerModule: the event emitter stands for JavaScript and
// logs what it would get, as "emit <event> <data>" under the tag ReactNativeJS.
package com.facebook.react.modules.core;

import android.util.Log;

public class DeviceEventManagerModule {
  /**
   * A class here, while React Native's is an interface.
   */
  public static class RCTDeviceEventEmitter {
    public void emit(String eventName, Object data) {
      Log.i("ReactNativeJS", "emit " + eventName + " " + data);
    }
  }
}
