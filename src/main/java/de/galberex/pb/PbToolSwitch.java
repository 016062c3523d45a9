/*
 * Dispatches a command line to named tool functions. The first argument selects a tool, and the
 * remaining arguments go to it together with the optional abort signal. Lookup tries the exact
 * name first and then falls back to prefix matching. Names are kept in a TreeMap, so the lists
 * shown in error messages are sorted.
 */
package de.galberex.pb;

import java.util.Map;
import java.util.TreeMap;
import de.galberex.base.Signal;

public final class PbToolSwitch {
	
	public static PbToolSwitch newInstance() {
		return new PbToolSwitch();
	}
	
	private final TreeMap<String,ToolFunction> tools;
	
	private PbToolSwitch() {
		tools = new TreeMap<String,ToolFunction>();
	}
	
	public boolean contains(final String tool) {
		PbArguments.checkNotNull(tool, "tool");
		return this.tools.containsKey(tool);
	}
	
	public void putTool(final String tool, final ToolFunction toolFunction) {
		PbArguments.checkNotNull(tool, "tool");
		PbArguments.checkNotNull(toolFunction, "toolFunction");
		this.tools.put(tool, toolFunction);
	}
	
	public void removeTool(final String tool) {
		PbArguments.checkNotNull(tool, "tool");
		this.tools.remove(tool);
	}
	
	public void runTool(final PbStringList argv, final PbOptional<Signal> abortSignal) throws PbException {
		PbArguments.checkNotNull(argv, "argv");
		
		// With nothing to select a tool by, the error lists every registered name.
		if (argv.isEmpty()) {
			throw PbException.newInstance(
					PbStrings.format("Missing argument. Tools available: %s", this.tools.keySet()));
		}
		
		final String toolToCall = argv.get(0);
		
		// exact match?
		ToolFunction toolFunction = this.tools.get(toolToCall);
		boolean ambiguous;
		if (toolFunction != null) {
			ambiguous = false;
		}
		else {
			// optimal partial match?
			int matchLength = -1;
			
			ambiguous = false;
			// matchLength is always set to the typed name's length. So the first tool whose name
			// starts with it is kept, and any second such tool clears the choice and marks it
			// ambiguous. Example: with tools build and bundle, bu is ambiguous, bui selects build,
			// and x matches nothing and gives the invalid-argument error.
			for (Map.Entry<String,ToolFunction> entry : this.tools.entrySet()) {
				final String toolName = entry.getKey();
				if (toolName.startsWith(toolToCall)) {
					if (toolToCall.length() > matchLength) {
						toolFunction = entry.getValue();
						matchLength = toolToCall.length();
						ambiguous = false;
					}
					else if (toolToCall.length() == matchLength) {
						toolFunction = null;
						ambiguous = true;
					}
				}
			}
		}
		
		if (toolFunction == null) {
			if (ambiguous) {
				throw PbException.newInstance(
						PbStrings.format("Ambiguous. Tool name: %s, Tools available: %s", toolToCall, this.tools.keySet()));
			}
			else {
				throw PbException.newInstance(
						PbStrings.format("Invalid argument. Tool name: %s, Tools available: %s", toolToCall, this.tools.keySet()));
			}
		}
		
		final PbStringList.Builder newArgv = argv.newBuilder();
		// Removing the selecting name means the tool receives only its own arguments.
		PbAsserts.assertFalse(newArgv.isEmpty(), "newArgv.isEmpty()");
		newArgv.remove(0);
		toolFunction.run(newArgv.build(), abortSignal);
	}
	
	public static interface ToolFunction {
		public void run(final PbStringList argv, final PbOptional<Signal> abortSignal) throws PbException;
	}
	
}
