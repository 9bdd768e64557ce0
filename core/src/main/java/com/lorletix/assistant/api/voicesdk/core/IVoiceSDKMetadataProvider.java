/*
 * Implementations must return both version strings, because neither method has a default here.
 */
package com.lorletix.assistant.api.voicesdk.core;

/**
 * Supplies the versions that VoiceSDKConnection writes into every message it sends.
 */
public interface IVoiceSDKMetadataProvider {
  String getClientSDKVersion();

  String getCoreBridgeSDKVersion();
}
