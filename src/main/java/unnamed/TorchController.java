/*
 * Finds the first camera that reports an available flash, caches its id, and flips that camera's
 * torch mode through CameraManager. The state is kept in a local flag and changes only through
 * toggle(); it is never read back from the system.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

/**
 * The flashlight, through the torch mode of the first camera that has a flash (API 23 and up).
 * Without such a camera it stays off.
 */
public class TorchController {
    private static TorchController instance;

    private CameraManager cameraManager;
    private String cameraId;
    private boolean on;

    private TorchController(Context context) {
        // Below API 23 cameraManager stays null, so findFlashCamera returns null and toggle leaves
        // the torch off.
        if (Build.VERSION.SDK_INT >= 23) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    public static synchronized TorchController from(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an activity.
            instance = new TorchController(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isOn() {
        return on;
    }

    /**
     * Switches the torch over and returns its new state.
     */
    public boolean toggle() {
        String id = findFlashCamera();
        if (id != null) {
            try {
                cameraManager.setTorchMode(id, !on);
                // The flag flips only after setTorchMode succeeds; on an exception it keeps its
                // old value.
                on = !on;
            } catch (CameraAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return on;
    }

    private String findFlashCamera() {
        // The search runs again on each call until a flash camera is found; after that the cached
        // id is reused.
        if (cameraId == null && cameraManager != null) {
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    Boolean flash = cameraManager.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (Boolean.TRUE.equals(flash)) {
                        cameraId = id;
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return cameraId;
    }
}
