// Stand-in for React Native's ReactActivityDelegate: shows the root view and creates the native
// modules of the application's packages with one ReactApplicationContext. No JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {
  private final Activity mActivity;

  /**
   * mainComponentName is ignored, while React Native starts that JavaScript component in the root
   * view.
   */
  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(mActivity);
  }

  protected void onCreate(Bundle savedInstanceState) {
    mActivity.setContentView(createRootView());
    ReactApplicationContext context = new ReactApplicationContext(mActivity);
    for (ReactPackage reactPackage : ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getPackages()) {
      context.addNativeModules(reactPackage.createNativeModules(context));
    }
  }
}
