/*
 * Stand-in for the camera SDK's CallbackService (the SDK can't be had): the service through which
 * the SDK hands LAN search answers and camera events to the app's interfaces.
 */
package com.example.samplesep2p_appsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallbackService extends Service {

    public interface ILANSearch {
        void onLANSearch(byte[] res, int resLen);
    }

    public interface IEvent {
        void onEvent(String did, int nEvent, int nParam1);
    }

    private static volatile ILANSearch sLANSearch;
    private static volatile IEvent sEvent;

    public static void setLANSearchInterface(ILANSearch lanSearch) {
        sLANSearch = lanSearch;
    }

    public static void setEventInterface(IEvent event) {
        sEvent = event;
    }

    static void onLANSearchAnswer(byte[] answer, int length) {
        if (sLANSearch != null)
            sLANSearch.onLANSearch(answer, length);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
