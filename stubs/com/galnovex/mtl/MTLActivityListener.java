// Stand-in for the MTL host app's registry of listeners that its activity's lifecycle reaches.
package com.galnovex.mtl;

import com.galnovex.common.listener.ActivityLifeEventListener;

import java.util.ArrayList;
import java.util.List;

public class MTLActivityListener {
  public static List<ActivityLifeEventListener> activityLifeEventList = new ArrayList<>();
}
