/*
 * Adapts a remote DVB tuner player service to the Youbora analytics player adapter, turning its
 * callbacks into start, join, stop and error events. Construction registers a callback object with
 * the service and creates a periodic timer. While content plays, the timer copies signal metrics
 * into the plugin options. Every tuner property is read freshly from the service through private
 * getters, which map its integer codes to display strings. Metrics and custom dimensions are
 * merged into the plugin's existing option bundles and written back only when the bundle ends up
 * non-empty.
 */
package com.npaw.youbora.lib6.dvb

import android.os.Bundle
import android.os.RemoteException
import com.npaw.youbora.lib6.Timer
import com.npaw.youbora.lib6.YouboraLog
import com.npaw.youbora.lib6.adapter.PlayerAdapter
import com.sdt.stb.youbora.IDVBPlayer
import com.sdt.stb.youbora.IDVBPlayerCallback

class DVBAdapter(private val playerService: IDVBPlayer) : PlayerAdapter<IDVBPlayer>(playerService) {

    /**
     * Must stay declared above the init block: property initializers run in declaration order, so
     * an initializer placed after init would reset the timer created there back to null.
     */
    private var metricsTimer: Timer? = null

    /**
     * Calls super first, then registers the callback. If registerCallback throws, the timer is
     * never created, so later metricsTimer?.start() and stop() calls do nothing.
     */
    override fun registerListeners() {
        super.registerListeners()
        try {
            playerService.registerCallback(playerCallback)
            metricsTimer = createMetricsTimer()
        } catch (e: RemoteException) {
            YouboraLog.error(e.stackTraceToString())
        }
    }

    /**
     * Each tick merges fresh signal readings into plugin.options.contentMetrics. It writes back
     * only when getContentMetrics returns a non-null bundle. 500L is the timer's second argument.
     */
    private fun createMetricsTimer(): Timer {
        return Timer(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                getContentMetrics(plugin?.options?.contentMetrics)?.let {
                    plugin?.options?.contentMetrics = it
                }
            }
        }, 500L)
    }

    override fun unregisterListeners() {
        // Stops the timer before removing the callback so that no further metric reads reach the
        // service. super is called last, the reverse of registerListeners.
        metricsTimer?.stop()
        try {
            playerService.unregisterCallback(playerCallback)
        } catch (e: RemoteException) {
            YouboraLog.error(e.stackTraceToString())
        }
        super.unregisterListeners()
    }

    /**
     * Writes into the given bundle itself when one is passed, so the caller's bundle is changed in
     * place. If a remote read throws, entries added before the failure stay and the rest are
     * skipped. Returns null only when the bundle is still empty. For example, a null input with
     * all three signal readings null gives null.
     */
    fun getContentMetrics(contentMetrics: Bundle?): Bundle? {
        val customContentMetrics = contentMetrics ?: Bundle()
        try {
            signalQuality?.let {
                customContentMetrics.putFloat("signalQuality", it)
            }

            signalStrength?.let {
                customContentMetrics.putFloat("signalStrength", it)
            }

            signalNoiseRatio?.let {
                customContentMetrics.putFloat("signalNoiseRatio", it)
            }
        } catch (e: RemoteException) {
            YouboraLog.error(e.stackTraceToString())
        }

        return if (customContentMetrics.isEmpty) {
            null
        } else {
            customContentMetrics
        }
    }

    /**
     * Builds string dimensions the same way as getContentMetrics, reusing the passed bundle. A
     * getter that maps an unknown code to null leaves its key out. symbolrate and frequency are
     * non-null strings, so they are added whenever the reads before them succeed. Signal values
     * and frame rate are stored as their float text, so 12.5f becomes "12.5".
     */
    fun getCustomDimensions(contentCustomDimensions: Bundle?): Bundle? {
        val customDimensions = contentCustomDimensions ?: Bundle()
        try {
            tunerType?.let {
                customDimensions.putString("tunerType", it)
            }

            tunerStatus?.let {
                customDimensions.putString("tunerStatus", it)
            }

            encryptionType?.let {
                customDimensions.putString("encryptionType", it)
            }

            encryptionStatus?.let {
                customDimensions.putString("encryptionStatus", it)
            }

            modulation?.let {
                customDimensions.putString("modulation", it)
            }

            symbolrate?.let {
                customDimensions.putString("symbolrate", it)
            }

            frequency?.let {
                customDimensions.putString("frequency", it)
            }

            codeRate?.let {
                customDimensions.putString("codeRate", it)
            }

            bandwidth?.let {
                customDimensions.putString("bandwidth", it)
            }

            transmitMode?.let {
                customDimensions.putString("transmitMode", it)
            }

            guardInterval?.let {
                customDimensions.putString("guardInterval", it)
            }

            onid?.let {
                // The key names are spelled out here, so onid is stored under "originalNetworkID".
                customDimensions.putString("originalNetworkID", it)
            }

            sericeID?.let {
                customDimensions.putString("serviceID", it)
            }

            tsid?.let {
                customDimensions.putString("transportStreamID", it)
            }

            nid?.let {
                customDimensions.putString("networkID", it)
            }

            signalQuality?.let {
                customDimensions.putString("signalQuality", it.toString())
            }

            signalStrength?.let {
                customDimensions.putString("signalStrength", it.toString())
            }

            signalNoiseRatio?.let {
                customDimensions.putString("signalNoiseRatio", it.toString())
            }

            frameRate?.let {
                customDimensions.putString("frameRate", it.toString())
            }

        } catch (e: RemoteException) {
            YouboraLog.error(e.stackTraceToString())
        }

        return if (customDimensions.isEmpty) {
            null
        } else {
            customDimensions
        }
    }

    override fun getFramesPerSecond(): Double? {
        // A frame rate of 25.0f becomes 25.0. When frameRate is null, because the service returned
        // none or its read threw RemoteException, the base adapter's value is used.
        return frameRate?.toDouble() ?: super.getFramesPerSecond()
    }

    override fun getIsLive(): Boolean? {
        // Every session is reported as live, whatever the service state.
        return true
    }

    override fun getVersion(): String {
        // Appends the player name, so the result is "6.8.1-DVBPlayer".
        return "6.8.1-" + this.playerName
    }

    override fun getPlayerName(): String {
        return "DVBPlayer"
    }

    @Throws(RemoteException::class)
    override fun getPlayerVersion(): String? {
        return dvbPlayerVersion.toString()
    }

    /**
     * AIDL callback stub handed to the service in registerListeners. Its methods turn service
     * notifications into adapter events.
     */
    private val playerCallback = object : IDVBPlayerCallback.Stub() {
        override fun onStart() {
            YouboraLog.debug("IDVBPlayerCallback.onStart")

            // Dimensions and metrics are filled before fireStart so the start event already
            // carries them. The metrics timer starts only after the event has fired.
            getCustomDimensions(plugin?.options?.contentCustomDimensions)?.let {
                plugin?.options?.contentCustomDimensions = it
            }
            getContentMetrics(plugin?.options?.contentMetrics)?.let {
                plugin?.options?.contentMetrics = it
            }
            // Fills the playback type from the tuner type only when the option is null or blank,
            // so a value set by the integrator is kept. A tuner code of 1 sets it to "DVB-S".
            if (plugin?.options?.contentPlaybackType.isNullOrBlank()) {
                plugin?.options?.contentPlaybackType = tunerType
            }

            fireStart()
            metricsTimer?.start()
        }

        override fun onJoinTime() {
            YouboraLog.debug("IDVBPlayerCallback.onJoinTime")
            fireJoin()
        }

        override fun onStop() {
            YouboraLog.debug("IDVBPlayerCallback.onStop")
            // The stop event fires before the timer is halted.
            fireStop()
            metricsTimer?.stop()
        }

        override fun onError(error: Int) {
            YouboraLog.debug("IDVBPlayerCallback.onError - Type: $error")
            // Codes 0, 2, 4 and any code not listed pass a message but no details. Codes 101 to
            // 107 also pass a longer detail string. In every case the code's decimal text is the
            // first argument, so an unlisted code such as 7 reports "7" with "Unknown error".
            when (error) {
                0 -> fireError(
                    error.toString(),
                    "Video is unavailable due to an unspecified error."
                )

                2 -> fireError(
                    error.toString(),
                    "Video is unavailable due to weak TV signal or no signal."
                )

                4 -> fireError(
                    error.toString(),
                    "Video is unavailable because the current TV program is audio-only."
                )

                100 -> {
                    // No error is reported for this code
                }

                101 ->
                    fireError(
                        error.toString(),
                        "The related key(s) is expired.",
                        "The related key(s) is expired. e.g. the access to content is denied because the validity period is in the past."
                    )

                102 ->
                    fireError(
                        error.toString(),
                        "The related key(s) validity period has not started.",
                        "The related key(s) validity period has not started. e.g. the access to content is denied because the validity period is in the future and has not begun."
                    )

                103 ->
                    fireError(
                        error.toString(),
                        "The related key(s) cannot be used.",
                        "The related key(s) cannot be used. e.g. the access to content is denied because the check of Nagra internal rules other than validity period failed."
                    )

                104 ->
                    fireError(
                        error.toString(),
                        "The related key(s) does not exist.",
                        "The related key(s) does not exist. e.g. the access to content is denied because the related entitlement is missing."
                    )

                105 ->
                    fireError(
                        error.toString(),
                        "The related key(s) usage has been denied due to internal usage rules violation. The related key(s) usage has been denied by client application.",
                        "The related key(s) usage has been denied due to internal usage rules violation. The related key(s) usage has been denied by client application. e.g. the access to content is denied because the usage rules control by application session has been denied."
                    )

                106 ->
                    fireError(
                        error.toString(),
                        "The provided key(s) or their protection are invalid.",
                        "The provided key(s) or their protection are invalid. e.g. the access to content is denied entitlement is inconsistent, corrupted."
                    )

                107 ->
                    fireError(
                        error.toString(),
                        "The related key status is unknown or irrelevant.",
                        "The related key status is unknown or irrelevant. e.g. the key is aging and should still be usable for last related buffered content chunks."
                    )

                else -> fireError(error.toString(), "Unknown error")
            }
        }
    }

    // Runs after playerCallback is initialized so the callback can be registered
    init {
        registerListeners()
    }

    /**
     * Reads the code from the service on every access, with no caching. Codes 0 to 3 map to cable,
     * satellite, terrestrial and second-generation terrestrial names, and any other code gives
     * null.
     */
    private val tunerType: String?
        get() {
            return when (playerService.tunerType) {
                0 -> "DVB-C"
                1 -> "DVB-S"
                2 -> "DVB-T"
                3 -> "DVB-T2"
                else -> {
                    null
                }
            }
        }
    /**
     * 0 maps to "Locked" and 1 to "Unlocked"; any other code is null, so the dimension is left
     * out.
     */
    private val tunerStatus: String?
        get() {
            return when (playerService.tunerStatus) {
                0 -> "Locked"
                1 -> "Unlocked"
                else -> {
                    null
                }
            }
        }
    private val encryptionType: String?
        get() {
            return when (playerService.encryptionType) {
                0 -> "Free"
                1 -> "Scrambled"
                else -> {
                    null
                }
            }
        }
    private val encryptionStatus: String?
        get() {
            return when (playerService.encryptionStatus) {
                0 -> "FTA"
                1 -> "Encrypted"
                else -> {
                    null
                }
            }
        }
    /**
     * Code 3 gives "DVBC 64QAM". Codes outside 0 to 5 give null.
     */
    private val modulation: String?
        get() {
            return when (playerService.modulation) {
                0 -> "Auto"
                1 -> "DVBC 16QAM"
                2 -> "DVBC 32QAM"
                3 -> "DVBC 64QAM"
                4 -> "DVBC 128QAM"
                5 -> "DVBC 256QAM"
                else -> {
                    null
                }
            }
        }
    /**
     * Wrapped in a string template, so the raw service value is always reported and never filtered
     * the way the code-mapped getters are.
     */
    private val symbolrate: String
        get() = "${playerService.symbolrate}"
    private val frequency: String
        get() = "${playerService.frequency}"
    /**
     * Code 0 means "Auto", and codes 1 to 6 map to the fractions listed. For example, 4 gives
     * "5/6".
     */
    private val codeRate: String?
        get() {
            return when (playerService.codeRate) {
                0 -> "Auto"
                1 -> "1/2"
                2 -> "2/3"
                3 -> "3/4"
                4 -> "5/6"
                5 -> "6/7"
                6 -> "7/8"
                else -> {
                    null
                }
            }
        }
    private val bandwidth: String?
        get() {
            return when (playerService.bandwidth) {
                0 -> "Auto"
                1 -> "6Mhz"
                2 -> "7Mhz"
                3 -> "8Mhz"
                else -> {
                    null
                }
            }
        }
    private val transmitMode: String?
        get() {
            return when (playerService.transmitMode) {
                0 -> "Auto"
                1 -> "2k"
                2 -> "4k"
                3 -> "8k"
                else -> {
                    null
                }
            }
        }
    /**
     * Code 0 means "Auto", and codes 1 to 4 map to shrinking fractions from "1/32" up to "1/4";
     * other codes give null.
     */
    private val guardInterval: String?
        get() {
            return when (playerService.guardInterval) {
                0 -> "Auto"
                1 -> "1/32"
                2 -> "1/16"
                3 -> "1/8"
                4 -> "1/4"
                else -> {
                    null
                }
            }
        }
    /**
     * Passed through unconverted. A RemoteException here propagates to the try blocks in
     * getContentMetrics and getCustomDimensions.
     */
    private val signalQuality: Float?
        get() = playerService.signalQuality
    private val signalStrength: Float?
        get() = playerService.signalStrength
    private val dvbPlayerVersion: Int?
        get() = playerService.dvbPlayerVersion
    /**
     * Always returns the service value's text rather than null, so the dimension is always added
     * once reached.
     */
    private val onid: String?
        get() {
            return playerService.onid.toString()
        }
    private val sericeID: String?
        get() {
            return playerService.sericeID.toString()
        }
    private val tsid: String?
        get() {
            return playerService.tsid.toString()
        }
    private val nid: String?
        get() {
            return playerService.nid.toString()
        }
    private val signalNoiseRatio: Float?
        get() = playerService.signalNoiseRatio
    /**
     * Unlike the other getters, this one catches RemoteException itself and returns null. This
     * lets getFramesPerSecond fall back to the base adapter, and lets getCustomDimensions skip
     * only this key.
     */
    private val frameRate: Float?
        get() = try {
            playerService.frameRate
        } catch (e: RemoteException) {
            null
        }

}
