// Stand-in for the assistant app's immersive voice commands service, which these machines lack.
// speak() stands for the microphone and the recogniser.
package com.lorletix.assistant.service.voicesdk.immersivevoicecommands;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCContract;
import com.lorletix.assistant.service.voicesdk.MessengerService;

import org.json.JSONException;
import org.json.JSONObject;

public class IVCService extends MessengerService {
  private static final String TAG = "IVCService";
  /** A state of 3 or more is a request in progress; 0 is inactive. */
  private static final int STATE_LISTENING = 3;
  private static final int STATE_INACTIVE = 0;

  /** A copy of the activating request, while its request is open; null otherwise. */
  private Message mRequest;

  @Override
  protected void onRequest(Message request) {
    Bundle data = request.getData();
    switch (request.what) {
      case IVCContract.MSG_ACTIVATE:
        mRequest = Message.obtain(request);
        answerInt(request, IVCContract.MSG_STATE_CHANGED, IVCContract.EXTRA_STATE, STATE_LISTENING);
        answer(request, IVCContract.MSG_REQUEST_CREATED);
        answer(request, IVCContract.MSG_START_LISTENING);
        break;
      case IVCContract.MSG_SEND_MESSAGE:
        String text = data.getString(IVCContract.EXTRA_TEXT, "");
        String json = json(text, data.getString(IVCContract.EXTRA_OPTIONS));
        if (text.isEmpty()) {
          Bundle error = new Bundle();
          error.putString("error", "EmptyText");
          error.putString(IVCContract.EXTRA_ERROR_MESSAGE, "There is no text to send.");
          error.putString(IVCContract.EXTRA_JSON, json);
          answer(request, IVCContract.MSG_ERROR, error);
          break;
        }
        answer(request, IVCContract.MSG_REQUEST_CREATED);
        answerJson(request, IVCContract.MSG_RESPONSE_FINAL, json);
        answer(request, IVCContract.MSG_REQUEST_COMPLETED);
        break;
      case IVCContract.MSG_DEACTIVATE:
        if (data.getBoolean(IVCContract.EXTRA_ABORT)) {
          answer(request, IVCContract.MSG_ABORTED);
        }
        answerInt(request, IVCContract.MSG_STOPPED_LISTENING, IVCContract.EXTRA_STOP_REASON,
            IVCContract.STOP_REASON_DEACTIVATION);
        answerInt(request, IVCContract.MSG_STATE_CHANGED, IVCContract.EXTRA_STATE, STATE_INACTIVE);
        mRequest = null;
        break;
    }
  }

  /** Hears the utterance in the open request, word by word, then completes the request. */
  public void speak(String utterance) {
    if (mRequest == null) {
      Log.w(TAG, "No open request.");
      return;
    }
    String text = utterance.trim();
    StringBuilder said = new StringBuilder();
    for (String word : text.split("\\s+")) {
      if (said.length() == 0) {
        answer(mRequest, IVCContract.MSG_MIN_WAKE_THRESHOLD_HIT);
      }
      said.append(said.length() == 0 ? "" : " ").append(word);
      Bundle level = new Bundle();
      level.putFloat(IVCContract.EXTRA_MIC_LEVEL, Math.min(1f, word.length() / 10f));
      answer(mRequest, IVCContract.MSG_MIC_LEVEL_CHANGED, level);
      answer(mRequest, IVCContract.MSG_MIC_DATA_SENT);
      answerText(IVCContract.MSG_PARTIAL_TRANSCRIPTION, said.toString());
      answerJson(mRequest, IVCContract.MSG_RESPONSE_PARTIAL, json(said.toString(), null));
    }
    answerText(IVCContract.MSG_FULL_TRANSCRIPTION, text);
    answerInt(mRequest, IVCContract.MSG_STOPPED_LISTENING, IVCContract.EXTRA_STOP_REASON,
        IVCContract.STOP_REASON_INACTIVITY);
    answerJson(mRequest, IVCContract.MSG_RESPONSE_FINAL,
        json(text, mRequest.getData().getString(IVCContract.EXTRA_OPTIONS)));
    answer(mRequest, IVCContract.MSG_REQUEST_COMPLETED);
    answerInt(mRequest, IVCContract.MSG_STATE_CHANGED, IVCContract.EXTRA_STATE, STATE_INACTIVE);
    mRequest = null;
  }

  private void answerInt(Message request, int what, String key, int value) {
    Bundle data = new Bundle();
    data.putInt(key, value);
    answer(request, what, data);
  }

  private void answerText(int what, String text) {
    Bundle data = new Bundle();
    data.putString(IVCContract.EXTRA_TEXT, text);
    answer(mRequest, what, data);
  }

  private void answerJson(Message request, int what, String json) {
    Bundle data = new Bundle();
    data.putString(IVCContract.EXTRA_JSON, json);
    answer(request, what, data);
  }

  /** The text and, when given, the options; a null value leaves its key out. */
  private static String json(String text, String options) {
    try {
      return new JSONObject().put("text", text).put("options", options).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
