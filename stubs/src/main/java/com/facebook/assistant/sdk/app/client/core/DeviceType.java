// Stand-in for the outside voice-command SDK, which no registry serves: only what this project calls.
package com.facebook.assistant.sdk.app.client.core;

public enum DeviceType {
  OCULUS
}
