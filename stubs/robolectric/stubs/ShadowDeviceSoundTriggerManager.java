/*
 * Stand-in for the device's sound trigger (the system sound trigger service and its HAL behind
 * SoundTriggerManager). Robolectric has none, so getSystemService(SOUND_TRIGGER_SERVICE) throws
 * NullPointerException; here the manager gets a session that keeps the models and the running
 * recognitions, and detect() lets a run deliver a detection through the framework's own
 * SoundTriggerDetector to its Callback.onDetected.
 */
package stubs;

import android.content.Context;
import android.hardware.soundtrigger.IRecognitionStatusCallback;
import android.hardware.soundtrigger.SoundTrigger;
import android.media.AudioFormat;
import android.media.soundtrigger.SoundTriggerManager;
import android.os.Binder;
import android.os.ParcelUuid;
import android.os.RemoteException;

import com.android.internal.app.ISoundTriggerService;
import com.android.internal.app.ISoundTriggerSession;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = SoundTriggerManager.class, isInAndroidSdk = false)
public class ShadowDeviceSoundTriggerManager {
    private static final Map<UUID, SoundTrigger.GenericSoundModel> sModels = new HashMap<>();
    private static final Map<UUID, IRecognitionStatusCallback> sRecognitions = new LinkedHashMap<>();

    @RealObject private SoundTriggerManager realManager;

    @Implementation
    protected void __constructor__(Context context, ISoundTriggerService service) {
        ReflectionHelpers.setField(realManager, "mContext", context);
        ReflectionHelpers.setField(realManager, "mReceiverInstanceMap", new HashMap<>());
        ReflectionHelpers.setField(realManager, "mSoundTriggerSession", Proxy.newProxyInstance(
                ISoundTriggerSession.class.getClassLoader(), new Class<?>[] {ISoundTriggerSession.class},
                (proxy, method, args) -> session(method.getName(), args, method.getReturnType())));
    }

    private static synchronized Object session(String name, Object[] args, Class<?> type) {
        switch (name) {
            case "updateSoundModel":
                SoundTrigger.GenericSoundModel model = (SoundTrigger.GenericSoundModel) args[0];
                sModels.put(model.getUuid(), model);
                return null;
            case "getSoundModel":
                return sModels.get(((ParcelUuid) args[0]).getUuid());
            case "deleteSoundModel":
                sModels.remove(((ParcelUuid) args[0]).getUuid());
                sRecognitions.remove(((ParcelUuid) args[0]).getUuid());
                return null;
            case "startRecognition":
                sRecognitions.put(((SoundTrigger.GenericSoundModel) args[0]).getUuid(),
                        (IRecognitionStatusCallback) args[1]);
                return SoundTrigger.STATUS_OK;
            case "stopRecognition":
                sRecognitions.remove(((ParcelUuid) args[0]).getUuid());
                return SoundTrigger.STATUS_OK;
            default:
                return type == int.class ? SoundTrigger.STATUS_OK : type == boolean.class ? false : null;
        }
    }

    /**
     * Delivers one detection to every running recognition, which then stops until started again,
     * as on the device. Returns how many recognitions it reached.
     */
    public static int detect() throws RemoteException {
        List<IRecognitionStatusCallback> callbacks;
        synchronized (ShadowDeviceSoundTriggerManager.class) {
            callbacks = new ArrayList<>(sRecognitions.values());
            sRecognitions.clear();
        }
        for (IRecognitionStatusCallback callback : callbacks) {
            callback.onGenericSoundTriggerDetected(new SoundTrigger.GenericRecognitionEvent(
                    SoundTrigger.RECOGNITION_STATUS_SUCCESS, 1, false, 0, 0, 0, false,
                    new AudioFormat.Builder().build(), new byte[0], System.currentTimeMillis(), new Binder()));
        }
        return callbacks.size();
    }

    /** DeviceApplication calls this at each app start. */
    public static synchronized void reset() {
        sModels.clear();
        sRecognitions.clear();
    }
}
