/*
 * Defines the IpcxFunction for getting message history, built from the module singleton and a
 * fixed function name.
 */
package de.galberex.anfe_ipcx.message_history;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxMessageHistoryFunctionNames {
	
	//
	
	public final static IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance( //
		AnfeIpcxModule.INSTANCE, //
		IpcxName.newInstance( "anynodeGetMessageHistory" ) );
	}
