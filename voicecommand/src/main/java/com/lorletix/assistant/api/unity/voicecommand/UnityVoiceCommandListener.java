/*
 * Receives a fired voice command, with slot values flattened into one JSON string; only the
 * command is not marked nullable.
 */
package com.lorletix.assistant.api.unity.voicecommand;

import androidx.annotation.Nullable;

public interface UnityVoiceCommandListener {
  void onCallback(
      String command,
      @Nullable byte[] commandOutput,
      @Nullable String slotsJson,
      @Nullable String utterance,
      @Nullable String sessionId,
      @Nullable String debugPhraseMatched);
}
