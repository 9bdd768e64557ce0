/*
 * Checks the Unity side of voice commands under Robolectric. Activating the SDK through a fragment
 * attached to a plain activity writes a log line naming the app, the development flag and the
 * device. The listener binding turns each command callback into the arguments for the Unity
 * listener, flattening the slot bundle into a JSON object string. Each test gets a fresh binding
 * whose lambda adds two entries per call: the summary line first, then the slots JSON, so index 1
 * always holds the JSON.
 */
package com.lorletix.assistant.api.unity.voicecommand;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityVoiceCommandTest {
  private final List<String> mHeard = new ArrayList<>();
  private final UnityVoiceCommandListenerBinding mBinding = new UnityVoiceCommandListenerBinding(
      (command, commandOutput, slotsJson, utterance, sessionId, debugPhraseMatched) -> {
        mHeard.add(command + " | " + utterance + " | " + sessionId + " | " + debugPhraseMatched);
        mHeard.add(slotsJson);
      });

  @Test
  public void activatesTheSdkAndHandsCommandsToUnity() throws JSONException {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    UnityVoiceCommandServiceFragment fragment =
        UnityVoiceCommandServiceFragment.createAndAttach(activity, "1.0");
    shadowOf(Looper.getMainLooper()).idle();
    fragment.activate("com.example.castle", true);
    // The activation line must be the first entry logged under this tag.
    assertEquals("Activated app com.example.castle, in development: true, device: OCULUS",
        ShadowLog.getLogsForTag("VoiceCommandSDK").get(0).msg);

    Bundle slots = new Bundle();
    slots.putString("weapon", "sword");
    slots.putString("target", "dragon");
    mBinding.onCallback("equip", null, slots, "use the sword on the dragon", "interaction-1",
        "use the [weapon] on the [target]");
    assertEquals(
        "equip | use the sword on the dragon | interaction-1 | use the [weapon] on the [target]",
        mHeard.get(0));
    JSONObject json = new JSONObject(mHeard.get(1));
    // A length of two shows that no entries besides the two slots were added. The values are read
    // by key because the key order in the JSON is not checked.
    assertEquals(2, json.length());
    assertEquals(List.of("sword", "dragon"), List.of(json.get("weapon"), json.get("target")));
  }

  @Test
  public void slotWithoutValueIsLeftOut() {
    Bundle slots = new Bundle();
    slots.putString("weapon", "sword");
    slots.putString("target", null);
    mBinding.onCallback("equip", null, slots, null, null, null);
    // A slot stored with a null value produces no key at all rather than a JSON null. The null
    // utterance, session id and phrase are passed through without the call throwing.
    assertEquals("{\"weapon\":\"sword\"}", mHeard.get(1));
  }
}
