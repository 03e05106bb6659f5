/*
 * Wraps a callback interface whose calls may cross processes, so that it can travel as a
 * Parcelable. writeToParcel writes only the wrapped response's binder, and CREATOR turns the
 * binder it reads back into an interface through the Stub's asInterface. The three forwarding
 * methods pass a result, an error or a cancellation on, and log and swallow a RemoteException when
 * the other side is gone.
 */
package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * Carries an IActivityResponse in an intent extra ("activityResponse") to the screen that reports to it.
 */
public class ActivityResponse implements Parcelable {

    private static final String TAG = "ActivityResponse";

    /**
     * Must be set before any forwarding or parceling; with null, those methods throw
     * NullPointerException.
     */
    private IActivityResponse response = null;

    public ActivityResponse(IActivityResponse response) {
        this.response = response;
    }

    public void onResult(Bundle value) {
        try {
            response.onResult(value);
        } catch (RemoteException e) {
            LOG.e(TAG, "on result failed(RemoteException)", e);
        }
    }

    public void onError(int error, String message) {
        try {
            response.onError(error, message);
        } catch (RemoteException e) {
            LOG.e(TAG, "[error:" + error + "] on error failed(RemoteException)", e);
        }
    }

    public void onCancel() {
        try {
            response.onCancel();
        } catch (RemoteException e) {
            LOG.e(TAG, "on cancel failed(RemoteException)", e);
        }
    }

    @Override
    public int describeContents() {
        // 0, since the parcel carries a binder but no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The receiving process gets a reference to this same remote object rather than a copy, so
        // its calls reach the original IActivityResponse.
        dest.writeStrongBinder(response.asBinder());
    }

    public static final Parcelable.Creator<ActivityResponse> CREATOR = new Parcelable.Creator<ActivityResponse>() {
        @Override
        public ActivityResponse createFromParcel(Parcel source) {
            // asInterface gives the local object when the binder lives in this process and a proxy
            // otherwise.
            return new ActivityResponse(IActivityResponse.Stub.asInterface(source.readStrongBinder()));
        }

        @Override
        public ActivityResponse[] newArray(int size) {
            return new ActivityResponse[size];
        }
    };
}
