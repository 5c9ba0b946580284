// Stand-in for the Facebook SDK ShareContent: the common base of the share contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
