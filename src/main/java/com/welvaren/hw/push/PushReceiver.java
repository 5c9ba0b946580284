/*
 * Hands each received broadcast to a PluginProxy built with code 2, naming the target method and
 * its parameter types.
 */
package com.welvaren.hw.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvaren.net.DebugUtil;
import com.welvaren.net.PluginProxy;

public class PushReceiver
  extends BroadcastReceiver
{
  /**
   * Replaced with a new proxy on every broadcast.
   */
  private PluginProxy mPluginProxy = null;

  public PushReceiver()
  {
    DebugUtil.dev("sdk","PushReceiver()");
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Forward the broadcast to the plugin implementation
    this.mPluginProxy = PluginProxy.create(context, this, 2);
    this.mPluginProxy.invoke("onReceive", new Class[] { Context.class, Intent.class }, new Object[] { context, intent });
  }
}
