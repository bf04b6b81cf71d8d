// Stand-in for the iFlytek SDK's recognition callback.
package com.iflytek.cloud;

public interface RecognizerListener {
  void onResult(RecognizerResult results, boolean isLast);
}
