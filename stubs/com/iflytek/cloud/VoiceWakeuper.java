// Stand-in for the iFlytek voice wakeuper: no microphone and no recognition. It keeps the
// listener that startListening got, where an example or a test plays the engine's events to it.
package com.iflytek.cloud;

import android.content.Context;

public class VoiceWakeuper extends SpeechModule {
  private static VoiceWakeuper wakeuper;
  private WakeuperListener listener;
  private boolean listening;

  public static VoiceWakeuper createWakeuper(Context context, InitListener initListener) {
    wakeuper = SpeechUtility.hasAppId() ? new VoiceWakeuper() : null;
    return wakeuper;
  }

  public static VoiceWakeuper getWakeuper() {
    return wakeuper;
  }

  public int startListening(WakeuperListener wakeuperListener) {
    listener = wakeuperListener;
    listening = true;
    return ErrorCode.SUCCESS;
  }

  public boolean isListening() {
    return listening;
  }

  /** Ends the session, as the engine does once a one-shot wake-up has given its last result. */
  public void stopListening() {
    listening = false;
  }

  public WakeuperListener getListener() {
    return listener;
  }
}
