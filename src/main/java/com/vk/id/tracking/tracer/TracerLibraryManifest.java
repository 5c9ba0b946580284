/*
 * Supplies fixed values to the TracerLiteManifest interface: a namespace equal to this package, a
 * token string, no build UUID and the version name "unspecified".
 */
package com.vk.id.tracking.tracer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.ok.tracer.manifest.TracerLiteManifest;

public final class TracerLibraryManifest implements TracerLiteManifest {

    @NonNull
    @Override
    public String namespace() {
        return "com.vk.id.tracking.tracer";
    }

    @NonNull
    @Override
    public String appToken() {
        return "YOUR_TRACER_APP_TOKEN";
    }

    @Nullable
    @Override
    public String buildUuid() {
        // Returning null is allowed by the @Nullable contract, so readers of this manifest must
        // handle a missing build UUID.
        return null;
    }

    @NonNull
    @Override
    public String versionName() {
        return "unspecified";
    }

    public TracerLibraryManifest() {
        super();
    }
}
