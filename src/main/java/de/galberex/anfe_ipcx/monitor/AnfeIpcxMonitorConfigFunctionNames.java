/*
 * Defines IpcxFunction constants for getting and setting the call history and SIP flow
 * configuration in AnfeIpcxModule, each followed by its own PbIntUnsigned version constant,
 * currently 0.
 */
package de.galberex.anfe_ipcx.monitor;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.pb.PbIntUnsigned;

/**
 * Constants collection for monitor config.
 */
public final class AnfeIpcxMonitorConfigFunctionNames {

	/**
	 * Monitor call history config
	 */
	public static final IpcxFunction GET_CALL_HISTORY_CONFIG =
			IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, "monitorGetCallHistoryConfig");
	public static final PbIntUnsigned GET_CALL_HISTORY_CONFIG_MAX_VERSION = PbIntUnsigned.valueOf(0);
	public static final IpcxFunction SET_CALL_HISTORY_CONFIG =
			IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, "monitorSetCallHistoryConfig");
	public static final PbIntUnsigned SET_CALL_HISTORY_CONFIG_MAX_VERSION = PbIntUnsigned.valueOf(0);

	/**
	 * Monitor sip flow config
	 */
	public static final IpcxFunction GET_SIP_FLOW_CONFIG =
			IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, "monitorGetSipFlowConfig");
	/**
	 * The SIP flow functions follow the call history pattern: a name string bound to
	 * AnfeIpcxModule.INSTANCE plus a version of 0.
	 */
	public static final PbIntUnsigned GET_SIP_FLOW_CONFIG_MAX_VERSION = PbIntUnsigned.valueOf(0);
	public static final IpcxFunction SET_SIP_FLOW_CONFIG =
			IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, "monitorSetSipFlowConfig");
	public static final PbIntUnsigned SET_SIP_FLOW_CONFIG_MAX_VERSION = PbIntUnsigned.valueOf(0);

	/**
	 * The private constructor makes the class a holder of static constants only, since no instance
	 * can be created from outside.
	 */
	private AnfeIpcxMonitorConfigFunctionNames() {

	}
}// AnfeIpcxMonitorConfigFunctionNames class
