/*
 * Hosts a voice command SDK instance in a fragment added without a view, so the SDK is shut down
 * when the fragment detaches. createAndAttach reuses a fragment found under the tag or adds a new
 * one holding an activity-bound SDK. activate and getService act on the current instance,
 * initializeApp rebuilds one after onDetach cleared it, and detach removes the fragment.
 */
package com.lorletix.assistant.api.unity.voicecommand;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.assistant.sdk.app.client.core.DeviceType;
import com.facebook.assistant.sdk.app.client.voicecommands.VoiceCommandSDK;


@TargetApi(23)
public class UnityVoiceCommandServiceFragment extends Fragment {
    private static final String TAG = "Assistant:UVCSF";

    /**
     * Computed once at class load, so the default tag stays fixed for the process and repeated
     * default calls look up the same fragment.
     */
    private static final String FRAGMENT_TAG = TAG + ":" + SystemClock.elapsedRealtime();

    private VoiceCommandSDK mVoiceCommandService;


    public static UnityVoiceCommandServiceFragment createAndAttach(Activity activity, String clientSDKVersion) {

        return
                createAndAttach(activity, FRAGMENT_TAG, clientSDKVersion);
    }

    public static UnityVoiceCommandServiceFragment createAndAttach(
            Activity activity, String tag, String clientSDKVersion) {
        FragmentManager fm = activity.getFragmentManager();
        // A fragment found here keeps its existing SDK instance; no new one is built.
        UnityVoiceCommandServiceFragment f = (UnityVoiceCommandServiceFragment) fm.findFragmentByTag(tag);
        if (null == f) {
            f = new UnityVoiceCommandServiceFragment();
            f.mVoiceCommandService = new VoiceCommandSDK(activity);
            Log.d(TAG, "Creating and adding fragment.");
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(f, tag)
                    .commit();
        }
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "Assistant VoiceCommand Fragment is attached.");
    }

    /**
     * Uses the no-argument constructor, unlike createAndAttach; does nothing if an instance
     * already exists.
     */
    public void initializeApp() {
        if (null == mVoiceCommandService) {
            mVoiceCommandService = new VoiceCommandSDK();
        }
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "Assistant VoiceCommand Fragment is detached.");
        // Clearing the field means activate needs initializeApp or a fresh fragment before it can
        // run again.
        if (null != mVoiceCommandService) {
            mVoiceCommandService.shutdown();
            mVoiceCommandService = null;
        }
        super.onDetach();
    }


    public void detach() {
        getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }


    public VoiceCommandSDK getService() {
        return mVoiceCommandService;
    }

    public void activate(String appId, boolean inDevelopment) {
        // Requires a non-null service; the device type is always OCULUS.
        mVoiceCommandService.activate(appId, inDevelopment, DeviceType.OCULUS);
    }

}
