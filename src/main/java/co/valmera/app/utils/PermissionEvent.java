package co.valmera.app.utils;

/**
 * A screen's request for permissions, kept by its kind until the user answers; the same event
 * then comes back to the screen with the answer (BaseActivity.requestPermission / postEvent).
 */
public abstract class PermissionEvent {
    private final int requestCode;
    private final String[] permissions;
    private boolean granted;

    protected PermissionEvent(int requestCode, String[] permissions) {
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    /** Camera and storage, to take or pick pictures. */
    public static class CameraStorage extends PermissionEvent {
        public CameraStorage(int requestCode, String[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** Camera and storage, to pick documents. */
    public static class DocumentStorage extends PermissionEvent {
        public DocumentStorage(int requestCode, String[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** Microphone and storage, to record a voice note. */
    public static class AudioStorage extends PermissionEvent {
        public AudioStorage(int requestCode, String[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** Any other request, answered by its code. */
    public static class Request extends PermissionEvent {
        public Request(int requestCode, String[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** Camera and storage, to pick pictures from the gallery. */
    public static class CameraPermission extends PermissionEvent {
        public CameraPermission(int requestCode, String[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** Camera and storage, to take a picture with the camera app. */
    public static class CameraIntentPermission extends PermissionEvent {
        public CameraIntentPermission(int requestCode, String[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** A request of the store web view, answered by its code. */
    public static class CustomRequest extends PermissionEvent {
        public CustomRequest(int requestCode, String[] permissions) {
            super(requestCode, permissions);
        }
    }
}
