// Stand-in for the lib6 plug-in library's base adapter: hands each fired event to the plugin.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.plugin.Plugin;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerAdapter<PlayerT> {
    private Plugin plugin;

    // The adapter keeps its own reference to the player; nothing here reads it.
    public PlayerAdapter(PlayerT player) {
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public void registerListeners() {
    }

    public void unregisterListeners() {
    }

    public Double getFramesPerSecond() {
        return null;
    }

    public Boolean getIsLive() {
        return null;
    }

    public String getVersion() {
        return null;
    }

    public String getPlayerName() {
        return null;
    }

    public String getPlayerVersion() {
        return null;
    }

    /**
     * This stub passes every fireStart, fireJoin and fireStop call straight to the plugin, unlike
     * lib6, whose adapter tracks playback flags and drops repeated or out-of-order events, such as
     * a join before any start.
     */
    public void fireStart() {
        fire("start", new LinkedHashMap<>());
    }

    public void fireJoin() {
        fire("join", new LinkedHashMap<>());
    }

    public void fireStop() {
        fire("stop", new LinkedHashMap<>());
    }

    public void fireError(String code, String msg) {
        fireError(code, msg, null);
    }

    public void fireError(String code, String msg, String metadata) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("errorCode", code);
        params.put("errorMsg", msg);
        params.put("errorMetadata", metadata);
        fire("error", params);
    }

    private void fire(String event, Map<String, Object> params) {
        if (plugin != null) {
            plugin.send(event, params);
        }
    }
}
