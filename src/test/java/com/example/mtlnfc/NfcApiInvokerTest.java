/*
 * Checks through NfcExample's host activity how NfcApiInvoker answers init and unInit. The tests
 * expect init to turn foreground dispatch on and report each scanned tag's ID as hex through
 * MTLArgs, pause and resume to switch dispatch off and on, and unInit to switch it off and stop
 * reports. Outcomes are read back from MTLArgs.outcomes in the order the invoker gave them. The
 * shared listener list is emptied before each test, so listeners left by earlier tests can't add
 * outcomes.
 */
package com.example.mtlnfc;

import static com.example.mtlnfc.NfcExample.startHostWithNfc;
import static com.example.mtlnfc.NfcExample.tagIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;

import com.example.mtlnfc.NfcExample.HostActivity;
import com.galnovex.mtl.MTLActivityListener;
import com.galnovex.mtl.MTLArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NfcApiInvokerTest {
  private final NfcApiInvoker invoker = new NfcApiInvoker();

  @Before
  public void clearListeners() {
    // activityLifeEventList is static and outlives a test, so a listener that an earlier test's
    // init added would otherwise still get this test's lifecycle events.
    MTLActivityListener.activityLifeEventList.clear();
  }

  @Test
  public void initReadsEachTagIdAsHexAndAnEmptyIdAsAnError() throws Exception {
    ActivityController<HostActivity> host = startHostWithNfc();
    MTLArgs args = new MTLArgs(host.get());

    assertEquals("", invoker.call("init", args));
    assertSame(host.get(), shadowOf(NfcAdapter.getDefaultAdapter(host.get())).getEnabledActivity());
    host.newIntent(tagIntent(0x04, 0xA1));
    // An intent that is not a tag discovery is expected to give no outcome, which is why four
    // intents give three entries below.
    host.newIntent(new Intent(Intent.ACTION_VIEW));
    host.newIntent(tagIntent(0xDE, 0xAD, 0xBE, 0xEF));
    // A tag with a zero-length ID is expected to give the error outcome, not a success with an
    // empty id.
    host.newIntent(tagIntent());

    // Each byte prints as two uppercase hex digits, so 0x04, 0xA1 gives 04A1 with its leading zero
    // kept.
    assertEquals(Arrays.asList("success({\"id\":\"04A1\"}, true)",
        "success({\"id\":\"DEADBEEF\"}, true)", "error(获取失败)"), args.outcomes);
  }

  @Test
  public void pauseTurnsDispatchOffAndResumeOnAgain() throws Exception {
    ActivityController<HostActivity> host = startHostWithNfc();
    ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(host.get()));
    invoker.call("init", new MTLArgs(host.get()));
    // Clearing the enabled activity after init means the check after resume proves that resume
    // itself turned dispatch on again.
    ReflectionHelpers.setField(nfc, "enabledActivity", null);

    host.pause();
    assertSame(host.get(), nfc.getDisabledActivity());
    assertNull(nfc.getEnabledActivity());
    host.resume();
    assertSame(host.get(), nfc.getEnabledActivity());
  }

  @Test
  public void withoutNfcInitFailsAndUnInitGivesNoCallback() throws Exception {
    // This device never had FEATURE_NFC or NFC hardware set, so init must find no NFC.
    MTLArgs args = new MTLArgs(Robolectric.buildActivity(HostActivity.class).setup().get());

    assertEquals("", invoker.call("init", args));
    // Without NFC, init is expected to register no lifecycle listener.
    assertTrue(MTLActivityListener.activityLifeEventList.isEmpty());
    assertEquals("", invoker.call("unInit", args));
    // The only outcome is init's error; unInit adds no success() when init failed.
    assertEquals(Arrays.asList("error(未发现NFC功能)"), args.outcomes);
  }

  @Test
  public void unInitTurnsDispatchOffAndLaterTagsGiveNoCallback() throws Exception {
    ActivityController<HostActivity> host = startHostWithNfc();
    MTLArgs args = new MTLArgs(host.get());
    invoker.call("init", args);

    assertEquals("", invoker.call("unInit", args));
    assertSame(host.get(), shadowOf(NfcAdapter.getDefaultAdapter(host.get())).getDisabledActivity());
    host.newIntent(tagIntent(0x04, 0xA1));
    // The tag scanned after unInit adds nothing, so unInit's success() stays the only outcome.
    assertEquals(Arrays.asList("success()"), args.outcomes);
  }

  @Test
  public void otherApiNamesReturnNull() throws Exception {
    // Any name other than init and unInit is expected to return null rather than an empty string.
    assertNull(invoker.call("scan", new MTLArgs(null)));
  }
}
