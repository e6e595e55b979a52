// Stand-in for the lib6 plug-in library's log (the host that loads the adapter): one line per message.
package com.npaw.youbora.lib6;

public class YouboraLog {
    public static void debug(String message) {
        System.out.println("[DEBUG] " + message);
    }

    public static void error(String message) {
        System.out.println("[ERROR] " + message);
    }
}
