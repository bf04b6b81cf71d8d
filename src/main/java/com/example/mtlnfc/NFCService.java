package com.example.mtlnfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnovex.common.listener.ActivityLifeEventListener;
import com.galnovex.mtl.MTLActivityListener;
import com.galnovex.mtl.MTLArgs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one adapter, activity and callback target serve every caller, and each
 * init or unInit call replaces the activity and args kept from the previous one.
 */
public class NFCService {
  private static NfcAdapter mNfcAdapter;
  private static Activity activity;
  private static MTLArgs args;

  private static PendingIntent mPendingIntent;

  public static void init(MTLArgs mtlArgs) {
    args = mtlArgs;
    activity = mtlArgs.getContext();
    mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    // The pending intent targets the current activity's own class, so a scanned tag comes back to
    // that activity and is picked up by the lifecycle listener's onNewIntent. It is mutable, since
    // the system adds the tag to it, and Android 12 and later refuse one with neither flag.
    mPendingIntent = PendingIntent.getActivity(activity, 0,
      new Intent(activity, activity.getClass()), PendingIntent.FLAG_MUTABLE);
    if (mNfcAdapter == null) {
      mtlArgs.error("未发现NFC功能");
      return;
    }

    // The listener is registered only when an adapter exists, and only once over repeated inits.
    if (!MTLActivityListener.activityLifeEventList.contains(lifeCycleListener)) {
      MTLActivityListener.activityLifeEventList.add(lifeCycleListener);
    }

    if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
      // 让Android把所有NFC消息优先分发给当前Activity
      mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, null, null);
    }
  }

  public static void unInit(MTLArgs mtlArgs) {
    args = mtlArgs;
    activity = mtlArgs.getContext();
    // Success is reported only when an adapter was set, so an unInit without a working init gets
    // no callback.
    if (null != mNfcAdapter) {
      if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
        mNfcAdapter.disableForegroundDispatch(activity);
      }
      // Clearing the adapter makes every lifecycle callback below do nothing, since each one
      // checks it for null first.
      mNfcAdapter = null;
      mtlArgs.success();
    }
  }

  private static ActivityLifeEventListener lifeCycleListener =
    new ActivityLifeEventListener() {

      @Override
      public void onPause() {
        // Android requires foreground dispatch to be disabled before the activity pauses; onResume
        // turns it back on.
        if (mNfcAdapter != null) {
          mNfcAdapter.disableForegroundDispatch(activity);
        }
      }

      @Override
      public void onNewIntent(Intent intent) {
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
          // 一旦截获NFC消息，就会通过类似安卓短信的机制，将消息中转给这里
          processIntent(intent);
        }
      }

      @Override
      public void onResume() {
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
          mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, null, null);
        }
      }

      @Override
      public void onDestroy() {
      }

      @Override
      public void onCreate(Bundle savedInstanceState) {

      }

      @Override
      public void onStart() {
      }

      @Override
      public void onStop() {
      }

    };

  /**
   * Reports the tag ID as uppercase hex under "id", so bytes {0x04, 0xA1} give "04A1". An empty ID
   * is reported as an error, and an intent without a tag is ignored.
   */
  private static void processIntent(Intent intent) {
    Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    if (tagFromIntent == null) {
      return;
    }
    String id = ByteArrayToHexString(tagFromIntent.getId());
    JSONObject json = new JSONObject();
    if (!TextUtils.isEmpty(id)) {
      try {
        json.put("id", id);
        args.success(json, true);
      } catch (JSONException e) {
        e.printStackTrace();
        args.error("获取失败");
      }
    } else {
      args.error("获取失败");
    }
  }

  /**
   * Gives lowercase hex with a "0x" prefix, so {0x04, 0xA1} gives "0x04a1". Returns null for null
   * or empty input.
   */
  private String bytesToHexString(byte[] src) {
    StringBuilder stringBuilder = new StringBuilder("0x");
    if (src == null || src.length <= 0) {
      return null;
    }

    char[] buffer = new char[2];
    for (int i = 0; i < src.length; i++) {
      buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
      buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
      System.out.println(buffer);
      stringBuilder.append(buffer);
    }

    return stringBuilder.toString();
  }


  private static String ByteArrayToHexString(byte[] bytes) {
    String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
    String result = "";
    for (int i = 0; i < bytes.length; i++) {
      // The mask stops negative bytes from sign-extending: byte -95 becomes 161, which is "A1".
      int value = bytes[i] & 0xFF;
      //字节高4位
      result += hexDigits[(value >> 4) & 0x0F];
      //字节低4位
      result += hexDigits[value & 0x0F];
    }
    return result;
  }


}
