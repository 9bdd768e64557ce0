/*
 * Shared constants for the message protocol between PlatformDictationSDK and the dictation
 * service. They cover the event codes used as Message.what, the keys of Bundle extras, the bridge
 * version reported through the metadata provider, and the error type strings passed to listeners.
 */
package com.lorletix.assistant.api.voicesdk.dictation;

public class PlatformDictationContract {
    /**
     * Codes run from 3001 to 3010, with 3003 not defined. Codes 1 and 2, handled in
     * PlatformDictationSDK, fall outside this range.
     */
    public static final int EVENT_TYPE_START_DICTATION = 3001;
    public static final int EVENT_TYPE_STOP_DICTATION = 3002;
    public static final int EVENT_TYPE_PARTIAL_TRANSCRIPTION = 3004;
    public static final int EVENT_TYPE_FULL_TRANSCRIPTION = 3005;
    public static final int EVENT_TYPE_MIC_LEVEL_CHANGED = 3006;
    public static final int EVENT_TYPE_DICTATION_STATE_CHANGED = 3007;
    public static final int EVENT_TYPE_DICTATION_ERROR = 3008;
    public static final int EVENT_TYPE_REGISTER_CLIENT = 3009;
    public static final int EVENT_TYPE_UNREGISTER_CLIENT = 3010;

    public static final String EXTRA_CONFIGURATION = "configuration";
    public static final String EXTRA_STATE = "transcriptionState";
    public static final String EXTRA_RESPONSE = "transcriptionResponse";
    public static final String EXTRA_INTERACTION_ID = "interactionId";
    public static final String EXTRA_MIC_VOLUME = "micVolume";
    public static final String EXTRA_PLATFORM_ERROR_MESSAGE = "errorMessage";
    public static final String EXTRA_PLATFORM_ERROR_TYPE = "errorType";

    /**
     * PlatformDictationSDK's metadata provider returns this as the core bridge version.
     */
    public static final String DICTATION_BRIDGE_SDK_VERSION = "platformDictation_v0.0.1";

    /**
     * Error types the SDK reports itself, without an interaction ID.
     */
    public static final String ERROR_SERVICE_DENIED = "ServiceDenied";
    public static final String ERROR_DUPLICATE_REQUEST = "DuplicateRequest";
}
