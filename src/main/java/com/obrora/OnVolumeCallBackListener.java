package com.obrora;

/**
 * Receives the microphone level while AudioUtils records, about ten times a second, from the
 * recording thread. The level runs from 0 (silence) to 30 (full scale).
 */
public interface OnVolumeCallBackListener {
    void onCurrentVoice(int volume);
}
