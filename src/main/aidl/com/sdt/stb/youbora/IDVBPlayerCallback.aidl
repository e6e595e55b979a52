package com.sdt.stb.youbora;

interface IDVBPlayerCallback {
    void onStart();
    void onJoinTime();
    void onStop();
    void onError(int error);
}
