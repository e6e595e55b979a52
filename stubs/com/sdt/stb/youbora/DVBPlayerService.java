// Stand-in for the set-top box's DVB player service (a device): returns the values its caller sets,
// and keeps the registered callbacks, through which the caller plays the box's events.
package com.sdt.stb.youbora;

import java.util.ArrayList;
import java.util.List;

public class DVBPlayerService extends IDVBPlayer.Stub {
    public int tunerType;
    public int tunerStatus;
    public int encryptionType;
    public int encryptionStatus;
    public int modulation;
    public int symbolrate;
    public int frequency;
    public int codeRate;
    public int bandwidth;
    public int transmitMode;
    public int guardInterval;
    public float signalQuality;
    public float signalStrength;
    public float signalNoiseRatio;
    public float frameRate;
    public int dvbPlayerVersion;
    public int onid;
    public int sericeID;
    public int tsid;
    public int nid;
    public final List<IDVBPlayerCallback> callbacks = new ArrayList<>();

    @Override public void registerCallback(IDVBPlayerCallback callback) { callbacks.add(callback); }
    @Override public void unregisterCallback(IDVBPlayerCallback callback) { callbacks.remove(callback); }
    @Override public int getTunerType() { return tunerType; }
    @Override public int getTunerStatus() { return tunerStatus; }
    @Override public int getEncryptionType() { return encryptionType; }
    @Override public int getEncryptionStatus() { return encryptionStatus; }
    @Override public int getModulation() { return modulation; }
    @Override public int getSymbolrate() { return symbolrate; }
    @Override public int getFrequency() { return frequency; }
    @Override public int getCodeRate() { return codeRate; }
    @Override public int getBandwidth() { return bandwidth; }
    @Override public int getTransmitMode() { return transmitMode; }
    @Override public int getGuardInterval() { return guardInterval; }
    @Override public float getSignalQuality() { return signalQuality; }
    @Override public float getSignalStrength() { return signalStrength; }
    @Override public float getSignalNoiseRatio() { return signalNoiseRatio; }
    @Override public float getFrameRate() { return frameRate; }
    @Override public int getDvbPlayerVersion() { return dvbPlayerVersion; }
    @Override public int getOnid() { return onid; }
    @Override public int getSericeID() { return sericeID; }
    @Override public int getTsid() { return tsid; }
    @Override public int getNid() { return nid; }
}
