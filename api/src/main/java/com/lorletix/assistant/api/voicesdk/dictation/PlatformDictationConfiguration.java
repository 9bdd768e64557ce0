/*
 * Holds dictation options and converts them to and from a Bundle under fixed keys, so they can
 * ride inside a service message.
 */
package com.lorletix.assistant.api.voicesdk.dictation;

import android.os.Bundle;

public class PlatformDictationConfiguration {
  public boolean multiPhrase = false;
  public String scenario = "default";
  public String inputType = "text_default";

  public static final String BUNDLE_KEY_MULTIPHRASE = "multiphrase";
  public static final String BUNDLE_KEY_KEYBOARD_INPUT_TYPE = "input_type";
  public static final String BUNDLE_KEY_SCENARIO = "scenario";

  /**
   * Reads none of this object's fields and returns a new configuration. A null bundle or a missing
   * key keeps the defaults: false, "default" and "text_default".
   */
  public PlatformDictationConfiguration fromBundle(Bundle bundle) {
    PlatformDictationConfiguration config = new PlatformDictationConfiguration();
    if (bundle != null) {
      config.inputType = bundle.getString(BUNDLE_KEY_KEYBOARD_INPUT_TYPE, config.inputType);
      config.scenario = bundle.getString(BUNDLE_KEY_SCENARIO, config.scenario);
      config.multiPhrase = bundle.getBoolean(BUNDLE_KEY_MULTIPHRASE, false);
    }

    return config;
  }

  /**
   * PlatformDictationSDK nests this bundle under EXTRA_CONFIGURATION in the start-dictation
   * message.
   */
  public Bundle toBundle() {
    Bundle bundle = new Bundle();

    bundle.putString(BUNDLE_KEY_KEYBOARD_INPUT_TYPE, inputType);
    bundle.putString(BUNDLE_KEY_SCENARIO, scenario);
    bundle.putBoolean(BUNDLE_KEY_MULTIPHRASE, multiPhrase);

    return bundle;
  }
}
