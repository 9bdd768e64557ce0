/*
 * Adapts the SDK's voice command callback to the Unity-facing listener. Each call turns the slot
 * Bundle into a JSON object keyed by slot name, then forwards the other arguments unchanged, with
 * the action id passed as the command and the interaction id as the session id.
 */
package com.lorletix.assistant.api.unity.voicecommand;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.assistant.sdk.app.client.voicecommands.VoiceCommandCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityVoiceCommandListenerBinding extends VoiceCommandCallback {
  private static final String TAG = "Assistant:UVCBinding";

  private final UnityVoiceCommandListener mVoiceCommandListener;

  public UnityVoiceCommandListenerBinding(UnityVoiceCommandListener voiceCommandListener) {
    mVoiceCommandListener = voiceCommandListener;
  }

  @Override
  public void onCallback(
      String actionId,
      @Nullable byte[] commandOutput,
      Bundle slotValues,
      @Nullable String utterance,
      @Nullable String interactionId,
      @Nullable String debugPhraseMatched) {
    // Stays null if encoding fails, so the listener still fires, just without slots.
    String slotsJson = null;
    try {
      JSONObject jsonSlots = new JSONObject();
      for (String slot : slotValues.keySet()) {
        // Non-string values come back null from getString, and put with null drops the key, so
        // such slots are left out.
        jsonSlots.put(slot, slotValues.getString(slot));
      }
      slotsJson = jsonSlots.toString();
    } catch (JSONException e) {
      Log.e(TAG, "Could not encode slot values into json.", e);
    }
    mVoiceCommandListener.onCallback(
        actionId, commandOutput, slotsJson, utterance, interactionId, debugPhraseMatched);
  }
}
