// Stand-in for the iFlytek SDK's wake-up result: its JSON text, such as {"id":1}.
package com.iflytek.cloud;

public class WakeuperResult extends RecognizerResult {
  public WakeuperResult(String json) {
    super(json);
  }
}
