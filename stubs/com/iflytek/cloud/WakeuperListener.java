// Stand-in for the iFlytek SDK's voice wake-up callback.
package com.iflytek.cloud;

import android.os.Bundle;

public interface WakeuperListener {
  void onBeginOfSpeech();

  void onResult(WakeuperResult result);

  void onError(SpeechError error);

  void onEvent(int eventType, int isLast, int arg2, Bundle bundle);

  void onVolumeChanged(int volume);
}
