package cn.fenvelia.waterwaveprogressdemo.device;

import android.hardware.Camera;

/**
 * Finds the cameras by facing and reads their largest picture size.
 */
public class CameraHelper {

    public static int findBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int findFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Pixel count of the camera's largest supported picture size, or "无" for id -1 (no such
     * camera).
     */
    public static String getPixelCountText(int cameraId) {
        if (cameraId == -1) {
            return "\u65e0";
        }
        Camera camera = Camera.open(cameraId);
        long pixels = 0;
        for (Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
            pixels = Math.max(pixels, (long) size.width * size.height);
        }
        camera.release();
        return String.valueOf(pixels);
    }

    /**
     * The first camera facing that way, or -1 when there is none.
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
