package com.lorletix.assistant.api;

import static com.lorletix.assistant.api.StandIns.idle;
import static com.lorletix.assistant.api.StandIns.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.os.RemoteException;

import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCContract;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IVCSDKTest {
  private final List<String> mHeard = new ArrayList<>();
  private final StandIns mStandIns = new StandIns();
  private final Activity mActivity = mStandIns.activity;

  private IVCSDK connected(String clientSDKVersion, String clientName) {
    IVCSDK ivc = new IVCSDK(mActivity, clientSDKVersion);
    ivc.setListener(listener(IVCEventsListener.class, mHeard));
    ivc.connect();
    WitRuntimeConfiguration config = new WitRuntimeConfiguration();
    config.clientName = clientName;
    ivc.setRuntimeConfig(config);
    return ivc;
  }

  @Test
  public void requestsByVoiceAndByText() {
    IVCSDK ivc = connected("1.0", "app");
    ivc.activate();
    idle();
    assertTrue(ivc.isActive());
    assertTrue(ivc.isRequestActive());
    assertTrue(ivc.isMicActive());
    mStandIns.ivc.speak("lights on");
    idle();
    assertEquals(List.of("onRequestCreated[]", "onStartListening[]",
        "onMinimumWakeThresholdHit[]", "onMicLevelChanged[0.6]", "onMicDataSent[]",
        "onPartialTranscription[lights]", "onPartialResponse[{\"text\":\"lights\"}]",
        "onMicLevelChanged[0.2]", "onMicDataSent[]", "onPartialTranscription[lights on]",
        "onPartialResponse[{\"text\":\"lights on\"}]", "onFullTranscription[lights on]",
        "onStoppedListening[1]", "onResponse[{\"text\":\"lights on\"}]",
        "onRequestCompleted[]"), mHeard);
    assertFalse(ivc.isActive());
    assertFalse(ivc.isMicActive());

    mHeard.clear();
    ivc.activate("what time is it", "{}");
    idle();
    assertEquals(List.of("onRequestCreated[]",
        "onResponse[{\"text\":\"what time is it\",\"options\":\"{}\"}]", "onRequestCompleted[]"),
        mHeard);

    mHeard.clear();
    ivc.activate("", null);
    idle();
    assertEquals(List.of("onError[EmptyText, There is no text to send., {\"text\":\"\"}]"),
        mHeard);
  }

  @Test
  public void onlyAStateOfThreeOrMoreIsARequestInProgress() throws RemoteException {
    IVCSDK ivc = connected("1.0", "app");
    ivc.activate();
    idle();
    Message state = Message.obtain(null, IVCContract.MSG_STATE_CHANGED);
    state.getData().putInt(IVCContract.EXTRA_STATE, 2);
    mStandIns.requests.get(0).replyTo.send(state);
    idle();

    assertTrue(ivc.isActive());
    assertFalse(ivc.isRequestActive());
  }

  @Test
  public void deactivateAndAbortRequestAbortsAndStopsForDeactivation() {
    IVCSDK ivc = connected("1.0", "app");
    ivc.activate();
    idle();
    mHeard.clear();
    ivc.deactivateAndAbortRequest();
    idle();

    assertEquals(List.of("onAborted[]", "onStoppedListening[3]"), mHeard);
    assertFalse(ivc.isRequestActive());
  }

  private boolean partialResponsesReach(String clientName, String clientSDKVersion) {
    mHeard.clear();
    IVCSDK ivc = connected(clientSDKVersion, clientName);
    ivc.activate();
    idle();
    mStandIns.ivc.speak("hello");
    idle();
    ivc.shutdown();
    return mHeard.contains("onPartialResponse[{\"text\":\"hello\"}]");
  }

  @Test
  public void partialResponsesFollowTheClientAndItsVersion() {
    assertTrue(partialResponsesReach("other-client", "1.0"));
    assertFalse(partialResponsesReach("wit-unity", "43.9.0"));
    assertTrue(partialResponsesReach("wit-unity", "44.0.0"));
    assertFalse(partialResponsesReach("wit-unity", "44"));
    assertFalse(partialResponsesReach("wit-unity", "v44.0"));
  }

  @Test
  public void failedBindReachesOnServiceNotAvailable() {
    shadowOf(mActivity.getApplication())
        .declareActionUnbindable("com.lorletix.assistant.ENTRY_SERVICE");
    connected("1.0", "app");

    assertEquals(List.of("onServiceNotAvailable[ServiceBindFailed, Could not bind to service.]"),
        mHeard);
  }
}
