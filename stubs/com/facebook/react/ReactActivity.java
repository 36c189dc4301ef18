// Stand-in for React Native's ReactActivity (React Native can't run on the JVM): an AppCompatActivity
// whose delegate sets the React root view as content.
package com.facebook.react;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Unlike React Native, which builds the delegate in the constructor, this builds it in onCreate.
 */
public abstract class ReactActivity extends AppCompatActivity {

  protected abstract String getMainComponentName();

  protected abstract ReactActivityDelegate createReactActivityDelegate();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createReactActivityDelegate().onCreate(savedInstanceState);
  }
}
