// Stand-in for the outside voice-command SDK, which no registry serves: only what this project calls.
package com.facebook.assistant.sdk.app.client.voicecommands;

import android.os.Bundle;

/** Receives a recognised voice command with its slot values. */
public abstract class VoiceCommandCallback {
  public abstract void onCallback(
      String actionId,
      byte[] commandOutput,
      Bundle slotValues,
      String utterance,
      String interactionId,
      String debugPhraseMatched);
}
