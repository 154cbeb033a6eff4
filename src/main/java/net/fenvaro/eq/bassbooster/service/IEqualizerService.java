package net.fenvaro.eq.bassbooster.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The app's own interface to {@link EqualizerService}, written in the shape AIDL generates.
 * In-process only: there is no Parcel proxy, so {@link Stub#asInterface(IBinder)} hands back the
 * service's local object and nothing for a binder from another process.
 */
public interface IEqualizerService extends IInterface {

    boolean isEqualizerEnabled() throws RemoteException;

    void toggleEqualizer() throws RemoteException;

    void setEffectLevels(int bass, int virtualizer) throws RemoteException;

    void selectPreset(int index) throws RemoteException;

    void setBandLevel(int band, int level) throws RemoteException;

    void setBoostLevel(int boost) throws RemoteException;

    void setVolumeLevel(int percent) throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    void onThemeChanged() throws RemoteException;

    /** Local binder the service returns from onBind. */
    public static abstract class Stub extends Binder implements IEqualizerService {
        private static final String DESCRIPTOR = "net.fenvaro.eq.bassbooster.service.IEqualizerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns the local interface behind the binder; null for null or a remote binder (no proxy). */
        public static IEqualizerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEqualizerService) {
                return (IEqualizerService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
