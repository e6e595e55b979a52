/*
 * Checks DVBAdapter against a Plugin that records requests instead of sending them. Each test
 * attaches an adapter to a DVBPlayerService whose fields it sets by hand, then plays the box's
 * events through the callback the adapter registered. It then asserts on the recorded requests and
 * on what the adapter wrote into Options. FailingService makes one chosen remote call throw
 * RemoteException, to cover partial failures. idle advances Robolectric's main-looper clock so
 * that polling runs on demand.
 */
package com.npaw.youbora.lib6.dvb

import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.sdt.stb.youbora.DVBPlayerService
import com.sdt.stb.youbora.IDVBPlayerCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DVBAdapterTest {
    /** The service stand-in, with one remote call that throws after doing its work. */
    private class FailingService(private val failing: String) : DVBPlayerService() {
        /**
         * Names are short keys such as "tunerType" for getTunerType, and only the one given to the
         * constructor throws.
         */
        private fun check(name: String) {
            if (name == failing) throw RemoteException(name)
        }
        /**
         * super runs first, so the callback is stored even though registration then throws;
         * attachAndDetach relies on callbacks[0] existing.
         */
        override fun registerCallback(callback: IDVBPlayerCallback?) { super.registerCallback(callback); check("registerCallback") }
        /**
         * The getters throw before reading the field, so a failing getter yields no value at all.
         */
        override fun getTunerType(): Int { check("tunerType"); return super.getTunerType() }
        override fun getSignalQuality(): Float { check("signalQuality"); return super.getSignalQuality() }
        override fun getSignalStrength(): Float { check("signalStrength"); return super.getSignalStrength() }
        override fun getFrameRate(): Float { check("frameRate"); return super.getFrameRate() }
    }

    /**
     * JUnit builds a new instance for each test method, so every test starts with empty Options
     * and an empty request list.
     */
    private val options = Options()
    private val plugin = Plugin(options)

    private fun attach(service: DVBPlayerService) = DVBAdapter(service).also { plugin.setAdapter(it) }
    private fun events() = plugin.requests.map { it["event"] }
    /**
     * Runs every main-looper post that falls due within ms of virtual time, which is what makes
     * timer ticks happen here.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun attachAndDetach() {
        val service = DVBPlayerService()
        val adapter = attach(service)
        // Attaching registers exactly one callback on the service.
        assertEquals(1, service.callbacks.size)
        service.callbacks[0].onStart()
        adapter.unregisterListeners()
        assertTrue(service.callbacks.isEmpty())
        service.signalQuality = 50f
        idle(1000)
        // getFloat gives 0 both for the value stored at start and for a missing key, so this only
        // shows that 50 never arrived after unregistering.
        assertEquals(0f, options.contentMetrics.getFloat("signalQuality"))

        // Even when registerCallback throws, events still reach the plugin through the stored
        // callback, but no polled value is expected in the metrics.
        val failing = FailingService("registerCallback")
        val failingOptions = Options()
        val failingPlugin = Plugin(failingOptions).apply { setAdapter(DVBAdapter(failing)) }
        failing.callbacks[0].onStart()
        assertEquals("start", failingPlugin.requests.single()["event"])
        failing.signalQuality = 50f
        idle(1000)
        assertEquals(0f, failingOptions.contentMetrics.getFloat("signalQuality"))
    }

    @Test
    fun startFillsDimensionsMetricsAndPlaybackType() {
        // Each coded field is set to a value that should map to a label, for example tuner type 1
        // to "DVB-S", code rate 6 to "7/8" and guard interval 4 to "1/4". Modulation is set here,
        // but no dimension is expected for it.
        val service = DVBPlayerService().apply {
            tunerType = 1; tunerStatus = 1; encryptionType = 0; encryptionStatus = 0; modulation = 9
            symbolrate = 27500; frequency = 11778; codeRate = 6; bandwidth = 0; transmitMode = 2
            guardInterval = 4; signalQuality = 90f; signalStrength = 70f; signalNoiseRatio = 12.5f
            frameRate = 50f; dvbPlayerVersion = 3; onid = 1; sericeID = 2; tsid = 3; nid = 4
        }
        attach(service)
        service.callbacks[0].onStart()

        val dimensions = options.contentCustomDimensions
        // IDs are renamed (onid becomes originalNetworkID, sericeID becomes serviceID), and floats
        // are stored as their text, so 90f becomes "90.0".
        assertEquals(
            mapOf(
                "tunerType" to "DVB-S", "tunerStatus" to "Unlocked", "encryptionType" to "Free",
                "encryptionStatus" to "FTA", "symbolrate" to "27500", "frequency" to "11778",
                "codeRate" to "7/8", "bandwidth" to "Auto", "transmitMode" to "4k", "guardInterval" to "1/4",
                "originalNetworkID" to "1", "serviceID" to "2", "transportStreamID" to "3", "networkID" to "4",
                "signalQuality" to "90.0", "signalStrength" to "70.0", "signalNoiseRatio" to "12.5",
                "frameRate" to "50.0"
            ),
            dimensions.keySet().associateWith { dimensions.getString(it) }
        )
        assertEquals(12.5f, options.contentMetrics.getFloat("signalNoiseRatio"))
        // With no preset playback type, the tuner label is used.
        assertEquals("DVB-S", options.contentPlaybackType)

        val start = plugin.requests.single()
        assertEquals("start", start["event"])
        // The start request takes the player name, a fixed plugin version, the dvbPlayerVersion as
        // text ("3"), live true and frameRate widened to the Double 50.0.
        assertEquals("DVBPlayer", start["player"])
        assertEquals("6.8.1-DVBPlayer", start["pluginVersion"])
        assertEquals("3", start["playerVersion"])
        assertEquals(true, start["live"])
        assertEquals(50.0, start["fps"])

        // A playback type already set in Options must survive start. The second adapter registers
        // a second callback on the same service, hence index 1.
        val presetOptions = Options().apply { contentPlaybackType = "VoD" }
        Plugin(presetOptions).setAdapter(DVBAdapter(service))
        service.callbacks[1].onStart()
        assertEquals("VoD", presetOptions.contentPlaybackType)
    }

    @Test
    fun pollingUpdatesMetricsUntilStop() {
        val service = DVBPlayerService()
        attach(service)
        service.callbacks[0].onStart()
        service.signalStrength = 42f
        // Half a second of looper time is enough for a changed value to be polled into the
        // metrics.
        idle(500)
        assertEquals(42f, options.contentMetrics.getFloat("signalStrength"))

        service.callbacks[0].onStop()
        service.signalStrength = 10f
        idle(1000)
        assertEquals(42f, options.contentMetrics.getFloat("signalStrength"))
        // After stop, a further change and a full second of idling leave 42 in place, and polling
        // itself adds no requests.
        assertEquals(listOf("start", "stop"), events())
    }

    @Test
    fun joinIsReported() {
        val service = DVBPlayerService()
        attach(service)
        // Join is expected even without a preceding start.
        service.callbacks[0].onJoinTime()
        assertEquals(listOf("join"), events())
    }

    @Test
    fun errors() {
        val service = DVBPlayerService()
        attach(service)
        val callback = service.callbacks[0]
        // Four codes give only three requests, so code 100 is expected to send nothing, and the
        // destructured names line up with 4, 104 and 3.
        listOf(4, 104, 100, 3).forEach { callback.onError(it) }

        val (audioOnly, missingKey, unknown) = plugin.requests
        assertEquals(3, plugin.requests.size)
        assertEquals("4", audioOnly["errorCode"])
        assertEquals("Video is unavailable because the current TV program is audio-only.", audioOnly["errorMsg"])
        // Code 4 has a message but no metadata, while 104 below carries both.
        assertNull(audioOnly["errorMetadata"])
        assertEquals("104", missingKey["errorCode"])
        assertEquals("The related key(s) does not exist.", missingKey["errorMsg"])
        assertTrue((missingKey["errorMetadata"] as String).endsWith("the related entitlement is missing."))
        assertEquals("3", unknown["errorCode"])
        assertEquals("Unknown error", unknown["errorMsg"])
    }

    @Test
    fun bundlesKeepWhatWasAddedBeforeAFailure() {
        // When the first read fails, null is returned rather than an empty bundle. This suggests
        // quality is read first for metrics and tuner type first for dimensions.
        assertNull(attach(FailingService("signalQuality")).getContentMetrics(null))
        assertNull(attach(FailingService("tunerType")).getCustomDimensions(null))

        // Strength fails after quality has been read, so the returned bundle keeps only
        // signalQuality.
        val partial = attach(FailingService("signalStrength").apply { signalQuality = 33f })
            .getContentMetrics(null)!!
        assertEquals(setOf("signalQuality"), partial.keySet())

        val given = Bundle().apply { putString("channel", "1") }
        // A bundle passed in is filled and returned as the same object, keeping its existing
        // entries.
        val filled = attach(DVBPlayerService()).getCustomDimensions(given)
        assertSame(given, filled)
        assertEquals("1", given.getString("channel"))
        assertTrue(given.containsKey("tunerType"))
    }

    @Test
    fun frameRateFromServiceElseBaseValue() {
        // 29.97f widened to a Double is not exactly 29.97, hence the 0.001 tolerance.
        assertEquals(29.97, attach(DVBPlayerService().apply { frameRate = 29.97f }).framesPerSecond!!, 0.001)
        // A failing read gives null, the value the base PlayerAdapter returns.
        assertNull(attach(FailingService("frameRate")).framesPerSecond)
    }
}
