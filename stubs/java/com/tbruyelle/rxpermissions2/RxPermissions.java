/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves: only
 * the members that this app calls, handing on to the platform's permission request and RxJava 2.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions; emits once the user has answered: true when all were granted. Call it
     * before the activity is started, as from onCreate.
     */
    public Observable<Boolean> request(String... permissions) {
        AsyncSubject<Boolean> result = AsyncSubject.create();
        // This always launches the request, even for granted permissions, whereas RxPermissions
        // emits those at once.
        activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
            result.onNext(!granted.containsValue(false));
            result.onComplete();
        }).launch(permissions);
        return result;
    }
}
