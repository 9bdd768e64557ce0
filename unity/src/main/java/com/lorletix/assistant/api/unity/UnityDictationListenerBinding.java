/*
 * Relays dictation events from the voice SDK to one Unity listener; each override makes a single
 * direct call on the thread that invoked it, so Unity sees the SDK's ordering and threading.
 */
package com.lorletix.assistant.api.unity;

import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationListener;

/**
 * Adapts the SDK's PlatformDictationListener to the Unity-facing interface by forwarding every
 * callback with its arguments unchanged.
 */
public class UnityDictationListenerBinding extends PlatformDictationListener {

    /**
     * Never reassigned. If null was passed in, every callback throws NullPointerException.
     */
    private final UnityDictationListener mDictationListener;

    /**
     * The binding keeps no state beyond this reference, so one instance serves exactly one Unity
     * listener for its lifetime.
     */
    public UnityDictationListenerBinding(UnityDictationListener listener) {
        this.mDictationListener = listener;
    }

    @Override
    public void onError(String interactionId, String errorType, String errorMessage) {
        // Error type and message strings pass through untranslated.
        mDictationListener.onError(interactionId, errorType, errorMessage);
    }

    @Override
    public void onFinalTranscription(String interactionId, String transcription) {
        mDictationListener.onFinalTranscription(interactionId, transcription);
    }

    @Override
    public void onMicAudioLevel(String interactionId, int audioLevel) {
        // The level is neither scaled nor clamped, so Unity receives whatever range the SDK
        // reports.
        mDictationListener.onMicAudioLevel(interactionId, audioLevel);
    }

    @Override
    public void onPartialTranscription(String interactionId, String transcription) {
        // Partial and final text reach different Unity methods, so receivers tell them apart by
        // which method fires.
        mDictationListener.onPartialTranscription(interactionId, transcription);
    }

    @Override
    public void onStart(String interactionId) {
        // No start/stop pairing is checked here; Unity gets calls in whatever order the SDK makes
        // them.
        mDictationListener.onStart(interactionId);
    }

    @Override
    public void onStopped(String interactionId) {
        mDictationListener.onStopped(interactionId);
    }
}
