/*
 * Declares the callbacks of one dictation interaction, from start through audio levels and
 * transcription updates to error or stop, each tagged with that interaction's id.
 */
package com.lorletix.assistant.api.unity;

public interface UnityDictationListener {

    void onStart(String interactionId);

    void onMicAudioLevel(String interactionId, int audioLevel);

    void onPartialTranscription(String interactionId, String transcription);

    void onFinalTranscription(String interactionId, String transcription);

    void onError(String interactionId, String errorType, String errorMessage);

    void onStopped(String interactionId);

}
