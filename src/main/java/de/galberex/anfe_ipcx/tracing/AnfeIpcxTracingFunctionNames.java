package de.galberex.anfe_ipcx.tracing;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * Provides the {@link IpcxFunction} used for AnyNode tracing.
 * 
 */
public class AnfeIpcxTracingFunctionNames {
	
	/** Function used for downloading the traces. */
	public static final IpcxFunction DOWNLOAD_FUNCTION =
		IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetTrace"));
	
	/** Function used for getting the current options for AnyNode tracing. */
	public static final IpcxFunction GET_OPTIONS_FUNCTION =
		IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetTracingOptions"));
	
	/** Function used for setting the current options for AnyNode tracing. */
	public static final IpcxFunction SET_OPTIONS_FUNCTION =
		IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetTracingOptions"));
}
