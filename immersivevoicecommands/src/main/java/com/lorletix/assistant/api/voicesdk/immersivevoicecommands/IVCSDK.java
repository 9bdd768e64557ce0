package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK to access the immersive voice commands service.
 */
public class IVCSDK {
  private final static String TAG = "VoiceSDK:IVCSDK";

  private static final String SERVICE_IVC =
      "com.lorletix.assistant.service.voicesdk.immersivevoicecommands.IVCService";

  // the timeout to wait for responses from the voice service
  private static final int WAITING_TIMEOUT_MS = 8000;
  private final VoiceSDKConnection mVoiceSDKConnection;
  private Context mContext;
  private boolean mIsSupported = true;
  private String mClientSDKVersion = "";

  private IVCEventsListener mListener;
  private WitRuntimeConfiguration mConfig;
  private int mCurrentState;
  private boolean mIsMicActive;
  /**
   * Starts false, so partial responses are dropped until setRuntimeConfig has run.
   */
  private boolean shouldSendPartialResponses = false;
  /**
   * Set only after bind returns without throwing, so shutdown unbinds only a connection that was
   * actually made.
   */
  private final AtomicBoolean mIsBoundToService = new AtomicBoolean(false);

  private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider =
      new IVoiceSDKMetadataProvider() {
        @Override
        public String getCoreBridgeSDKVersion() {
          return IVCContract.IVCSDK_BRIDGE_SDK_VERSION;
        }

        @Override
        public String getClientSDKVersion() {
          return mClientSDKVersion;
        }
      };

  public IVCSDK(Context context, String clientSDKVersion) {
    mContext = context;
    mClientSDKVersion = clientSDKVersion;

    mVoiceSDKConnection = new VoiceSDKConnection(context, SERVICE_IVC, mIVoiceSDKMetadataProvider) {
      @Override
      public void onHandleMessage(Message message) {
        IVCSDK.this.onHandleMessage(message);
      }
    };
  }

  private void onHandleMessage(Message message) {
    // With no listener every message is dropped, MSG_STATE_CHANGED included, so isActive and
    // isRequestActive keep their previous value.
    if (null == mListener) {
      Log.w(TAG, "No listener added to receive responses from system service.");
      return;
    }
    String error, errorMessage, json, text;
    int stopReason;
    float level;
    switch (message.what) {
      // Codes 1 and 2 come from the connection itself, not the platform, and sit below the
      // contract's 1001-and-up range. The platform's own errors are read as code 1's.
      case 1: // error reported by the service connection
      case IVCContract.MSG_ERROR:
        error = message.getData().getString("error", "");
        errorMessage = message.getData().getString(
            IVCContract.EXTRA_ERROR_MESSAGE, "");
        json = message.getData().getString(
            IVCContract.EXTRA_JSON, "");
        mListener.onError(error, errorMessage, json);
        Log.e(TAG, "Platform returned an error: " + error + " - "
                + errorMessage + "\n" + json);
        break;
      case 2: // access to the service was denied
        error = message.getData().getString("error",
            "ServiceAccessDenied");
        errorMessage = message.getData().getString(IVCContract.EXTRA_ERROR_MESSAGE,
            "Unknown Reason");
        mListener.onServiceNotAvailable(error, errorMessage);
        break;
      case IVCContract.MSG_ABORTED:
        mListener.onAborted();
        break;
      case IVCContract.MSG_RESPONSE_PARTIAL:
        if (!shouldSendPartialResponses) {
          break;
        }
        json = message.getData().getString(
            IVCContract.EXTRA_JSON, "{}");
        mListener.onPartialResponse(json);
        break;
      case IVCContract.MSG_RESPONSE_FINAL:
        json = message.getData().getString(
            IVCContract.EXTRA_JSON, "{}");
        mListener.onResponse(json);
        break;
      case IVCContract.MSG_REQUEST_COMPLETED:
        mListener.onRequestCompleted();
        break;
      case IVCContract.MSG_MIC_LEVEL_CHANGED:
        // A missing level reads as 0.0f, the Bundle default for floats.
        level = message.getData().getFloat(IVCContract.EXTRA_MIC_LEVEL);
        mListener.onMicLevelChanged(level);
        break;
      case IVCContract.MSG_REQUEST_CREATED:
        mListener.onRequestCreated();
        break;
      case IVCContract.MSG_START_LISTENING:
        onStartListening();
        break;
      case IVCContract.MSG_STOPPED_LISTENING:
        stopReason = message.getData().getInt(IVCContract.EXTRA_STOP_REASON,
            IVCContract.STOP_REASON_NO_REASON_PROVIDED);
        mIsMicActive = false;
        mListener.onStoppedListening(stopReason);
        break;
      case IVCContract.MSG_MIC_DATA_SENT:
        mListener.onMicDataSent();
        break;
      case IVCContract.MSG_MIN_WAKE_THRESHOLD_HIT:
        mListener.onMinimumWakeThresholdHit();
        break;
      case IVCContract.MSG_PARTIAL_TRANSCRIPTION:
        text = message.getData().getString(IVCContract.EXTRA_TEXT, "");
        mListener.onPartialTranscription(text);
        break;
      case IVCContract.MSG_FULL_TRANSCRIPTION:
        text = message.getData().getString(IVCContract.EXTRA_TEXT, "");
        mListener.onFullTranscription(text);
        break;
      case IVCContract.MSG_STATE_CHANGED:
        // A missing state reads as 0, which isActive treats as inactive.
        mCurrentState = message.getData().getInt(IVCContract.EXTRA_STATE,
            IVCContract.STOP_REASON_NO_REASON_PROVIDED);
        break;
    }
  }

  private void onStartListening() {
    mIsMicActive = true;
    mListener.onStartListening();
  }

  public boolean connect() {
    // Returns true once bind has been attempted, even if it threw SecurityException and was
    // caught. Check isSupported for the outcome.
    if (null != mContext) {
      connect(mContext);
      return true;
    }
    return false;
  }

  public void connect(Context context) {
    try {
      mVoiceSDKConnection.bind(context);
      mIsBoundToService.set(true);
    } catch (SecurityException e) {
      // Stays false for the life of this object, since nothing sets it back. The listener hears
      // about the failure only if it was set before connecting.
      mIsSupported = false;
      if (null != mListener) {
        mListener.onServiceNotAvailable("SecurityException",
            e.getMessage());
      }
    }
  }

  /**
   * Closes the connection to the service if it is bound.
   */
  public void shutdown() {
    // Repeated calls are harmless because the flag is cleared after the first unbind.
    if (mIsBoundToService.get()) {
      mVoiceSDKConnection.unbind();
      mIsBoundToService.set(false);
    }
  }

  /**
   * Sets the SDK event listener. The {@link IVCEventsListener#onServiceNotAvailable} is not
   * guaranteed to be called if the listener is not set.
   *
   * @param listener the event listener to be called.
   */
  public void setListener(IVCEventsListener listener) {
    mListener = listener;
  }

  /**
   * Checks if IVC is active.
   *
   * @return whether wit is active.
   */
  public boolean isActive() {
    // The state is 0 until the first MSG_STATE_CHANGED arrives, so this and isRequestActive both
    // start out false.
    return mCurrentState > 0;
  }

  public boolean isRequestActive() {
    return mCurrentState >= 3;
  }

  public boolean isMicActive() {
    return mIsMicActive;
  }

  public boolean isSupported() {
    return mIsSupported;
  }

  /**
   * Set the runtime configuration for this session. It must be set before
   * calling {@link #activate()} (or {@link #activate(String)}).
   *
   * @param config the runtime configuration data
   */
  public void setRuntimeConfig(WitRuntimeConfiguration config) {
    Log.d(TAG, "Runtime configuration has been set.");
    mConfig = config;

    //wit-unity clients get partial responses only from major SDK version 44 on, all other clients always get them.
    if (mConfig.clientName.equals("wit-unity")) {
      try {
        final String majorSDKVersion =
            mClientSDKVersion.substring(0, mClientSDKVersion.indexOf('.'));
        shouldSendPartialResponses = (Integer.parseInt(majorSDKVersion) >= 44);
      } catch (IndexOutOfBoundsException e) {
        //The client wit unity version doesn't match expectation, the current setting is kept.
        Log.w(TAG, "Invalid clientSDKVersion format.", e);
      } catch (NumberFormatException nfe) {
        // same as the above catch clause
        Log.w(TAG, "Invalid clientSDKVersion format.", nfe);
      }
    } else {
      shouldSendPartialResponses = true;
    }
  }

  private void send(int messageType) {
    send(messageType, null);
  }

  private void send(int messageType,
                    VoiceSDKConnection.ISending dataAssigner) {
    mVoiceSDKConnection.send(messageType, data -> {
      // Every outgoing message carries the config bundle, so setRuntimeConfig must run before any
      // activate or deactivate call. The caller's extras are added afterwards under their own
      // keys.
      data.putBundle(IVCContract.EXTRA_CONFIG, mConfig.toBundle());
      if (null != dataAssigner) {
        dataAssigner.onSend(data);
      }
    });
  }

  /**
   * Activates the IVC service with default options, as set in #{@link #setRuntimeConfig}.
   */
  public void activate() {
    send(IVCContract.MSG_ACTIVATE);
  }

  /**
   * Activates the IVCService with specific options, as set in #{@link #setRuntimeConfig}.
   */
  public void activate(String options) {
    send(IVCContract.MSG_ACTIVATE,
        data -> data.putString(IVCContract.EXTRA_OPTIONS, options));
  }

  /**
   * Activates the IVC service immediately as set in #{@link #setRuntimeConfig}.
   */
  public void activateImmediately() {
    send(IVCContract.MSG_ACTIVATE,
        data -> data.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true));
  }

  /**
   * Activates the IVCService immediately as set in #{@link #setRuntimeConfig}.
   */
  public void activateImmediately(String options) {
    send(IVCContract.MSG_ACTIVATE, data -> {
      data.putString(IVCContract.EXTRA_OPTIONS, options);
      data.putBoolean(IVCContract.EXTRA_IMMEDIATELY, true);
    });
  }

  /**
   * Send a text query for processing by the wit.ai service.
   * Bypasses microphone activation.
   *
   * @param text    String representing the user query
   * @param options String representing the dynamic entities and contexts to send.
   */
  public void activate(String text, String options) {
    // Sends MSG_SEND_MESSAGE, not MSG_ACTIVATE, so this overload differs from activate(String) in
    // kind, not just in arguments.
    send(IVCContract.MSG_SEND_MESSAGE, data -> {
      data.putString(IVCContract.EXTRA_TEXT, text);
      data.putString(IVCContract.EXTRA_OPTIONS, options);
    });
  }

  /**
   * Deactivates the IVC service.
   */
  public void deactivate() {
    send(IVCContract.MSG_DEACTIVATE);
  }

  /**
   * Stop any active Wit sessions immediately. This can be used when a sessions times out and any
   * request in progress should be ignored.
   */
  public void deactivateAndAbortRequest() {
    // Same code as deactivate. Only the EXTRA_ABORT flag distinguishes the two on the receiving
    // side.
    send(IVCContract.MSG_DEACTIVATE, data -> data.putBoolean(IVCContract.EXTRA_ABORT, true));
  }
}
