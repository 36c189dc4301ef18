// Stand-in for React Native's Arguments.
package com.facebook.react.bridge;

import java.util.Map;

public class Arguments {
  /**
   * A null map throws here, while React Native returns an empty map.
   */
  public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
    WritableNativeMap map = new WritableNativeMap();
    map.putAll(objects);
    return map;
  }
}
