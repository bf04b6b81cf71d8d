package com.galnovex.ai.xiaoyoulibrary.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsonParser {

  /**
   * Turns a grammar result {"ws":[{"cw":[{"w":..}]}, ...]} into {"code", "result"}: result joins
   * the first candidate word of each ws item, and code is 1 when that is not empty, else 0. JSON
   * that can't be parsed gives code 0 and result "".
   */
  public static JSONObject parseLocalGrammarResult(String json) {
    String result = "";
    try {
      JSONArray words = new JSONObject(json).getJSONArray("ws");
      StringBuilder text = new StringBuilder();
      for (int i = 0; i < words.length(); i++) {
        text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).optString("w"));
      }
      result = text.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Map<String, Object> object = new HashMap<>();
    object.put("code", result.isEmpty() ? 0 : 1);
    object.put("result", result);
    return new JSONObject(object);
  }

  /**
   * 去掉中英文标点符号
   */
  public static String removePunctuationMark(String text) {
    return text.replaceAll("[\\p{P}\\p{Punct}]", "");
  }
}
