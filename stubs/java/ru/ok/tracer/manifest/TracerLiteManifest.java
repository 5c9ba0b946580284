// Stand-in for the OK/VK Tracer library's manifest interface (ru.ok.tracer).
package ru.ok.tracer.manifest;

public interface TracerLiteManifest {
    String namespace();

    String appToken();

    String buildUuid();

    String versionName();
}
