// Part of the stand-ins for the assistant app's services, which these machines lack.
package com.lorletix.assistant.service.voicesdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * A bound service that takes requests by Messenger on the main looper and answers each to the
 * replyTo of a request, with that request's session.
 */
public abstract class MessengerService extends Service {
  private static final String TAG = "MessengerService";

  private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message request) {
      onRequest(request);
    }
  });

  @Override
  public IBinder onBind(Intent intent) {
    return mMessenger.getBinder();
  }

  protected abstract void onRequest(Message request);

  protected void answer(Message request, int what) {
    answer(request, what, new Bundle());
  }

  protected void answer(Message request, int what, Bundle data) {
    Message answer = Message.obtain(null, what);
    data.putString("session", request.getData().getString("session"));
    answer.setData(data);
    try {
      request.replyTo.send(answer);
    } catch (RemoteException e) {
      Log.e(TAG, "Could not answer the client.", e);
    }
  }
}
