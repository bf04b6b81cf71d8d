// Stand-in for the iFlytek SDK's recognition result: its JSON text. Serializable so that it can
// travel in an event's Bundle under "rec_result".
package com.iflytek.cloud;

import java.io.Serializable;

public class RecognizerResult implements Serializable {
  private final String json;

  public RecognizerResult(String json) {
    this.json = json;
  }

  public String getResultString() {
    return json;
  }
}
