package com.zenvetia.snap2pdf;

/**
 * Filled by the Maven build (maven-resources-plugin filtering): the time this build ran.
 */
public final class BuildConfig {
    public static final java.util.Date buildTime = java.util.Date.from(java.time.Instant.parse("${build.time}"));
}
