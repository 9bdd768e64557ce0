/*
 * Public option fields, copied into a Bundle under the public key constants.
 */
package com.lorletix.assistant.api.voicesdk.immersivevoicecommands;

import android.os.Bundle;

/**
 * Runtime options that are sent to the service as a nested Bundle with every message.
 */
public class WitRuntimeConfiguration {
  public String clientName = "";

  public static final String BUNDLE_KEY_CLIENT_NAME = "clientName";

  /**
   * Each call builds a new Bundle from the fields' current values.
   */
  public Bundle toBundle() {
    Bundle bundle = new Bundle();

    bundle.putString(BUNDLE_KEY_CLIENT_NAME, clientName);

    return bundle;
  }
}
