// Stand-in for the MTL host app's lifecycle callback: the host forwards its activity's events.
package com.galnovex.common.listener;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifeEventListener {
  void onCreate(Bundle savedInstanceState);

  void onStart();

  void onResume();

  void onPause();

  void onStop();

  void onDestroy();

  void onNewIntent(Intent intent);
}
