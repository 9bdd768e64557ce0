/*
 * Ties a PlatformDictationSDK's lifetime to a view-less fragment on an activity. createAndAttach
 * reuses the fragment under a tag or adds one, onAttach builds the service, and onDetach shuts it
 * down and clears it, so getService is null outside that window.
 */
package com.lorletix.assistant.api.unity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.lorletix.assistant.api.voicesdk.dictation.PlatformDictationSDK;

public class UnityDictationServiceFragment extends Fragment {
    private static final String TAG = "Assistant:UDSF";

    /**
     * Set once at class load, so this default tag stays the same for the whole process and
     * repeated calls find the same fragment.
     */
    private static final String FRAGMENT_TAG =
            "AssistantManagerFragment-" + SystemClock.elapsedRealtime();

    private PlatformDictationSDK mDictationService;

    public static UnityDictationServiceFragment createAndAttach(Activity activity) {
        return createAndAttach(activity, FRAGMENT_TAG);
    }

    public static UnityDictationServiceFragment createAndAttach(Activity activity, String tag) {
        FragmentManager fm = activity.getFragmentManager();
        UnityDictationServiceFragment fragment =
                (UnityDictationServiceFragment) fm.findFragmentByTag(tag);

        if (null == fragment) {
            fragment = new UnityDictationServiceFragment();
            Log.d(TAG, "Creating and adding fragment.");
            // commit is asynchronous, so the returned fragment may not be attached yet and
            // getService can still return null.
            activity.getFragmentManager().beginTransaction().add(fragment, tag).commit();
        }

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "Assistant Dictation Fragment is attached.");
        mDictationService = new PlatformDictationSDK(getContext(), "");
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "Assistant Dictation Fragment is deattached.");
        // Shut down before the field is cleared, since nothing else holds the service.
        mDictationService.shutdown();
        mDictationService = null;
        super.onDetach();
    }

    public void detach() {
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Deprecated
    public PlatformDictationSDK getService() {
        return mDictationService;
    }
}
