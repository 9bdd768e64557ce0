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

  private final StandIns mStandIns = new StandIns();
  private final VoiceSDKConnection mConnection =
      new VoiceSDKConnection(mStandIns.activity, IVCService.class.getName(), null) {
        @Override
        public void onHandleMessage(Message message) {}
      };

  private List<Integer> sent() {
    return mStandIns.requests.stream().map(request -> request.what).collect(Collectors.toList());
  }

  private int boundConnections() {
    return shadowOf(mStandIns.activity.getApplication()).getBoundServiceConnections().size();
  }

  @Test
  public void messagesSentBeforeConnectingAreDeliveredInOrderAfterOneBind() {
    mConnection.send(7);
    mConnection.send(8);
    mConnection.send(9);
    idle();

    assertEquals(List.of(7, 8, 9), sent());
    assertEquals(1, boundConnections());
  }

  @Test
  public void aSendAfterUnbindBindsAgain() {
    mConnection.send(7);
    idle();
    mConnection.unbind();
    mConnection.send(8);
    idle();

    assertEquals(List.of(7, 8), sent());
    assertEquals(1, boundConnections());
  }
}
