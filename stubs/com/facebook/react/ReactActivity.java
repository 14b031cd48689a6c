// Stand-in for React Native's ReactActivity. React Native would run the JavaScript bundle and
// render its component; here the start creates the native modules and shows a plain root view that
// names the main component.
package com.facebook.react;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
    host.getReactApplicationContext().setCurrentActivity(this);
    host.getNativeModules();
    TextView rootView = new TextView(this);
    rootView.setText(getMainComponentName());
    setContentView(rootView);
  }
}
