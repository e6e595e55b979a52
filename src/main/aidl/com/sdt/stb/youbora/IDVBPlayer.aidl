package com.sdt.stb.youbora;

import com.sdt.stb.youbora.IDVBPlayerCallback;

interface IDVBPlayer {
    void registerCallback(IDVBPlayerCallback callback);
    void unregisterCallback(IDVBPlayerCallback callback);
    int getTunerType();
    int getTunerStatus();
    int getEncryptionType();
    int getEncryptionStatus();
    int getModulation();
    int getSymbolrate();
    int getFrequency();
    int getCodeRate();
    int getBandwidth();
    int getTransmitMode();
    int getGuardInterval();
    float getSignalQuality();
    float getSignalStrength();
    float getSignalNoiseRatio();
    float getFrameRate();
    int getDvbPlayerVersion();
    int getOnid();
    int getSericeID();
    int getTsid();
    int getNid();
}
