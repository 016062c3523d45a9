/*
 * Holds the IPC function handle that pairs the module instance with the name used to query media
 * recording state.
 */
package de.galberex.anfe_ipcx.media_recording;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxMediaRecordingFunctionNames {

    public static final IpcxFunction GET_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetMediaRecordingState"));
}
