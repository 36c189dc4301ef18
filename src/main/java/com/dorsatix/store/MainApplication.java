/*
 * Hosts React Native for the app: its ReactNativeHost returns MyReactPackage as the only package,
 * so the bridge exposes MyNativeModule to JavaScript. onCreate stores the application in a static
 * field, so code without a Context can reach it through getContext(). getContext() returns null
 * until onCreate has run.
 */
package com.dorsatix.store;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.dorsatix.store.react.MyReactPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /**
   * 当前的 MainActivity，供静态方法使用
   */
  public static Activity mContext;
  private static Context context;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.asList(new MyReactPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = this;
  }

  public static Context getContext() {
    return context;
  }
}
