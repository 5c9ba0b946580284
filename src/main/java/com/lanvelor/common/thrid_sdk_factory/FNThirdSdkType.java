/*
 * Fixed set of third-party SDK kinds, one constant per store.
 */
package com.lanvelor.common.thrid_sdk_factory;

public enum FNThirdSdkType {
    HUAWEI, ONESTORE, SAMSUNG, AMAZON, CATAPPULT, RUSTORE
}
