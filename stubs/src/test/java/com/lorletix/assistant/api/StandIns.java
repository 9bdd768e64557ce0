package com.lorletix.assistant.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.service.voicesdk.dictation.PlatformDictationService;
import com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part: the Unity player's activity, and the assistant's two stand-in services bound
 * under their component names as the example binds them, behind a messenger that keeps a copy of
 * every request before handing it on.
 */
final class StandIns {
  final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  final List<Message> requests = new ArrayList<>();
  final PlatformDictationService dictation = register(PlatformDictationService.class);
  final IVCService ivc = register(IVCService.class);

  private <T extends Service> T register(Class<T> type) {
    T service = Robolectric.setupService(type);
    Messenger standIn = new Messenger(service.onBind(null));
    Messenger recording = new Messenger(new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message request) {
        requests.add(Message.obtain(request));
        try {
          standIn.send(Message.obtain(request));
        } catch (RemoteException e) {
          throw new AssertionError(e);
        }
      }
    });
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        VoiceSDKConnection.getServiceIntent(type.getName()),
        new ComponentName(VoiceSDKConnection.PACKAGE_NAME, type.getName()), recording.getBinder());
    return service;
  }

  /** A listener, as Unity builds one through a Java proxy, that notes each call with its arguments. */
  static <T> T listener(Class<T> type, List<String> calls) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
          return null;
        }));
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
