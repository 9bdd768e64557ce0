// Stand-in for the assistant app's dictation service, which these machines lack. speak() stands
// for the microphone and the recogniser.
package com.lorletix.assistant.service.voicesdk.dictation;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationConfiguration;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationContract;
import com.lorletix.assistant.service.voicesdk.MessengerService;

import java.util.UUID;

public class PlatformDictationService extends MessengerService {
  private static final String TAG = "PlatformDictationService";

  /** A copy of the registering request, which speech is answered to; null when none. */
  private Message mClient;
  /** The open interaction, or null. */
  private String mInteractionId;
  private boolean mMultiPhrase;

  @Override
  protected void onRequest(Message request) {
    switch (request.what) {
      case PlatformDictationContract.EVENT_TYPE_REGISTER_CLIENT:
        mClient = Message.obtain(request);
        break;
      case PlatformDictationContract.EVENT_TYPE_UNREGISTER_CLIENT:
        mClient = null;
        break;
      case PlatformDictationContract.EVENT_TYPE_START_DICTATION:
        PlatformDictationConfiguration config = new PlatformDictationConfiguration().fromBundle(
            request.getData().getBundle(PlatformDictationContract.EXTRA_CONFIGURATION));
        mMultiPhrase = config.multiPhrase;
        mInteractionId = UUID.randomUUID().toString();
        answerState(request, "LISTENING");
        break;
      case PlatformDictationContract.EVENT_TYPE_STOP_DICTATION:
        if (mInteractionId != null) {
          end(request);
        }
        break;
    }
  }

  /** Hears the utterance in the open interaction, word by word. */
  public void speak(String utterance) {
    if (mInteractionId == null || mClient == null) {
      Log.w(TAG, "No open interaction with a registered client.");
      return;
    }
    String text = utterance.trim();
    if (text.isEmpty()) {
      Bundle error = interaction();
      error.putString(PlatformDictationContract.EXTRA_PLATFORM_ERROR_TYPE, "NoSpeech");
      error.putString(PlatformDictationContract.EXTRA_PLATFORM_ERROR_MESSAGE, "Nothing was said.");
      answer(mClient, PlatformDictationContract.EVENT_TYPE_DICTATION_ERROR, error);
      mInteractionId = null;
      return;
    }
    StringBuilder said = new StringBuilder();
    for (String word : text.split("\\s+")) {
      said.append(said.length() == 0 ? "" : " ").append(word);
      Bundle level = interaction();
      level.putInt(PlatformDictationContract.EXTRA_MIC_VOLUME, Math.min(100, 10 * word.length()));
      answer(mClient, PlatformDictationContract.EVENT_TYPE_MIC_LEVEL_CHANGED, level);
      answerText(PlatformDictationContract.EVENT_TYPE_PARTIAL_TRANSCRIPTION, said.toString());
    }
    answerText(PlatformDictationContract.EVENT_TYPE_FULL_TRANSCRIPTION, text);
    if (!mMultiPhrase) {
      end(mClient);
    }
  }

  private Bundle interaction() {
    Bundle data = new Bundle();
    data.putString(PlatformDictationContract.EXTRA_INTERACTION_ID, mInteractionId);
    return data;
  }

  private void answerText(int what, String text) {
    Bundle data = interaction();
    data.putString(PlatformDictationContract.EXTRA_RESPONSE, text);
    answer(mClient, what, data);
  }

  private void answerState(Message request, String state) {
    Bundle data = interaction();
    data.putString(PlatformDictationContract.EXTRA_STATE, state);
    answer(request, PlatformDictationContract.EVENT_TYPE_DICTATION_STATE_CHANGED, data);
  }

  private void end(Message request) {
    answerState(request, "IDLE");
    mInteractionId = null;
  }
}
