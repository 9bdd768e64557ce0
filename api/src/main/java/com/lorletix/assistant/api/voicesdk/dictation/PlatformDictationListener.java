/*
 * Declares the callbacks a dictation client implements, each keyed by the interaction ID so a
 * listener can tell requests apart; only onServiceNotAvailable has a body, so a subclass must
 * implement the six other methods.
 */
package com.lorletix.assistant.api.voicesdk.dictation;

/**
 * Dictation events from PlatformDictationSDK, each tagged with the interaction ID of the request
 * it belongs to.
 */
public abstract class PlatformDictationListener {

    public abstract void onStart(String interactionId);

    public abstract void onMicAudioLevel(String interactionId, int audioLevel);

    public abstract void onPartialTranscription(String interactionId, String transcription);

    public abstract void onFinalTranscription(String interactionId, String transcription);

    public abstract void onError(String interactionId, String errorType, String errorMessage);

    public abstract void onStopped(String interactionId);

    /**
     * Reported as an error with an empty interaction ID, the way a failed bind is, unless
     * overridden.
     */
    public void onServiceNotAvailable(String error, String message) {
        // The empty ID marks an error that belongs to no interaction.
        onError("", error, message);
    }
}
