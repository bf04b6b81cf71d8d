/*
 * Asserts what AudioManager, SpeechService and JsonParser do together, reading outcomes from the
 * parameters the recognizer and wakeuper were told and from got, where the app's listeners record
 * what reached them in order. recognizerListener records each result's joined text and its isLast
 * flag, so "打开灯 true" means one last result of 打开灯. AudioManager's static instance is cleared
 * before each test, so a test's first getInstance builds a new manager. Wake-up tests create the
 * manager through startWakeUp, start SpeechService with grammar-1 and play the engine's callbacks
 * to the listener it registered.
 */
package com.galnovex.ai.xiaoyoulibrary.speech;

import static com.galnovex.ai.xiaoyoulibrary.speech.SpeechExample.UTILITY;
import static com.galnovex.ai.xiaoyoulibrary.speech.SpeechExample.WAKE_WORDS;
import static com.galnovex.ai.xiaoyoulibrary.speech.SpeechExample.grammarResult;
import static com.galnovex.ai.xiaoyoulibrary.speech.SpeechExample.recognition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
  /**
   * JUnit builds a new test object for each test, so activity and got are never shared between
   * tests.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  /** What the app's listeners got, in order. */
  private final List<String> got = new ArrayList<>();
  private final RecognizerListener recognizerListener = (result, isLast) ->
      got.add(JsonParser.parseLocalGrammarResult(result.getResultString()).optString("result") + " " + isLast);

  @Before
  public void newApp() {
    // Without this, getInstance would hand back an earlier test's manager, whose listener writes
    // to that test's got list.
    ReflectionHelpers.setStaticField(AudioManager.class, "mInstance", null);
  }

  private AudioManager fileMode() {
    AudioManager audio = AudioManager.getInstance(activity, "file:///sdcard/a.wav", UTILITY);
    audio.setmRecognizerListener(recognizerListener);
    return audio;
  }

  @Test
  public void fileIsTranscribedWithFileParametersAndAMissingOneCancels() throws Exception {
    File file = File.createTempFile("speech", ".wav");
    Files.write(file.toPath(), "打开灯".getBytes(StandardCharsets.UTF_8));
    AudioManager audio = fileMode();
    // The file's bytes become one last result before prepareAudio returns, which the assertions
    // right after rely on.
    audio.prepareAudio(file.getPath());

    SpeechRecognizer engine = SpeechRecognizer.getRecognizer();
    // File mode is expected to set both pause limits and the speech timeout to 10000, the format
    // to wav and the audio source to -1.
    for (String[] told : new String[][] {{"language", "zh_cn"}, {"accent", "mandarin"}, {"vad_bos", "10000"},
        {"vad_eos", "10000"}, {"speech_timeout", "10000"}, {"asr_ptt", "1"}, {"audio_format", "wav"},
        {"audio_source", "-1"}}) {
      // The key is the assert message, so a failure names the parameter.
      assertEquals(told[0], told[1], engine.getParameter(told[0]));
    }
    assertEquals(Arrays.asList("打开灯 true"), got);
    assertFalse(audio.isListening());

    // A path that doesn't exist must end the session without a result, so got keeps its one entry.
    audio.prepareAudio(file.getPath() + ".missing");
    assertFalse(audio.isListening());
    assertEquals(1, got.size());
  }

  @Test
  public void base64AudioIsDecodedForTheEngineAndMalformedTextCancels() {
    AudioManager audio = fileMode();
    String audioText = Base64.encodeToString("播放音乐".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    audio.prepareAudio(audioText, true);
    // The encoding of 12 UTF-8 bytes is 16 characters; 13 of them leave one dangling base64
    // character, which Base64.decode rejects, and the manager is expected to report nothing and
    // not be listening.
    audio.prepareAudio(audioText.substring(0, 13), true);

    assertFalse(audio.isListening());
    assertEquals(Arrays.asList("播放音乐 true"), got);
  }

  @Test
  public void liveDictationStopsWithAResultCancelsWithoutAndFileModeClearsItsParameters() {
    AudioManager audio = AudioManager.getInstance(activity, "4000", "1000", UTILITY);
    audio.setmRecognizerListener(recognizerListener);
    // Live mode starts a session and keeps it open for audio; nothing is written, so stopping
    // gives a result with empty text, recorded as " true".
    audio.prepareAudio("");

    SpeechRecognizer engine = SpeechRecognizer.getRecognizer();
    assertTrue(audio.isListening());
    for (String[] told : new String[][] {{"vad_bos", "4000"}, {"vad_eos", "1000"}, {"language", "zh_cn"},
        {"accent", "mandarin"}, {"asr_ptt", "0"}, {"dwa", "wpgs"}, {"audio_source", null}}) {
      assertEquals(told[0], told[1], engine.getParameter(told[0]));
    }
    audio.stopListening();
    assertEquals(Arrays.asList(" true"), got);
    // A second session that is cancelled rather than stopped must give no result, so got keeps one
    // entry.
    audio.prepareAudio("");
    audio.cancel();
    assertFalse(audio.isListening());
    assertEquals(1, got.size());

    // Asking again in file mode gives the same manager, switched over: dwa is cleared and vad_bos
    // raised, so the earlier parameters are dropped rather than merged.
    assertSame(audio, AudioManager.getInstance(activity, "file:///sdcard/a.wav", UTILITY));
    assertNull(engine.getParameter("dwa"));
    assertEquals("10000", engine.getParameter("vad_bos"));
  }

  @Test
  public void withoutAnAppIdThereIsNoEngineUntilACallGivesOne() {
    // A utility without an appid means no recognizer can be created, and prepareAudio is expected
    // to start nothing rather than fail.
    AudioManager audio = AudioManager.getInstance(activity, "4000", "1000", "engine_mode=msc");
    audio.prepareAudio("");
    assertFalse(audio.isListening());

    // A later getInstance with an appid is expected to set the utility up again, so the recognizer
    // now exists and listens.
    audio = AudioManager.getInstance(activity, "4000", "1000", UTILITY);
    audio.prepareAudio("");
    assertTrue(audio.isListening());
  }

  @Test
  public void wakeUpGrammarIsBuiltFromTheAsset() throws Exception {
    // The recognizer here gives the hex of the grammar text's hashCode as id, so a match proves
    // the asset was read whole and as UTF-8.
    String grammar = new String(Files.readAllBytes(Paths.get("src/main/assets/wake_grammar_sample.abnf")),
        StandardCharsets.UTF_8);
    fileMode().setWakeUpGrammar(activity, (id, error) -> got.add(id + " " + error));

    assertEquals(Arrays.asList(Integer.toHexString(grammar.hashCode()) + " null"), got);
    // setWakeUpGrammar is expected to switch the recognizer to the cloud engine type.
    assertEquals("cloud", SpeechRecognizer.getRecognizer().getParameter("engine_type"));
  }

  /** Starts wake-up the way an app does and gives back the listener that the engine calls. */
  private WakeuperListener startWakeUp() {
    // The manager sets up the utility with an appid; without it createWakeuper gives null and
    // startWakeUp returns early.
    fileMode();
    SpeechService.getInstance().startWakeUp(activity, WAKE_WORDS, "grammar-1", new XfWakeuperListener() {
      @Override public void onBeginOfSpeech() { got.add("begin"); }
      @Override public void onResult(JSONObject result) { got.add("result " + result); }
      @Override public void onError(SpeechError error) { got.add("error " + error.getMessage()); }
      @Override public void onEvent(int code, String text) { got.add("event " + code + " " + text); }
    });
    // The wakeuper keeps the MyWakeuperListener that startListening got; its callbacks are called
    // directly as the engine would.
    WakeuperListener events = VoiceWakeuper.getWakeuper().getListener();
    events.onBeginOfSpeech();
    return events;
  }

  @Test
  public void wakeUpHandsTheCommandWithoutWakeWordOnAndListensAgain() throws Exception {
    WakeuperListener events = startWakeUp();
    VoiceWakeuper wakeuper = VoiceWakeuper.getWakeuper();
    assertEquals("oneshot", wakeuper.getParameter("ivw_sst"));
    assertEquals("grammar-1", wakeuper.getParameter("cloud_grammar"));
    assertEquals("json", wakeuper.getParameter("result_type"));
    assertTrue(wakeuper.isListening());

    // Wake result id 1 picks 小优小优 from WAKE_WORDS as the word to strip from the command.
    events.onResult(new WakeuperResult("{\"id\":1}"));
    // A result whose second argument is 0 produces no event of its own.
    events.onEvent(22001, 0, 0, recognition(grammarResult("小优小优")));
    // The session has ended by the last result, so the listener must listen again for the next
    // command, as isListening then shows.
    wakeuper.stopListening();
    events.onEvent(22001, 1, 0, recognition(grammarResult("小优小优", "打开", "灯", "。")));
    assertTrue(wakeuper.isListening());
    // An error is passed on as it is, and the next begin starts a new command.
    events.onError(new SpeechError("no speech"));
    events.onBeginOfSpeech();
    // Split over three results, the command still arrives as one event 关闭灯, so text from results
    // that are not last counts toward the last one's event.
    events.onEvent(22001, 0, 0, recognition(grammarResult("小优小优", "关闭")));
    events.onEvent(22001, 0, 0, recognition(grammarResult("灯")));
    events.onEvent(22001, 1, 0, recognition(grammarResult("。")));
    assertEquals(Arrays.asList("begin", "result {\"id\":1}", "event 1 打开灯", "error no speech", "begin",
        "event 1 关闭灯"), got);

    wakeuper.stopListening();
    // Waiting past five seconds and then running the main looper's pending tasks lets a delayed
    // restart finish before the check.
    Thread.sleep(5500);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(wakeuper.isListening());
  }

  @Test
  public void wakeIdOutsideTheWordsStripsNothingAndUnparsableResultsGiveCodeZero() throws Exception {
    WakeuperListener events = startWakeUp();
    // Id 5 is past the two wake words, so nothing is stripped and the command keeps 小优小优.
    events.onResult(new WakeuperResult("{\"id\":5}"));
    events.onEvent(22001, 1, 0, recognition(grammarResult("小优小优", "关闭灯")));
    events.onBeginOfSpeech();
    // Text that is not JSON makes parseLocalGrammarResult give code 0 and result "", handed on as
    // event 0 with empty text.
    events.onEvent(22001, 1, 0, recognition(new com.iflytek.cloud.RecognizerResult("not json")));

    assertEquals(Arrays.asList("begin", "result {\"id\":5}", "event 1 小优小优关闭灯", "begin", "event 0 "), got);
  }
}
