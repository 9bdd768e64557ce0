package com.lorletix.assistant.api.voicesdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * Connects to a named service in the Oculus Assistant.
 * Provides methods for binding and unbinding from the service, sending into
 * the service, and method for handling replies from the service.
 */
public abstract class VoiceSDKConnection implements ServiceConnection {
  static public final String PACKAGE_NAME = "com.lorletix.assistant";
  private static final String TAG = "VoiceSDKConnection";
  private Messenger mServiceMessenger = null;
  private final SafeServiceExecutor mSafeServiceExecutor = new SafeServiceExecutor();
  private final AtomicBoolean mIsConnecting = new AtomicBoolean();
  private final String mService;
  private String mSession;
  private Context mContext;
  private IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider;

  public interface ISending {
    void onSend(Bundle bundle);
  }

  /* Handles replies from the Oculus Assistant.
   *  This method should be overridden for your needs. */
  public abstract void onHandleMessage(Message message);

  /**
   * Replies are handled on the looper of the thread that constructed this object, so that thread
   * needs a Looper.
   */
  private Handler mResponseHandler =
          new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
              super.handleMessage(msg);
              onHandleMessage(msg);
            }
          };

  /**
   * Creates a connection to Oculus Assistant's designated service.
   * The service is bound on the first send or through {@code bind}.
   *
   * @param context Context of the caller.
   */
  public VoiceSDKConnection(
      Context context,
      String service,
      IVoiceSDKMetadataProvider iVoiceSDKMetadataProvider) {
    mService = service;
    mContext = context;
    // Each instance gets its own random session unless one is supplied.
    mSession = UUID.randomUUID().toString();
    mIVoiceSDKMetadataProvider = iVoiceSDKMetadataProvider;
  }

  /**
   * Creates a connection to Oculus Assistant's designated service.
   * The service is bound on the first send or through {@code bind}.
   *
   * @param context Context of the caller.
   * @param sessionID A custom sessionID.
   */
  public VoiceSDKConnection(
      Context context,
      String service,
      String sessionID,
      IVoiceSDKMetadataProvider iVoiceSDKMetadataProvider) {
    mContext = context;
    mService = service;
    mSession = sessionID;
    mIVoiceSDKMetadataProvider = iVoiceSDKMetadataProvider;
  }

  public boolean isConnectedToService() {
    return mServiceMessenger != null;
  }

  /**
   * Callback function for when the Assistant service connects.
   *
   * @param className the name of the service that connected.
   * @param service   the messenger IBinder for the service that connected.
   */
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    Log.d(TAG, "Connection to Voice SDK Platform Service established.");
    // The messenger is assigned before the executor is marked ready, so work run on readiness
    // finds a non-null mServiceMessenger.
    mServiceMessenger = new Messenger(service);
    // Cleared so that a later bind after a disconnect can start a new connection.
    mIsConnecting.set(false);
    mSafeServiceExecutor.setReady(true);
    onServiceConnected();
  }

  /**
   * Callback function for when the Assistant service disconnects.
   *
   * @param className the name of the service that disconnected.
   */
  @Override
  public final void onServiceDisconnected(ComponentName className) {
    Log.d(TAG, "Voice SDK Platform Service disconnected.");
    // Reverse of the connect order: the executor stops being ready before the messenger is nulled.
    mSafeServiceExecutor.setReady(false);
    mIsConnecting.set(false);
    mServiceMessenger = null;
    onServiceDisconnected();
  }

  protected void onServiceConnected() {}

  protected void onServiceDisconnected() {}

  /**
   * Sends a message.
   *
   * @param what ID of the message
   */
  public void send(int what) {
    send(what, null);
  }

  /**
   * Sends a message.
   *
   * @param what ID of the message
   * @param iSending callback ISending to set fields on top of what {@code send(int what)} populates
   */
  public void send(int what, @Nullable ISending iSending) {
    send(obtain(what), iSending);
  }

  /**
   * Sends a message.
   *
   * @param message the message.
   */
  public void send(Message message) {
    send(message, null);
  }

  /**
   * Sends a message.
   *
   * @param message the message.
   * @param iSending callback ISending to set fields on top of what {@code send(Message message)} populates
   */
  public void send(Message message, ISending iSending) {
    executeOrConnect(
        () -> {
          // A reply target the caller already set is kept.
          if (null == message.replyTo) {
            message.replyTo = new Messenger(mResponseHandler);
          }
          try {
            Bundle messageData = message.getData() == null ? new Bundle() : message.getData();
            // The session is written before the callback, so iSending may overwrite it; the
            // version keys come after and always win.
            messageData.putString("session", mSession);
            if (null != iSending) {
              iSending.onSend(messageData);
            }
            if (null != mIVoiceSDKMetadataProvider) {
              messageData.putString("clientSDKVersion", mIVoiceSDKMetadataProvider.getClientSDKVersion());
              messageData.putString("coreBridgeSDKVersion", mIVoiceSDKMetadataProvider.getCoreBridgeSDKVersion());
            }
            message.setData(messageData);
            mServiceMessenger.send(message);
          } catch (RemoteException e) {
            Log.e(TAG, e.getMessage(), e);
            // The message is lost, so the caller hears of it as a what=1 connection error.
            Message errorMsg = obtain(1);
            errorMsg.getData().putString("error", "RemoteException");
            errorMsg.getData().putString("errorMessage", e.getMessage());
            onHandleMessage(errorMsg);
          }
        });
  }

  /**
   * Gets the intent for the service.
   *
   * @param name the service to connect to.
   * @return an Intent for the service.
   */
  static public Intent getServiceIntent(String name) {
    Intent intent = new Intent();
    // Explicit component in the Assistant package, so only that package's named service can match.
    intent.setComponent(new ComponentName(PACKAGE_NAME, name));
    intent.setAction("com.lorletix.assistant.ENTRY_SERVICE");
    return intent;
  }

  /**
   * Runs at once when the executor is ready; otherwise starts a bind first and hands the work to
   * the executor, which onServiceConnected marks ready.
   */
  private void executeOrConnect(Runnable runnable) {
    if (mSafeServiceExecutor.isReady()) {
      runnable.run();
    } else {
      bind(mContext);
      mSafeServiceExecutor.safeExecute(runnable);
    }
  }

  /**
   * Binds an Activity or Application to the Assistant service.
   *
   * @param context Context in which you want to bind to the Assistant service.
   */
  public void bind(Context context) {
    // The latest context replaces the stored one, and unbind uses it.
    mContext = context;
    // Skips binding while a bind is pending or a connection exists, so repeated sends issue only
    // one bindService call.
    if (!mIsConnecting.get() && null == mServiceMessenger) {
      Intent serviceIntent = getServiceIntent(mService);
      serviceIntent.putExtra("session", mSession);
      boolean bindResult = mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
      if (bindResult) {
        Log.d(TAG, "Service bind succeeded.");
        mIsConnecting.set(true);
      } else {
        Log.e(TAG, "Service bind failed.");
        // A failed bind is reported as a what=2 message passed straight to onHandleMessage on the
        // calling thread, not through the response handler.
        Message errorMsg = obtain(2);
        errorMsg.getData().putString("error", "ServiceBindFailed");
        errorMsg.getData().putString("errorMessage", "Could not bind to service.");
        onHandleMessage(errorMsg);
      }
    }
  }

  /**
   * Unbinds an Activity or Application from the Assistant service. No disconnect callback follows
   * an unbind, so the connection is cleared here, and a later send binds again.
   */
  public void unbind() {
    mContext.unbindService(this);
    mSafeServiceExecutor.setReady(false);
    mIsConnecting.set(false);
    mServiceMessenger = null;
  }

  public Message obtain(int what) {
    Bundle messageData = new Bundle();
    messageData.putString("session", mSession);

    Message message = Message.obtain();
    // Every obtained message carries the session and a reply messenger to this connection's
    // handler.
    message.replyTo = new Messenger(mResponseHandler);
    message.what = what;
    message.setData(messageData);

    return message;
  }
}
