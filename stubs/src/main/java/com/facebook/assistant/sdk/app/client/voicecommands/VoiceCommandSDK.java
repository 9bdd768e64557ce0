// Stand-in for the outside voice-command SDK, which no registry serves: only what this project calls.
// It keeps the activation and logs it; it recognises nothing.
package com.facebook.assistant.sdk.app.client.voicecommands;

import android.content.Context;
import android.util.Log;

import com.facebook.assistant.sdk.app.client.core.DeviceType;

public class VoiceCommandSDK {
  private static final String TAG = "VoiceCommandSDK";

  private String mAppId;
  private boolean mInDevelopment;
  private DeviceType mDeviceType;

  public VoiceCommandSDK(Context context) {}

  public VoiceCommandSDK() {}

  public void activate(String appId, boolean inDevelopment, DeviceType deviceType) {
    mAppId = appId;
    mInDevelopment = inDevelopment;
    mDeviceType = deviceType;
    Log.i(TAG, "Activated app " + mAppId + ", in development: " + mInDevelopment
        + ", device: " + mDeviceType);
  }

  public void shutdown() {
    Log.i(TAG, "Shut down app " + mAppId);
    mAppId = null;
    mDeviceType = null;
  }
}
