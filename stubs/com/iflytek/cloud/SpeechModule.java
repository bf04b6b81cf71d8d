// Part of the iFlytek SDK stand-in: the parameters that an engine or the utility was told.
// setParameter(PARAMS, "k=v,k=v") sets each pair, setParameter(PARAMS, null) clears them all.
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

abstract class SpeechModule {
  private final Map<String, String> params = new HashMap<>();

  public boolean setParameter(String key, String value) {
    if (!SpeechConstant.PARAMS.equals(key)) {
      params.put(key, value);
    } else if (value == null) {
      params.clear();
    } else {
      for (String pair : value.split(",")) {
        String[] keyValue = pair.split("=", 2);
        if (keyValue.length == 2) {
          params.put(keyValue[0].trim(), keyValue[1].trim());
        }
      }
    }
    return true;
  }

  public String getParameter(String key) {
    return params.get(key);
  }
}
