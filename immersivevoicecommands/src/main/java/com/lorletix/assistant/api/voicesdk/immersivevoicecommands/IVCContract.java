package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

/**
 * Constants for the platform IVC service integration with the SDK
 */
public class IVCContract {
  // messages received from the platform
  public static final int MSG_ERROR = 1005;
  /**
   * Platform codes run from 1005 to 1018. They must stay unique and must not overlap the client
   * codes 1001 to 1003, because IVCSDK dispatches on the code alone.
   */
  public static final int MSG_ABORTED = 1006;
  public static final int MSG_RESPONSE_PARTIAL = 1007;
  public static final int MSG_RESPONSE_FINAL = 1008;
  public static final int MSG_REQUEST_COMPLETED = 1009;
  public static final int MSG_MIC_LEVEL_CHANGED = 1010;
  public static final int MSG_REQUEST_CREATED = 1011;
  public static final int MSG_START_LISTENING = 1012;
  public static final int MSG_STOPPED_LISTENING = 1013; // also listens to extra "stopReason"
  public static final int MSG_MIC_DATA_SENT = 1014;
  public static final int MSG_MIN_WAKE_THRESHOLD_HIT = 1015;
  public static final int MSG_PARTIAL_TRANSCRIPTION = 1016; // also listens to extra "text"
  public static final int MSG_FULL_TRANSCRIPTION = 1017; // also listens to extra "text"
  public static final int MSG_STATE_CHANGED = 1018; // also listens to extra "state"

  // messages recieved from the client
  public static final int MSG_ACTIVATE = 1001; // optional for extra "immediately"
  public static final int MSG_DEACTIVATE = 1002; // optional for extra "abort"
  public static final int MSG_SEND_MESSAGE = 1003;
  // optional to attach:
  // - extra "options" with options json
  // - extra "config", containing WitRuntimeConfiguration fields

  // functions received from the platform
  public static final String EXTRA_MIC_LEVEL =
      "level"; // Float extra for MSG_MIC_LEVEL_CHANGED messages
  public static final String EXTRA_STOP_REASON = "stopReason"; // for MSG_STOPPED_LISTENING
  /**
   * Sent as an int under EXTRA_STOP_REASON. A message without that extra reads as 0, the no-reason
   * value.
   */
  public static final int STOP_REASON_NO_REASON_PROVIDED = 0;
  public static final int STOP_REASON_INACTIVITY = 1;
  public static final int STOP_REASON_TIMEOUT = 2;
  public static final int STOP_REASON_DEACTIVATION = 3;
  public static final String EXTRA_STATE = "state"; // for MSG_STATE_CHANGED

  // extras to send (to the platform) and/or listen (to the platform)
  public static final String EXTRA_JSON = "json";
  /**
   * Each key is a Bundle extra name, so it must match on both sides of the connection. Renaming
   * one silently drops that value, and the receiver falls back to its default.
   */
  public static final String EXTRA_ERROR_CODE = "errorCode";
  public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
  public static final String EXTRA_TEXT = "text";
  public static final String EXTRA_OPTIONS = "options";
  public static final String EXTRA_ABORT = "abort";
  public static final String EXTRA_IMMEDIATELY = "immediately";
  public static final String EXTRA_CONFIG = "config";

  // IVC platform SDK bridge's SDK version
  public static final String IVCSDK_BRIDGE_SDK_VERSION = "platformVoiceCommands_v0.0.1";
}
