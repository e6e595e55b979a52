/*
 * Plays one scripted session and prints what the plugin recorded. A DVBPlayerService is filled
 * with fixed tuning and signal values, and a DVBAdapter over it is attached to a Plugin. The
 * callback the adapter registers is then driven through start, a signal drop, one second of
 * main-looper time, join, two errors and stop. Nothing is asserted: the output is each recorded
 * request and the final content metrics.
 */
package com.npaw.youbora.lib6.dvb

import android.os.Looper
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.sdt.stb.youbora.DVBPlayerService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The host's part, under Robolectric: run with `mvn -B -q test -Dtest=DVBAdapterExample`. */
@RunWith(RobolectricTestRunner::class)
class DVBAdapterExample {
    @Test
    fun run() {
        val service = DVBPlayerService().apply {
            tunerType = 2; tunerStatus = 0; encryptionType = 1; encryptionStatus = 1; modulation = 3
            symbolrate = 6900; frequency = 474000; codeRate = 2; bandwidth = 3; transmitMode = 3
            guardInterval = 1; signalQuality = 80f; signalStrength = 65f; signalNoiseRatio = 28.5f
            frameRate = 25f; dvbPlayerVersion = 12; onid = 8916; sericeID = 1201; tsid = 4; nid = 12320
        }
        val options = Options()
        val plugin = Plugin(options)
        val adapter = DVBAdapter(service)
        plugin.setAdapter(adapter)

        service.callbacks[0].onStart()
        service.signalQuality = 72f
        service.signalStrength = 60f
        // Advancing the main looper by a second lets the adapter's timed polling run, so the
        // lowered quality and strength can reach the metrics before join.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        service.callbacks[0].onJoinTime()
        service.callbacks[0].onError(2)
        service.callbacks[0].onError(103)
        service.callbacks[0].onStop()
        adapter.unregisterListeners()

        println("Requests:")
        plugin.requests.forEach { println("  $it") }
        println("Content metrics: ${options.contentMetrics}")
    }
}
