package de.galberex.pb.jna.sys;

import de.galberex.pb.jna.PbJnaLibrary;

public final class PbJnaSys {

	/**
	 * If {@code expr} is {@code false} the program is aborted. The caller's file
	 * name and line number are passed to the native abort.
	 */
	public static void assertExpr(boolean expr, String exprStr) {
		// The stack trace is taken from an error built here, so index 0 is this method and index 1
		// is the caller whose position gets reported.
		if (!expr) {
			AssertionError assertionError = new AssertionError();
			StackTraceElement[] stackTrace = assertionError.getStackTrace();
			String file = null;
			long line = -1L;
			// Some runtimes omit frames; then the file stays null and the line -1.
			if (stackTrace.length > 1) {
				file = stackTrace[1].getFileName();
				line = stackTrace[1].getLineNumber();
			}
			PbJnaLibrary.pb___Abort(null, file, line, exprStr);
		}
	}

	/**
	 * If {@code expr} is {@code false} the program is aborted. A reason string,
	 * the caller's file name and line number are passed to the native abort.
	 */
	public static void assertMsg(boolean expr, String exprStr, String msg) {
		// Same frame lookup as assertExpr: index 1 is the caller of this method.
		if (!expr) {
			AssertionError assertionError = new AssertionError();
			StackTraceElement[] stackTrace = assertionError.getStackTrace();
			String file = null;
			long line = -1L;
			if (stackTrace.length > 1) {
				file = stackTrace[1].getFileName();
				line = stackTrace[1].getLineNumber();
			}
			PbJnaLibrary.pb___Abort(msg, file, line, exprStr);
		}
	}

	private PbJnaSys() {
	}
}
