// Stand-in for the iFlytek cloud recognizer: no recognition and no network. A session keeps the
// audio written to it; stopListening ends it and hands the listener one last result, that audio
// read as UTF-8 text in a grammar result's JSON shape; cancel ends it with no result. A grammar
// gets an id computed from its text, and an empty one an error.
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class SpeechRecognizer extends SpeechModule {
  private static SpeechRecognizer recognizer;
  private RecognizerListener listener;
  private ByteArrayOutputStream audio;

  public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
    recognizer = SpeechUtility.hasAppId() ? new SpeechRecognizer() : null;
    return recognizer;
  }

  public static SpeechRecognizer getRecognizer() {
    return recognizer;
  }

  public int buildGrammar(String grammarType, String grammarContent, GrammarListener grammarListener) {
    if (TextUtils.isEmpty(grammarContent)) {
      grammarListener.onBuildFinish(null, new SpeechError("empty " + grammarType + " grammar"));
    } else {
      grammarListener.onBuildFinish(Integer.toHexString(grammarContent.hashCode()), null);
    }
    return ErrorCode.SUCCESS;
  }

  public int startListening(RecognizerListener recognizerListener) {
    listener = recognizerListener;
    audio = new ByteArrayOutputStream();
    return ErrorCode.SUCCESS;
  }

  public boolean isListening() {
    return audio != null;
  }

  public int writeAudio(byte[] data, int offset, int length) {
    audio.write(data, offset, length);
    return ErrorCode.SUCCESS;
  }

  public void stopListening() {
    if (audio == null) {
      return;
    }
    String text = new String(audio.toByteArray(), StandardCharsets.UTF_8);
    audio = null;
    if (listener != null) {
      listener.onResult(new RecognizerResult(
          "{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}"), true);
    }
  }

  public void cancel() {
    audio = null;
  }
}
