// Compile-time copy of the three calls the app makes on the framework's hidden ITelephony (AOSP signatures).
// android-all's copy no longer has them; at run time the platform's own class is loaded first and used.
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {

    boolean endCall() throws RemoteException;

    void answerRingingCall() throws RemoteException;

    void silenceRinger() throws RemoteException;
}
