/*
 * Keeps a headless fragment in the host activity so that a PlatformDictationSDK is bound while the
 * fragment is attached and released when it detaches. createAndAttach looks up a fragment by tag,
 * and it builds and adds a new one only when none is found, storing the client SDK version in the
 * fragment's arguments. onAttach connects the service and rebuilds it from those arguments if the
 * fragment lacks one. onDetach shuts the service down and clears the field, so getService returns
 * null until the next attach.
 */
package com.lorletix.assistant.api.unity.dictation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;

@TargetApi(23)
public class UnityDictationServiceFragment extends Fragment {
    private static final String TAG = "Assistant:UDSF";
    /**
     * The default tag is fixed once when the class loads, so every two-argument createAndAttach
     * call in one process looks for the same fragment.
     */
    private static final String FRAGMENT_TAG =
            "Assistant:UDSF:" + SystemClock.elapsedRealtime();
    private static final String ARG_CLIENT_SDK_VERSION = "clientSDKVersion";

    private PlatformDictationSDK mDictationService;

    public static UnityDictationServiceFragment createAndAttach(Activity hostActivity,
                                                                String clientSDKVersion) {
        return createAndAttach(hostActivity, FRAGMENT_TAG, clientSDKVersion);
    }

    /**
     * When a fragment already exists under tag it is returned as is, and the clientSDKVersion
     * passed here is not used.
     */
    public static UnityDictationServiceFragment createAndAttach(Activity hostActivity, String tag,
                                                                String clientSDKVersion) {
        FragmentManager fm = hostActivity.getFragmentManager();
        UnityDictationServiceFragment fragment =
                (UnityDictationServiceFragment)fm.findFragmentByTag(tag);
        if (null == fragment) {
            Log.d(TAG, "Creating and adding service fragment.");
            fragment = new UnityDictationServiceFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CLIENT_SDK_VERSION, clientSDKVersion);
            fragment.setArguments(args);
            // Building the service here lets onAttach skip construction and go straight to
            // connecting.
            fragment.mDictationService =
                    new PlatformDictationSDK(hostActivity, clientSDKVersion);

            hostActivity
                    .getFragmentManager()
                    .beginTransaction()
                    .add(fragment, tag)
                    .commit();
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "Assistant Dictation Fragment is attached.");
        // A fragment that the framework re-creates with the no-arg constructor, after a
        // configuration change or a process restore, makes its service from its arguments.
        if (null == mDictationService) {
            mDictationService = new PlatformDictationSDK(context,
                    getArguments().getString(ARG_CLIENT_SDK_VERSION));
        }
        // connect runs on every attach, and onDetach unbinds again, so bind and unbind stay paired
        // per attachment.
        mDictationService.connect(context);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "Assistant Dictation Fragment is deattached.");
        if (mDictationService != null) {
            mDictationService.shutdown();
            // Clearing the field makes the next onAttach build a fresh service from the arguments
            // rather than reuse one that was shut down.
            mDictationService = null;
        }

        super.onDetach();
    }

    /**
     * Removing the fragment leads to onDetach, which shuts the service down and clears it.
     */
    public void detach() {
      getFragmentManager().beginTransaction().remove(this).commit();
    }

    public PlatformDictationSDK getService() {
        return mDictationService;
    }
}
