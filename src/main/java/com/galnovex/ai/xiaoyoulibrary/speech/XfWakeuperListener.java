package com.galnovex.ai.xiaoyoulibrary.speech;

import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

/**
 * The app's wake-up callback: onEvent gets the code and the command said after the wake word.
 */
public interface XfWakeuperListener {
  void onBeginOfSpeech();

  void onResult(JSONObject result);

  void onError(SpeechError error);

  void onEvent(int code, String text);
}
