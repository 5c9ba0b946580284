// Stand-in for the Facebook SDK Sharer (only the nested Result this project uses).
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
