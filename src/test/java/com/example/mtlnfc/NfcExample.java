/*
 * Runs the NFC plug-in as the host app would. HostActivity calls super and then passes every
 * lifecycle callback and new intent to each listener in MTLActivityListener.activityLifeEventList,
 * which is how a listener that init registers learns of scanned tags and of pause and resume.
 * startHostWithNfc readies a Robolectric device with NFC present and enabled, and tagIntent builds
 * the intent a scan delivers; NfcApiInvokerTest reuses both. run prints init's return value, the
 * dispatch state and the outcomes instead of asserting, as a readable walk-through.
 */
package com.example.mtlnfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.galnovex.common.listener.ActivityLifeEventListener;
import com.galnovex.mtl.MTLActivityListener;
import com.galnovex.mtl.MTLArgs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.function.Consumer;

/**
 * Plays the MTL host app: its activity forwards its lifecycle and new intents to the plug-in's
 * listeners, and it calls the plug-in on a device with NFC switched on. Run it with
 * {@code mvn test -Dtest=NfcExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcExample {

  /** The host's activity. */
  public static class HostActivity extends Activity {
    /**
     * Listeners are called in list order; the list must not change while an event is being
     * forwarded, since the for-each over the ArrayList would then throw
     * ConcurrentModificationException.
     */
    private static void forward(Consumer<ActivityLifeEventListener> event) {
      for (ActivityLifeEventListener listener : MTLActivityListener.activityLifeEventList) {
        event.accept(listener);
      }
    }

    /**
     * Each override calls super first, as Android requires of these callbacks, and then forwards
     * the same arguments.
     */
    @Override protected void onCreate(Bundle state) { super.onCreate(state); forward(l -> l.onCreate(state)); }
    @Override protected void onStart() { super.onStart(); forward(l -> l.onStart()); }
    @Override protected void onResume() { super.onResume(); forward(l -> l.onResume()); }
    @Override protected void onPause() { super.onPause(); forward(l -> l.onPause()); }
    @Override protected void onStop() { super.onStop(); forward(l -> l.onStop()); }
    @Override protected void onDestroy() { super.onDestroy(); forward(l -> l.onDestroy()); }
    /**
     * Foreground dispatch hands a scanned tag to the running activity through onNewIntent, so this
     * forward is how tags reach the plug-in.
     */
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); forward(l -> l.onNewIntent(intent)); }
  }

  /** A device whose NFC is switched on, with the host's activity started on it. */
  static ActivityController<HostActivity> startHostWithNfc() {
    // setup() drives the activity through create, start and resume, so a listener added later by
    // init sees only later events.
    ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
    // The NFC feature flag, the hardware flag and the adapter's enabled state are all set, so code
    // checking any one of them finds NFC available.
    shadowOf(host.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    ShadowNfcAdapter.setNfcHardwareExists(true);
    shadowOf(NfcAdapter.getDefaultAdapter(host.get())).setEnabled(true);
    return host;
  }

  /** What the system hands the activity when a tag with this ID is scanned. */
  static Intent tagIntent(int... id) {
    // Each int is narrowed to a byte, so 0xDE becomes -34 but keeps the bits DE; a value above
    // 0xFF would lose its high bits.
    byte[] bytes = new byte[id.length];
    for (int i = 0; i < id.length; i++) {
      bytes[i] = (byte) id[i];
    }
    // The mock tag gets no tech list and no extras, so it carries only its ID; no arguments give a
    // zero-length ID.
    return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(bytes, new int[0], new Bundle[0], 0));
  }

  @Test
  public void run() throws Exception {
    ActivityController<HostActivity> host = startHostWithNfc();
    ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(host.get()));
    MTLArgs args = new MTLArgs(host.get());
    NfcApiInvoker invoker = new NfcApiInvoker();

    // init is expected to return an empty string; its results arrive through args instead.
    System.out.println("init returned \"" + invoker.call("init", args) + "\"");
    System.out.println("foreground dispatch on: " + (nfc.getEnabledActivity() == host.get()));
    host.newIntent(tagIntent(0x04, 0xA1));
    host.newIntent(tagIntent(0xDE, 0xAD, 0xBE, 0xEF));
    // Pausing should turn foreground dispatch off; resume turns it on again before unInit.
    host.pause();
    System.out.println("paused, foreground dispatch off: " + (nfc.getDisabledActivity() == host.get()));
    host.resume();
    System.out.println("unInit returned \"" + invoker.call("unInit", args) + "\"");
    System.out.println("outcomes handed to the host:");
    // Expected: the success for 04A1, then the one for DEADBEEF, then unInit's success().
    args.outcomes.forEach(outcome -> System.out.println("  " + outcome));
  }
}
