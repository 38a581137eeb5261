package com.cyranor.device;

import android.opengl.GLES30;

/** Whether this device can run the heavier special effects (needs OpenGL ES 3.0 shaders). */
public class DeviceCapability {
    private static final DeviceCapability INSTANCE = new DeviceCapability();

    public static DeviceCapability getInstance() {
        return INSTANCE;
    }

    /** Asked from the GL thread: true when the current context reports OpenGL ES 3 or later. */
    public boolean isSupported() {
        String version = GLES30.glGetString(GLES30.GL_VERSION);
        return version != null && version.startsWith("OpenGL ES 3");
    }
}
