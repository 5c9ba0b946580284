// Stand-in for the TikTok Business SDK's EventName (only the constants this project uses).
package com.tiktok.appevents.base;

public enum EventName {
    COMPLETE_TUTORIAL, LOGIN, INSTALL_APP, LAUNCH_APP, CREATE_ROLE, REGISTRATION
}
