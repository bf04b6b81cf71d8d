// Stand-in for the iFlytek SDK's grammar build callback: an id, or an error.
package com.iflytek.cloud;

public interface GrammarListener {
  void onBuildFinish(String grammarId, SpeechError error);
}
