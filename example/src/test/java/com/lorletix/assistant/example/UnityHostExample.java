/*
 * Drives the API end to end inside Robolectric. It first registers the two services as bind
 * targets, then runs dictation through the new and the legacy fragment, app voice commands and
 * immersive voice commands, printing every listener callback to standard output. Each step that
 * sends or binds is followed by idle(), because the bind callbacks and the services' Messenger
 * handler run only when the main looper is drained.
 */
package com.lorletix.assistant.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.lorletix.assistant.api.unity.UnityDictationListener;
import com.lorletix.assistant.api.unity.UnityDictationListenerBinding;
import com.lorletix.assistant.api.unity.voicecommand.UnityVoiceCommandListener;
import com.lorletix.assistant.api.unity.voicecommand.UnityVoiceCommandListenerBinding;
import com.lorletix.assistant.api.unity.voicecommand.UnityVoiceCommandServiceFragment;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationConfiguration;
import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCEventsListener;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.IVCSDK;
import com.lorletix.assistant.api.voicesdk.immersivevoicecommands.WitRuntimeConfiguration;
import com.lorletix.assistant.service.voicesdk.dictation.PlatformDictationService;
import com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The start. It plays the host's part, which Unity and the Android system play on a headset, with
 * the assistant's services stood in by stubs/, and prints every callback a Unity listener hears.
 * Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  /**
   * Sent as the client SDK version. Once the client name "wit-unity" is set below, this version
   * decides whether IVC partial responses are delivered, as IVCSDKTest checks.
   */
  private static final String CLIENT_SDK_VERSION = "44.0.1";

  private Activity mActivity;
  private PlatformDictationService mDictationService;
  private IVCService mIVCService;

  @Test
  public void run() {
    // The Android system's part: the Unity player's activity and the assistant app's services.
    mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    // These are registered first so that the binds made below reach these instances, whose speak()
    // methods the later steps call directly.
    mDictationService = register(PlatformDictationService.class);
    mIVCService = register(IVCService.class);

    System.out.println("== 1. Dictation through unity.dictation.UnityDictationServiceFragment");
    com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment dictation =
        com.lorletix.assistant.api.unity.dictation.UnityDictationServiceFragment.createAndAttach(
            mActivity, CLIENT_SDK_VERSION);
    // Runs the bind callbacks queued on the main looper before getService() is used.
    idle();
    dictate(dictation.getService());
    // Draining after detach lets the unbind finish before the legacy fragment binds the same
    // service.
    dictation.detach();
    idle();

    System.out.println("== 2. Dictation through the legacy unity.UnityDictationServiceFragment");
    com.lorletix.assistant.api.unity.UnityDictationServiceFragment legacy =
        com.lorletix.assistant.api.unity.UnityDictationServiceFragment.createAndAttach(mActivity);
    idle();
    dictate(legacy.getService());
    legacy.detach();
    idle();

    System.out.println("== 3. App voice commands through UnityVoiceCommandServiceFragment");
    UnityVoiceCommandServiceFragment voiceCommands =
        UnityVoiceCommandServiceFragment.createAndAttach(mActivity, CLIENT_SDK_VERSION);
    idle();
    // The voice-command SDK here only logs the activation, and the loop below prints those log
    // lines as ShadowLog captured them.
    voiceCommands.activate("com.example.castle", true);
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VoiceCommandSDK")) {
      System.out.println("voice-command SDK: " + item.msg);
    }
    // The slot names match the bracketed words in the matched phrase passed below.
    Bundle slots = new Bundle();
    slots.putString("weapon", "sword");
    slots.putString("target", "dragon");
    // As the voice-command SDK delivers a recognised command.
    new UnityVoiceCommandListenerBinding(printing(UnityVoiceCommandListener.class, "voiceCommand"))
        .onCallback("equip", null, slots, "use the sword on the dragon", "interaction-1",
            "use the [weapon] on the [target]");
    voiceCommands.detach();
    idle();

    System.out.println("== 4. Immersive voice commands through IVCSDK");
    IVCSDK ivc = new IVCSDK(mActivity, CLIENT_SDK_VERSION);
    ivc.setListener(printing(IVCEventsListener.class, "ivc"));
    ivc.connect();
    idle();
    WitRuntimeConfiguration config = new WitRuntimeConfiguration();
    config.clientName = "wit-unity";
    ivc.setRuntimeConfig(config);
    ivc.activate();
    idle();
    // speak() does anything only while a request is open, so it comes after activate(). It streams
    // the words as partials and then closes the request.
    mIVCService.speak("open the gate");
    idle();
    // This is a text request, so the service answers with request created, a final response
    // echoing the text and options, and request completed, all without listening.
    ivc.activate("what time is it", "{\"context\":\"castle\"}");
    idle();
    // The request is already closed by speak(), yet the service still answers aborted, stopped
    // listening for deactivation, and the inactive state.
    ivc.deactivateAndAbortRequest();
    idle();
    // Nothing is idled after shutdown, so the run ends without draining any work that shutdown
    // queues.
    ivc.shutdown();
  }

  /** Starts a multi-phrase dictation, speaks twice into it, and stops it. */
  private void dictate(PlatformDictationSDK dictation) {
    dictation.setListener(
        new UnityDictationListenerBinding(printing(UnityDictationListener.class, "dictation")));
    PlatformDictationConfiguration config = new PlatformDictationConfiguration();
    // With multiPhrase set, the service keeps the interaction open after each utterance, so both
    // phrases share one interaction ID and only stopDictation() ends it.
    config.multiPhrase = true;
    dictation.startDictation(config);
    idle();
    mDictationService.speak("light the torch");
    idle();
    mDictationService.speak("open the door");
    idle();
    // Stopping makes the service answer an IDLE state, heard as onStopped. Without multiPhrase,
    // the first speak() would already have ended the interaction, and the second would only log a
    // warning.
    dictation.stopDictation();
    idle();
  }

  private static <T extends Service> T register(Class<T> type) {
    T service = Robolectric.setupService(type);
    // After this, any bindService with the intent that VoiceSDKConnection builds for this class
    // name connects to this instance's binder. onBind(null) is enough because
    // MessengerService.onBind ignores its intent.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        VoiceSDKConnection.getServiceIntent(type.getName()),
        new ComponentName(VoiceSDKConnection.PACKAGE_NAME, type.getName()), service.onBind(null));
    return service;
  }

  /** A Unity listener, as Unity builds one through a Java proxy, that prints each callback. */
  private static <T> T printing(Class<T> type, String name) {
    // Each call prints the listener name, the method name and the arguments; deepToString expands
    // arrays such as byte[], and a call with no arguments prints []. The handler returns null,
    // which suits only void callbacks, because a method with a primitive return type would make
    // the proxy throw NullPointerException.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          System.out.println(name + "." + method.getName()
              + Arrays.deepToString(args == null ? new Object[0] : args));
          return null;
        }));
  }

  private static void idle() {
    // Runs every task queued on the main looper, including tasks posted while it runs, and returns
    // once the queue is empty.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
