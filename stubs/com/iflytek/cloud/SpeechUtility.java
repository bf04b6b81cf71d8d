// Stand-in for the iFlytek SDK's utility: it keeps the parameters that it was created with, and
// the engines are created only while those hold an appid.
package com.iflytek.cloud;

import android.content.Context;
import android.text.TextUtils;

public class SpeechUtility extends SpeechModule {
  private static SpeechUtility utility;

  public static SpeechUtility createUtility(Context context, String params) {
    utility = new SpeechUtility();
    utility.setParameter(SpeechConstant.PARAMS, params);
    return utility;
  }

  static boolean hasAppId() {
    return utility != null && !TextUtils.isEmpty(utility.getParameter(SpeechConstant.APPID));
  }
}
