// Stand-in for the iFlytek SDK's error type.
package com.iflytek.cloud;

public class SpeechError extends Exception {
  public SpeechError(String description) {
    super(description);
  }
}
