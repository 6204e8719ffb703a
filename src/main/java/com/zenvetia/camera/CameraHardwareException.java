package com.zenvetia.camera;

/**
 * The camera device could not be opened, e.g. because another application holds it.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable t) {
        super(t);
    }
}
