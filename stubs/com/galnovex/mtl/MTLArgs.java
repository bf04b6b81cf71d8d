// Stand-in for the MTL host app's call arguments: the host's current activity, and the outcomes
// that a plug-in hands back to the host's page, kept in order in outcomes.
package com.galnovex.mtl;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MTLArgs {
  public final List<String> outcomes = new ArrayList<>();
  private final Activity context;

  public MTLArgs(Activity context) {
    this.context = context;
  }

  public Activity getContext() {
    return context;
  }

  public void success() {
    outcomes.add("success()");
  }

  public void success(JSONObject result, boolean keepCallback) {
    outcomes.add("success(" + result + ", " + keepCallback + ")");
  }

  public void error(String message) {
    outcomes.add("error(" + message + ")");
  }
}
