package com.welvaren.base.plugin.base;

/**
 * The region as the account views ask for it; see Region.
 */
public class RegionConfig extends Region {
}
