package com.welvaren.net;

/**
 * One purchase as the game asks for it.
 */
public class WelvarenTradeInfo {
    public String sku;
    public String serverId;
    public String roleId;
    public String roleLevel;
    public String callbackInfo;
}
