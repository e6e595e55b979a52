// Stand-in for the lib6 plug-in library's options: only what the adapter reads and writes.
package com.npaw.youbora.lib6.plugin;

import android.os.Bundle;

public class Options {
    private Bundle contentMetrics;
    private Bundle contentCustomDimensions;
    private String contentPlaybackType;

    public Bundle getContentMetrics() {
        return contentMetrics;
    }

    public void setContentMetrics(Bundle contentMetrics) {
        this.contentMetrics = contentMetrics;
    }

    public Bundle getContentCustomDimensions() {
        return contentCustomDimensions;
    }

    public void setContentCustomDimensions(Bundle contentCustomDimensions) {
        this.contentCustomDimensions = contentCustomDimensions;
    }

    public String getContentPlaybackType() {
        return contentPlaybackType;
    }

    public void setContentPlaybackType(String contentPlaybackType) {
        this.contentPlaybackType = contentPlaybackType;
    }
}
