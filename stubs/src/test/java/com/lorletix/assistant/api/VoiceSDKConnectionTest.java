package com.lorletix.assistant.api;

import static com.lorletix.assistant.api.StandIns.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;
import com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VoiceSDKConnectionTest {

  @Test
  public void messagesSentBeforeConnectingAreDeliveredInOrderAfterOneBind() {
    StandIns standIns = new StandIns();
    VoiceSDKConnection connection =
        new VoiceSDKConnection(standIns.activity, IVCService.class.getName(), null) {
          @Override
          public void onHandleMessage(Message message) {}
        };
    connection.send(7);
    connection.send(8);
    connection.send(9);
    idle();

    assertEquals(List.of(7, 8, 9),
        standIns.requests.stream().map(request -> request.what).collect(Collectors.toList()));
    assertEquals(1, shadowOf(standIns.activity.getApplication()).getBoundServiceConnections().size());
  }
}
