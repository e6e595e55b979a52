// Stand-in for the lib6 plug-in library's plugin (the host): builds each event's request from the
// adapter and the options, logs it and keeps it in a list instead of sending it.
package com.npaw.youbora.lib6.plugin;

import android.os.Bundle;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    private final Options options;
    private final List<Map<String, Object>> requests = new ArrayList<>();
    private PlayerAdapter<?> adapter;

    public Plugin(Options options) {
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

    public void setAdapter(PlayerAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setPlugin(this);
    }

    public List<Map<String, Object>> getRequests() {
        return requests;
    }

    public void send(String event, Map<String, Object> params) {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("event", event);
        if (event.equals("start")) {
            request.put("player", adapter.getPlayerName());
            request.put("pluginVersion", adapter.getVersion());
            request.put("playerVersion", adapter.getPlayerVersion());
            request.put("live", adapter.getIsLive());
            request.put("fps", adapter.getFramesPerSecond());
            request.put("playbackType", options.getContentPlaybackType());
            request.put("customDimensions", copy(options.getContentCustomDimensions()));
            request.put("contentMetrics", copy(options.getContentMetrics()));
        }
        request.putAll(params);
        YouboraLog.debug("Request: " + request);
        requests.add(request);
    }

    private static Bundle copy(Bundle bundle) {
        return bundle == null ? null : new Bundle(bundle);
    }
}
