/*
 * Defines two shared IpcxFunction constants, each made from AnfeIpcxModule.INSTANCE and a fixed
 * name: one looks up a forwarded session by local session identification, the other mutes a
 * forwarded session.
 */
package de.galberex.anfe_ipcx.forwarded_session_recording;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxForwardedSessionRecordingFunctionNames {

	public static final IpcxFunction LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION_FUNCTION = IpcxFunction.newInstance(
			AnfeIpcxModule.INSTANCE,
			IpcxName.newInstance("anynodeGetForwardedSessionByLocalSessionIdentification"));
	public static final IpcxFunction MUTE_SESSION_FUNCTION = IpcxFunction
			.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeMuteForwardedSession"));

}
