package com.galnovex.ai.xiaoyoulibrary.speech;

import android.app.Activity;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.VoiceWakeuper;

/**
 * One voice wake-up session over the cloud grammar that AudioManager.setWakeUpGrammar built.
 */
public class SpeechService {
  private static final SpeechService mInstance = new SpeechService();

  private VoiceWakeuper mIvw;
  private MyWakeuperListener mWakeuperListener;

  public static SpeechService getInstance() {
    return mInstance;
  }

  /**
   * 开启唤醒: one-shot wake-up with the given cloud grammar, whose commands reach
   * xfWakeuperListener without the wake word.
   */
  public void startWakeUp(Activity activity, String[] wakeupWords, String cloudGrammarId,
                          XfWakeuperListener xfWakeuperListener) {
    mIvw = VoiceWakeuper.createWakeuper(activity, null);
    if (mIvw == null) {
      return;
    }
    mWakeuperListener = new MyWakeuperListener(activity, wakeupWords);
    mWakeuperListener.setxfWakeupListener(xfWakeuperListener);
    mIvw.setParameter(SpeechConstant.PARAMS, null);
    mIvw.setParameter(SpeechConstant.IVW_SST, "oneshot");
    mIvw.setParameter(SpeechConstant.CLOUD_GRAMMAR, cloudGrammarId);
    mIvw.setParameter(SpeechConstant.RESULT_TYPE, "json");
    mIvw.startListening(mWakeuperListener);
  }

  /**
   * Listens again with the same listener; does nothing before a start.
   */
  public void reStartWakeUp() {
    if (mIvw != null) {
      mIvw.startListening(mWakeuperListener);
    }
  }
}
