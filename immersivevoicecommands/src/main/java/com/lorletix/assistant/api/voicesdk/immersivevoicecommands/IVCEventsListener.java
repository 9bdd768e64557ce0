/*
 * Declares fourteen callbacks covering a request's life: creation, listening and mic activity,
 * partial and full transcriptions, partial and final responses, completion, aborts and errors.
 */
package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * Events from the immersive voice commands service, as IVCSDK reports them.
 */
public interface IVCEventsListener {
  void onError(String error, String errorMessage, String json);

  void onServiceNotAvailable(String error, String errorMessage);

  void onAborted();

  void onPartialResponse(String json);

  void onResponse(String json);

  void onRequestCompleted();

  void onMicLevelChanged(float level);

  void onRequestCreated();

  void onStartListening();

  /**
   * The tests show 1 when listening ends through inactivity and 3 on deactivation.
   */
  void onStoppedListening(int stopReason);

  void onMicDataSent();

  void onMinimumWakeThresholdHit();

  void onPartialTranscription(String text);

  void onFullTranscription(String text);
}
