/*
 * Client side of the dictation service. It binds through a VoiceSDKConnection, sends register,
 * start, stop and unregister messages, and turns replies into PlatformDictationListener callbacks.
 * mIsRequestActive is set when a start goes out and is cleared by cleanup. mIsDictationActive
 * follows the LISTENING and IDLE/INACTIVE states the service reports. Incoming messages count only
 * if they carry this instance's random subscriber ID. Most event types must also carry the
 * interaction ID taken from the latest LISTENING state. A second startDictation before cleanup
 * yields a duplicate-request error.
 */
package com.lorletix.assistant.api.voicesdk.dictation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.core.IVoiceSDKMetadataProvider;
import com.lorletix.assistant.api.voicesdk.core.VoiceSDKConnection;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlatformDictationSDK {

    private static final String TAG = PlatformDictationSDK.class.getSimpleName();

    private static final String SERVICE_PLATFORM_DICTATION =
            "com.lorletix.assistant.service.voicesdk.dictation.PlatformDictationService";

    private Context mContext;
    /**
     * Each message's "session" extra must equal this value, otherwise the message is dropped.
     */
    private final String mSubscriberID;

    private final VoiceSDKConnection mServiceConnection;
    private PlatformDictationListener mListener;
    /**
     * Starts empty. Before the first LISTENING state, only events whose interaction ID is missing
     * or empty pass the checks, because a missing ID reads as "".
     */
    private String mCurrentInteractionId = "";
    /**
     * Last reported microphone level; mic events that repeat it are not forwarded.
     */
    private int mLastVolume = 0;

    /**
     * True from a successful startDictation until cleanup clears it.
     */
    private final AtomicBoolean mIsRequestActive = new AtomicBoolean(false);
    /**
     * True only between a LISTENING state and an IDLE or INACTIVE state for the same interaction.
     */
    private final AtomicBoolean mIsDictationActive = new AtomicBoolean(false);

    /**
     * Turns false when binding throws SecurityException and is never set back to true.
     */
    private boolean mIsSupported = true;
    private String mClientSDKVersion = "";
    private final IVoiceSDKMetadataProvider mIVoiceSDKMetadataProvider = new IVoiceSDKMetadataProvider() {
        @Override
        public String getClientSDKVersion() {
            return mClientSDKVersion;
        }

        @Override
        public String getCoreBridgeSDKVersion() {
            return PlatformDictationContract.DICTATION_BRIDGE_SDK_VERSION;
        }
    };

    private static Message obtainMessage(int eventType, Bundle data) {
        Message out = Message.obtain();
        out.what = eventType;
        out.setData(data);
        return out;
    }

    /**
     * getAndSet sends the unregister message at most once per request, even when a stop state, an
     * error and shutdown all call this.
     */
    private void cleanup() {
        if (mIsRequestActive.getAndSet(false)) {
            unregisterClient();
        }
    }

    private void registerClient() {
        mServiceConnection.send(obtainMessage(PlatformDictationContract.EVENT_TYPE_REGISTER_CLIENT,
                new Bundle()));
    }

    private void unregisterClient() {
        mServiceConnection.send(obtainMessage(
                PlatformDictationContract.EVENT_TYPE_UNREGISTER_CLIENT, new Bundle()));
    }

    /**
     * While a request is open, a new start is rejected with ERROR_DUPLICATE_REQUEST and an empty
     * interaction ID. Otherwise the request is marked active and register is sent before start. A
     * null configuration sends start with an empty bundle.
     */
    private void startDictationInternal(PlatformDictationConfiguration dictationConfig) {
        if (mIsRequestActive.get()) {
            if (mListener != null) {
                mListener.onError("", PlatformDictationContract.ERROR_DUPLICATE_REQUEST,
                        "A dictation session is already active");
            }
            Log.e(TAG, "A dictation session is already active");
            return;
        }
        mIsRequestActive.set(true);

        registerClient();
        Bundle bundle = new Bundle();
        if (dictationConfig != null) {
            bundle.putBundle(PlatformDictationContract.EXTRA_CONFIGURATION,
                    dictationConfig.toBundle());
        }

        mServiceConnection.send(obtainMessage(
                PlatformDictationContract.EVENT_TYPE_START_DICTATION, bundle));
    }

    @SuppressLint("BadMethodUse-java.util.UUID.randomUUID")
    public PlatformDictationSDK(Context context, String clientSDKVersion) {
        mContext = context;
        mClientSDKVersion = clientSDKVersion;
        // A new UUID on each construction, so a rebuilt service never matches messages addressed
        // to an earlier instance.
        mSubscriberID = UUID.randomUUID().toString();
        mServiceConnection =
                new VoiceSDKConnection(
                        mContext, SERVICE_PLATFORM_DICTATION, mSubscriberID, mIVoiceSDKMetadataProvider) {
                    // Routes service messages to the private handler below.
                    @Override
                    public void onHandleMessage(Message msg) {
                        PlatformDictationSDK.this.onHandleMessage(msg);
                    }
                };
    }

    /**
     * Reuses the stored context. It returns false only when none is set, and it returns true even
     * if binding threw and was handled.
     */
    public boolean connect() {
        if (null != mContext) {
            connect(mContext);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The given context replaces the stored one before binding. On SecurityException, isSupported
     * turns false and a listener set beforehand receives ERROR_SERVICE_DENIED. A listener set
     * later gets no such callback.
     */
    public void connect(Context context) {
        try {
            mContext = context;
            mServiceConnection.bind(mContext);
        } catch (SecurityException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            mIsSupported = false;
            if (mListener != null) {
                mListener.onServiceNotAvailable(
                        PlatformDictationContract.ERROR_SERVICE_DENIED,
                        "Cannot connect to the service");
            }
        }
    }

    /**
     * cleanup runs first, so any unregister message is sent before the connection is unbound.
     */
    public void shutdown() {
        cleanup();
        mServiceConnection.unbind();
    }

    public boolean isSupported() {
        return mIsSupported;
    }

    public boolean isActive() {
        return mIsDictationActive.get();
    }

    public boolean isRequestActive() {
        return mIsRequestActive.get();
    }

    public void setListener(PlatformDictationListener listener) {
        mListener = listener;
    }

    public void startDictation() {
        startDictation(null);
    }

    public void startDictation(PlatformDictationConfiguration dictationConfiguration) {
        startDictationInternal(dictationConfiguration);
    }

    /**
     * Only sends the stop request. Both flags change later, when the service reports IDLE or
     * INACTIVE, or an error, for the current interaction.
     */
    public void stopDictation() {
        if (!mIsRequestActive.get()) {
            Log.e(TAG, "No active dictation session");
            return;
        }
        mServiceConnection.send(obtainMessage(
                PlatformDictationContract.EVENT_TYPE_STOP_DICTATION, new Bundle()));
    }

    private void onHandleMessage(Message msg) {
        Log.d(TAG, "Message received of type: " + msg.what);
        Bundle bundle;
        // A message with no "session" extra gives null and is dropped with the mismatch log.
        String receivedSubscriberId = msg.getData().getString("session");
        if (receivedSubscriberId == null || !receivedSubscriberId.equals(mSubscriberID)) {
            Log.e(TAG, "Subscriber ID mismatch. Expected: " + mSubscriberID
                    + " received: " + receivedSubscriberId);
            return;
        }
        if(mListener == null) {
          Log.e(TAG, "No listener registered.");
          return;
        }

        bundle = msg.getData();
        String interactionId, error, transcriptionState;
        switch (msg.what) {
            // Unknown connection error
            case 1:
                error = bundle.getString(
                        "error", "");
                mListener.onError("", "Unknown", error);
                break;
            // Access to the service was denied
            case 2:
                error = bundle.getString(
                        "error", PlatformDictationContract.ERROR_SERVICE_DENIED);
                mListener.onError("", PlatformDictationContract.ERROR_SERVICE_DENIED, error);
                break;
            // Partial and final transcripts that carry another interaction ID are dropped without
            // a log.
            case PlatformDictationContract.EVENT_TYPE_PARTIAL_TRANSCRIPTION:
                interactionId = bundle.getString(
                        PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                if (mCurrentInteractionId.equals(interactionId)) {
                    mListener.onPartialTranscription(interactionId, bundle.getString(
                            PlatformDictationContract.EXTRA_RESPONSE, ""));
                }
                break;
            case PlatformDictationContract.EVENT_TYPE_FULL_TRANSCRIPTION:
                interactionId = bundle.getString(
                        PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                if (mCurrentInteractionId.equals(interactionId)) {
                    mListener.onFinalTranscription(interactionId, bundle.getString(
                            PlatformDictationContract.EXTRA_RESPONSE, ""));
                }
                break;
            case PlatformDictationContract.EVENT_TYPE_MIC_LEVEL_CHANGED:
                interactionId = bundle.getString(
                        PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                if (mCurrentInteractionId.equals(interactionId)) {
                    // A missing volume extra defaults to the last level and counts as no change.
                    // Example: with mLastVolume 5, levels 5, 7, 7 produce a single
                    // onMicAudioLevel(7).
                    int volume = bundle.getInt(
                            PlatformDictationContract.EXTRA_MIC_VOLUME, mLastVolume);
                    if (volume != mLastVolume) {
                        mListener.onMicAudioLevel(interactionId, volume);
                        mLastVolume = volume;
                    }
                }
                break;
            case PlatformDictationContract.EVENT_TYPE_DICTATION_STATE_CHANGED:
                interactionId = bundle.getString(
                        PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                // Upper-casing with the English locale lets "listening" match. A missing state
                // becomes "" and matches no case.
                transcriptionState = bundle.getString(
                        PlatformDictationContract.EXTRA_STATE, "").toUpperCase(
                        Locale.ENGLISH);
                Log.d(TAG,
                        "DictationStateMessage with state " + transcriptionState
                                + ", interaction id " + interactionId);
                switch (transcriptionState) {
                    // LISTENING adopts whatever interaction ID it carries, without comparing it to
                    // the old one, so later events with that ID pass the filter.
                    case "LISTENING":
                        mCurrentInteractionId = interactionId;
                        mIsDictationActive.set(true);
                        mListener.onStart(interactionId);
                        break;
                    case "INACTIVE":
                    case "IDLE":
                        // Stop states for any other interaction are ignored. For the current one,
                        // cleanup clears the request flag and unregisters the client.
                        if (mCurrentInteractionId.equals(interactionId)) {
                            mIsDictationActive.set(false);
                            mListener.onStopped(interactionId);
                            cleanup();
                        }
                        break;
                }
                break;
            case PlatformDictationContract.EVENT_TYPE_DICTATION_ERROR:
                interactionId = bundle.getString(
                        PlatformDictationContract.EXTRA_INTERACTION_ID, "");
                if (mCurrentInteractionId.equals(interactionId)) {
                    // A missing error type becomes "UNKNOWN". The error ends the request through
                    // cleanup, while mIsDictationActive keeps its value.
                    error = bundle.getString(
                            PlatformDictationContract.EXTRA_PLATFORM_ERROR_TYPE, "UNKNOWN");
                    String message = bundle.getString(
                            PlatformDictationContract.EXTRA_PLATFORM_ERROR_MESSAGE, "");

                    mListener.onError(interactionId, error, message);
                    cleanup();
                }
                break;
            // The outgoing codes, such as start, stop, register and unregister, also land here if
            // the service sends them back.
            default:
                Log.e(TAG, "Unknown msg type received: " + msg.what);
                break;
        }
    }
}
