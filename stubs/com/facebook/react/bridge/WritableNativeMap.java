// Stand-in for React Native's WritableNativeMap: a plain map, printed as {key=value}.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
}
