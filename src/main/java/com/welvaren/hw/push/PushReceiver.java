package com.welvaren.hw.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvaren.net.DebugUtil;
import com.welvaren.net.c_2;

public class PushReceiver
  extends BroadcastReceiver
{
  /**
   * Replaced on every broadcast, so nothing carries over between calls.
   */
  private c_2 mPluginUtil = null;

  public PushReceiver()
  {
    DebugUtil.dev("sdk","PushReceiver()");
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Forward the broadcast to the plugin implementation
    this.mPluginUtil = c_2.a(context, this, 2);
    // The name and parameter types must match the target method's signature exactly.
    this.mPluginUtil.a("onReceive", new Class[] { Context.class, Intent.class }, new Object[] { context, intent });
  }
}
