// Stand-in for React Native's ReactContext: the application context with the native modules and
// the JavaScript modules that the project calls.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
  private final List<NativeModule> mNativeModules = new ArrayList<>();

  public ReactContext(Context base) {
    // Wraps the application context, while React Native wraps base itself.
    super(base.getApplicationContext());
  }

  public void addNativeModules(List<NativeModule> modules) {
    mNativeModules.addAll(modules);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : mNativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  /**
   * Builds a new instance with the no-argument constructor, while React Native hands back a
   * JavaScript proxy.
   */
  public <T> T getJSModule(Class<T> jsInterface) {
    try {
      return jsInterface.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(jsInterface.getName(), e);
    }
  }
}
