/*
 * Walks through the speech library as an app would, printing rather than asserting: AudioManager
 * in live mode with pause limits, then in file mode for a file and for base64 text, then a cloud
 * wake-up grammar and SpeechService wake-up. After each step the recognizer's or wakeuper's static
 * instance is fetched so printTold can show the parameters it was told. The recognizer here reads
 * written audio back as UTF-8 text, so each printed phrase is the one fed in. grammarResult and
 * recognition build the JSON and Bundle that SpeechTest also uses to play wake-up events.
 */
package com.galnovex.ai.xiaoyoulibrary.speech;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Function;

/**
 * Plays an app of the speech library: dictation, file and base64 transcription, then voice
 * wake-up over the cloud grammar, with the stand-in engine's events played to the wakeuper. Run
 * it with {@code mvn test -Dtest=SpeechExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechExample {
  /**
   * Creating the utility with an appid is what lets the recognizer and wakeuper be created;
   * without one their create calls give null.
   */
  static final String UTILITY = "appid=12345678";
  /**
   * Passed to startWakeUp; SpeechTest shows a wake result's id picks the word to strip, id 1
   * giving 小优小优.
   */
  static final String[] WAKE_WORDS = {"你好小优", "小优小优"};

  /** A grammar result of the engine with one candidate a word. */
  static RecognizerResult grammarResult(String... words) throws JSONException {
    // Each word becomes its own ws item with a single cw candidate, the shape
    // parseLocalGrammarResult reads, so grammarResult("打开", "灯") parses to 打开灯.
    JSONArray ws = new JSONArray();
    for (String word : words) {
      ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
    }
    return new RecognizerResult(new JSONObject().put("ws", ws).toString());
  }

  /** A 22001 event's bundle, as the wakeuper hands it on. */
  static Bundle recognition(RecognizerResult result) {
    Bundle bundle = new Bundle();
    // RecognizerResult is Serializable, which is what lets it travel in the Bundle under
    // rec_result.
    bundle.putSerializable("rec_result", result);
    return bundle;
  }

  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    RecognizerListener app = (result, isLast) -> System.out.println("  app's RecognizerListener got: "
        + JsonParser.parseLocalGrammarResult(result.getResultString()).optString("result"));

    System.out.println("live dictation:");
    // Two limit strings select live mode; SpeechTest expects them as vad_bos 4000 and vad_eos
    // 1000.
    AudioManager live = AudioManager.getInstance(activity, "4000", "1000", UTILITY);
    live.setmRecognizerListener(app);
    live.prepareAudio("");
    SpeechRecognizer engine = SpeechRecognizer.getRecognizer();
    printTold(engine::getParameter, "vad_bos", "vad_eos", "language", "accent", "asr_ptt", "dwa");
    System.out.println("  listening: " + live.isListening() + "; the microphone says 今天天气");
    byte[] said = "今天天气".getBytes(StandardCharsets.UTF_8);
    // Written as the session's audio, so stopListening then hands the app one last result reading
    // 今天天气.
    engine.writeAudio(said, 0, said.length);
    live.stopListening();

    System.out.println("file:");
    File file = File.createTempFile("speech", ".wav");
    Files.write(file.toPath(), "打开灯".getBytes(StandardCharsets.UTF_8));
    // getInstance keeps one manager, so files is the same object as live, reset for file mode with
    // dwa cleared and the pause limits at 10000.
    AudioManager files = AudioManager.getInstance(activity, file.toURI().toString(), UTILITY);
    files.prepareAudio(file.getPath());
    printTold(engine::getParameter, "vad_bos", "vad_eos", "speech_timeout", "language", "accent", "asr_ptt",
        "audio_format", "audio_source");

    System.out.println("base64:");
    // true marks the argument as base64 text, decoded and fed to the recognizer, so the app gets
    // 播放音乐.
    files.prepareAudio(Base64.encodeToString("播放音乐".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), true);

    System.out.println("wake-up grammar:");
    String[] grammarId = new String[1];
    // The grammar is built from wake_grammar_sample.abnf and the callback runs before
    // setWakeUpGrammar returns here, so grammarId[0] is set for the next step; a one-element array
    // is used because a lambda can't assign a local variable.
    files.setWakeUpGrammar(activity, (id, error) -> {
      grammarId[0] = id;
      System.out.println("  grammar id: " + id + ", error: " + error);
    });

    System.out.println("wake-up with a command:");
    SpeechService.getInstance().startWakeUp(activity, WAKE_WORDS, grammarId[0], new XfWakeuperListener() {
      @Override public void onBeginOfSpeech() { System.out.println("  app: begin of speech"); }
      @Override public void onResult(JSONObject result) { System.out.println("  app: wake result " + result); }
      @Override public void onError(SpeechError error) { System.out.println("  app: error " + error); }
      @Override public void onEvent(int code, String text) { System.out.println("  app: command " + code + " " + text); }
    });
    VoiceWakeuper wakeuper = VoiceWakeuper.getWakeuper();
    printTold(wakeuper::getParameter, "ivw_sst", "cloud_grammar", "result_type");
    WakeuperListener events = wakeuper.getListener();
    // Plays a wake-up: begin, the wake result for word 1, then a result that is not last and holds
    // only the wake word.
    events.onBeginOfSpeech();
    events.onResult(new WakeuperResult("{\"id\":1}"));
    events.onEvent(22001, 0, 0, recognition(grammarResult("小优小优")));
    // The session ends before the last result, as a one-shot wake-up does, so the listener is
    // expected to start listening again, printed below as true.
    wakeuper.stopListening();
    // The wake word and the full stop are expected to be dropped, giving the app command code 1
    // with 打开灯.
    events.onEvent(22001, 1, 0, recognition(grammarResult("小优小优", "打开", "灯", "。")));
    System.out.println("  listening again: " + wakeuper.isListening());
  }

  /**
   * SpeechModule, the common parent of the recognizer and the wakeuper, is package-private in
   * com.iflytek.cloud and not visible here, so a getter reference is passed instead; a key never
   * set prints as null.
   */
  private static void printTold(Function<String, String> engine, String... keys) {
    StringBuilder told = new StringBuilder("  engine was told:");
    for (String key : keys) {
      told.append(' ').append(key).append('=').append(engine.apply(key));
    }
    System.out.println(told);
  }
}
