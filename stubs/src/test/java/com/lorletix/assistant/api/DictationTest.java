package com.lorletix.assistant.api;

import static com.lorletix.assistant.api.StandIns.idle;
import static com.lorletix.assistant.api.StandIns.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Message;
import android.os.RemoteException;

import com.lorletix.assistant.api.unity.UnityDictationListener;
import com.lorletix.assistant.api.unity.UnityDictationListenerBinding;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationConfiguration;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationContract;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictationTest {
  private final List<String> mHeard = new ArrayList<>();
  private final StandIns mStandIns = new StandIns();
  private final Activity mActivity = mStandIns.activity;

  private PlatformDictationSDK listenedTo(PlatformDictationSDK sdk) {
    sdk.setListener(new UnityDictationListenerBinding(listener(UnityDictationListener.class, mHeard)));
    return sdk;
  }

  /** The interaction ID that the last onStart carried. */
  private String interactionId() {
    String start = "";
    for (String call : mHeard) {
      if (call.startsWith("onStart[")) {
        start = call;
      }
    }
    return start.substring("onStart[".length(), start.length() - 1);
  }

  private String lastHeard() {
    return mHeard.get(mHeard.size() - 1);
  }

  private Message lastRequest() {
    return mStandIns.requests.get(mStandIns.requests.size() - 1);
  }

  @Test
  public void dictationReachesTheUnityListener() {
    com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment fragment =
        com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment.createAndAttach(
            mActivity, "1.0");
    idle();
    PlatformDictationSDK sdk = listenedTo(fragment.getService());
    sdk.startDictation();
    idle();
    // "hi" and "hello" give levels 20 and 50; "world" gives 50 again, which is not reported.
    mStandIns.dictation.speak("hi hello world");
    idle();

    String id = interactionId();
    assertEquals(List.of("onStart[" + id + "]",
        "onMicAudioLevel[" + id + ", 20]", "onPartialTranscription[" + id + ", hi]",
        "onMicAudioLevel[" + id + ", 50]", "onPartialTranscription[" + id + ", hi hello]",
        "onPartialTranscription[" + id + ", hi hello world]",
        "onFinalTranscription[" + id + ", hi hello world]", "onStopped[" + id + "]"), mHeard);
    assertFalse(sdk.isRequestActive());
  }

  @Test
  public void dictationFragmentKeepsWorkingAfterItsActivityIsRecreated() {
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment.createAndAttach(
        controller.get(), "dictation", "1.0");
    idle();
    Activity recreated = controller.recreate().get();
    com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment fragment =
        com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment.createAndAttach(
            recreated, "dictation", "2.0");
    listenedTo(fragment.getService()).startDictation();
    idle();

    assertEquals("1.0", lastRequest().getData().getString("clientSDKVersion"));
    assertTrue(mHeard.get(0).startsWith("onStart["));
  }

  @Test
  public void legacyFragmentDictatesAndLetsGoOnDetach() {
    com.lorletix.assistant.api.unity.UnityDictationServiceFragment fragment =
        com.lorletix.assistant.api.unity.UnityDictationServiceFragment.createAndAttach(mActivity);
    idle();
    listenedTo(fragment.getService()).startDictation();
    idle();
    mStandIns.dictation.speak("hello");
    idle();
    assertEquals("onFinalTranscription[" + interactionId() + ", hello]",
        mHeard.get(mHeard.size() - 2));

    fragment.detach();
    idle();
    assertNull(fragment.getService());
  }

  @Test
  public void secondStartIsRefusedAndSendsNothing() {
    PlatformDictationSDK sdk = listenedTo(new PlatformDictationSDK(mActivity, "1.0"));
    sdk.startDictation();
    idle();
    int sent = mStandIns.requests.size();
    sdk.startDictation();
    idle();

    assertEquals(sent, mStandIns.requests.size());
    assertEquals("onError[, DuplicateRequest, A dictation session is already active]",
        lastHeard());
    assertEquals(1, mHeard.stream().filter(call -> call.startsWith("onStart")).count());
  }

  @Test
  public void answersForAnotherSessionOrInteractionAreDropped() throws RemoteException {
    listenedTo(new PlatformDictationSDK(mActivity, "1.0")).startDictation();
    idle();
    String id = interactionId();
    Message start = lastRequest();
    String session = start.getData().getString("session");
    mHeard.clear();

    answerPartial(start, "another session", id);
    answerPartial(start, session, "another interaction");
    answerPartial(start, session, id);
    idle();
    assertEquals(List.of("onPartialTranscription[" + id + ", heard]"), mHeard);
  }

  private static void answerPartial(Message request, String session, String interactionId)
      throws RemoteException {
    Message answer =
        Message.obtain(null, PlatformDictationContract.EVENT_TYPE_PARTIAL_TRANSCRIPTION);
    answer.getData().putString("session", session);
    answer.getData().putString(PlatformDictationContract.EXTRA_INTERACTION_ID, interactionId);
    answer.getData().putString(PlatformDictationContract.EXTRA_RESPONSE, "heard");
    request.replyTo.send(answer);
  }

  @Test
  public void dictationErrorEndsTheRequestWhileIsActiveStays() {
    PlatformDictationSDK sdk = listenedTo(new PlatformDictationSDK(mActivity, "1.0"));
    sdk.startDictation();
    idle();
    mStandIns.dictation.speak("");
    idle();

    assertEquals("onError[" + interactionId() + ", NoSpeech, Nothing was said.]", lastHeard());
    assertFalse(sdk.isRequestActive());
    assertTrue(sdk.isActive());
  }

  @Test
  public void failedBindIsReportedAsServiceDenied() {
    shadowOf(mActivity.getApplication())
        .declareActionUnbindable("com.lorletix.assistant.ENTRY_SERVICE");
    PlatformDictationSDK sdk = listenedTo(new PlatformDictationSDK(mActivity, "1.0"));
    sdk.connect();

    assertEquals("onError[, ServiceDenied, ServiceBindFailed]", lastHeard());
    assertTrue(sdk.isSupported());
  }

  @Test
  public void securityExceptionOnBindMakesTheServiceUnsupported() {
    shadowOf(mActivity.getApplication()).setThrowInBindService(new SecurityException("refused"));
    PlatformDictationSDK sdk = listenedTo(new PlatformDictationSDK(mActivity, "1.0"));
    sdk.connect();

    // Heard through PlatformDictationListener's default onServiceNotAvailable.
    assertEquals("onError[, ServiceDenied, Cannot connect to the service]", lastHeard());
    assertFalse(sdk.isSupported());
  }

  @Test
  public void startSendsItsOptionsIntactOrNone() {
    PlatformDictationSDK sdk = listenedTo(new PlatformDictationSDK(mActivity, "1.0"));
    PlatformDictationConfiguration options = new PlatformDictationConfiguration();
    options.multiPhrase = true;
    options.scenario = "search";
    options.inputType = "email";
    sdk.startDictation(options);
    idle();
    PlatformDictationConfiguration sent = new PlatformDictationConfiguration().fromBundle(
        lastRequest().getData().getBundle(PlatformDictationContract.EXTRA_CONFIGURATION));
    assertEquals(List.of(true, "search", "email"),
        List.of(sent.multiPhrase, sent.scenario, sent.inputType));

    sdk.stopDictation();
    idle();
    sdk.startDictation();
    idle();
    assertEquals(PlatformDictationContract.EVENT_TYPE_START_DICTATION, lastRequest().what);
    assertFalse(lastRequest().getData().containsKey(PlatformDictationContract.EXTRA_CONFIGURATION));
  }

  @Test
  public void configurationFromNoBundleKeepsTheDefaults() {
    PlatformDictationConfiguration config = new PlatformDictationConfiguration().fromBundle(null);
    assertEquals(List.of(false, "default", "text_default"),
        List.of(config.multiPhrase, config.scenario, config.inputType));
  }
}
