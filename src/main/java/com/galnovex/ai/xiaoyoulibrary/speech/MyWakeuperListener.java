/*
 * Adapts iFlytek wake-up callbacks to an XfWakeuperListener and collects the recognition text that
 * follows a wake word. onBeginOfSpeech resets the buffer, onResult records which wake word fired,
 * and each 22001 event appends text, with the wake word stripped from the first piece. On the
 * final event the gathered text goes to the listener and wake-up restarts through SpeechService.
 */
package com.galnovex.ai.xiaoyoulibrary.speech;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWakeuperListener implements WakeuperListener {


  /**
   * Text gathered since onBeginOfSpeech; it is null until that call, so onEvent depends on it
   * having run.
   */
  private StringBuffer ret;
  /**
   * The "id" from the last wake-up result, or 0 when absent, used to pick which wake word to
   * strip.
   */
  private int wakeupWordId = 0;
  private String[] wakeupWords;
  private XfWakeuperListener xfWakeuperListener;

  private Activity activity;

  MyWakeuperListener(Activity activity, String[] wakeupWords) {
    this.activity = activity;
    this.wakeupWords = wakeupWords;
  }

  public void setxfWakeupListener(XfWakeuperListener xfWakeuperListener) {
    this.xfWakeuperListener = xfWakeuperListener;
  }

  @Override
  public void onBeginOfSpeech() {
    ret = new StringBuffer();
    if (xfWakeuperListener != null) {
      xfWakeuperListener.onBeginOfSpeech();
    }
  }

  @Override
  public void onResult(WakeuperResult result) {
    String resultString = result.getResultString();

    try {
      JSONObject object = new JSONObject(resultString);
      wakeupWordId = object.optInt("id");
      if (xfWakeuperListener != null) {
        xfWakeuperListener.onResult(object);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Besides the restart in onEvent, wake-up is also restarted 5000 ms later, posted from a
    // background thread onto the activity's UI thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(5000L);
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              SpeechService.getInstance().reStartWakeUp();
            }
          });
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  @Override
  public void onError(SpeechError error) {
    if (xfWakeuperListener != null) {
      xfWakeuperListener.onError(error);
    }
  }

  @Override
  public void onEvent(int eventType, int isLast, int arg2, Bundle bundle) {
    // isLast 1 marks the final piece, which both reports and restarts.
    if (isLast == 1) {
      // 22001：唤醒后的识别结果事件
      if (22001 == eventType) {
        RecognizerResult rcResult = (RecognizerResult) bundle.get("rec_result");
        JSONObject object = JsonParser.parseLocalGrammarResult(rcResult.getResultString());
        int code = object.optInt("code");
        String text =
                JsonParser
                        .removePunctuationMark(object.optString("result"));
        // Example: wake words {"hello"}, id 0, final text "helloopen" with an empty buffer gives
        // "open"; text no longer than the wake word adds nothing, and any other code or a
        // non-empty buffer appends the whole text.
        if (code == 1 && ret.length() == 0 && wakeupWords != null) {
          // An out-of-range id uses "", so nothing is stripped.
          String wakeUpWord = wakeupWordId < wakeupWords.length ? wakeupWords[wakeupWordId] : "";
          if (text.length() > wakeUpWord.length()) {
            String keyWord = text.substring(wakeUpWord.length());
            ret.append(keyWord);
          }
        } else {
          ret.append(text);
        }
        if (xfWakeuperListener != null) {
          xfWakeuperListener.onEvent(code, ret.toString());
        }
      }
      // Restart follows every final event, whether or not it carried a result.
      SpeechService.getInstance().reStartWakeUp();
    } else {
      if (22001 == eventType) {
        RecognizerResult rcResult = (RecognizerResult) bundle.get("rec_result");
        JSONObject object = JsonParser.parseLocalGrammarResult(rcResult.getResultString());
        int code = object.optInt("code");
        String text =
                JsonParser
                        .removePunctuationMark(object.optString("result"));
        // In partial pieces, text that is only the wake word returns early without appending
        // anything.
        if (code == 1 && ret.length() == 0 && wakeupWords != null) {
          String wakeUpWord = wakeupWordId < wakeupWords.length ? wakeupWords[wakeupWordId] : "";
          if (text.length() > wakeUpWord.length()) {
            text = text.substring(wakeUpWord.length());
          } else {
            return;
          }
        }
        ret.append(text);
      }
    }

  }

  @Override
  public void onVolumeChanged(int volume) {
    Log.d("Wakeuper_VolumeChanged", volume + "");
  }
}
