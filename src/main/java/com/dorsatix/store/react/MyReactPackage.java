/*
 * Gives React Native exactly one native module: a new MyNativeModule built on the bridge context
 * passed in each time createNativeModules is called.
 */
package com.dorsatix.store.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.dorsatix.store.react.module.MyNativeModule;

import java.util.Collections;
import java.util.List;

public class MyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new MyNativeModule(reactContext));
    }
}
