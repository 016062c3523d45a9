/*
 * Redirects System.out and System.err into two instances of this line stream; each line handed to
 * writeLine goes to PbJnaRuntimePrint, and error lines get an "Error: " prefix.
 */
package de.galberex.pb;

import de.galberex.pb.jna.runtime.PbJnaRuntimePrint;

import java.io.PrintStream;

public final class PbConsoleOutputStream extends PbLineOutputStream {
	private static PrintStream standardOut;
	private static PrintStream standardErr;
	private static PrintStream consoleOut;
	private static PrintStream consoleErr;

	public static void _startup() {
		standardOut = System.out;
		standardErr = System.err;

		final boolean autoFlush = true;

		// With autoFlush on, the PrintStream flushes the underlying stream on each println.
		consoleOut = new PrintStream(newInstance(false), autoFlush);

		consoleErr = new PrintStream(newInstance(true), autoFlush);

		System.setOut(consoleOut);
		System.setErr(consoleErr);
	}

	public static void _shutdown() {
		// Restores the saved streams before closing the console ones, so later System.out writes
		// do not hit a closed stream; _startup must run first, since consoleOut is null until
		// then.
		System.setOut(standardOut);
		System.setErr(standardErr);

		consoleOut.close();
		consoleOut = null;

		consoleErr.close();
		consoleErr = null;
	}

	public static PbConsoleOutputStream newInstance(final boolean error) {
		return new PbConsoleOutputStream(error);
	}

	private final boolean fixError;

	private PbConsoleOutputStream(final boolean error) {
		super();

		fixError = error;
	}

	@Override
	protected void writeLine(final String line) {
		if (!fixError) {
			PbJnaRuntimePrint.print(line);
		} else {
			PbJnaRuntimePrint.print("Error: " + line);
		}
	}
}
