/*
 * Sets up process-wide JNA error reporting. Startup opens a trace stream and replaces JNA's
 * callback exception handler with one that writes any exception thrown inside a native callback
 * into that stream, and shutdown undoes both steps in reverse order. The stream is shared through
 * a static field guarded by TRS_MONITOR.
 */
package de.galberex.xzwo_jna;

import com.sun.jna.Callback;
import com.sun.jna.Native;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBufferOutputStream;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.pb.jna.PbJnaBuffer;
import de.galberex.trace.jna.TrJnaStream;

import java.io.PrintStream;

public final class XzwoJnaDomain {
	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
		@Override
		protected void startup() {
			synchronized(TRS_MONITOR) {
				TRS = TrJnaStream.create("XZWO_JNA_DOMAIN");
			}
			// The previous handler is saved so that shutdown can put it back.
			DEFAULT_CALLBACK_UNCAUGHT_EXCEPTION_HANDLER = Native.getCallbackExceptionHandler();
			Native.setCallbackExceptionHandler(CALLBACK_UNCAUGHT_EXCEPTION_HANDLER);
		}
	};
	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
		@Override
		protected void shutdown() {
			// The old handler is restored before the stream is released, so no callback exception
			// reaches this handler once TRS is null.
			Native.setCallbackExceptionHandler(DEFAULT_CALLBACK_UNCAUGHT_EXCEPTION_HANDLER);
			synchronized(TRS_MONITOR) {
				References.cleanup(TRS);
				TRS = null;
			}
		}
	};

	private static final Object TRS_MONITOR = new Object();
	private static TrJnaStream TRS = null;

	/**
	 * Volatile because startup writes it and shutdown reads it, possibly on different threads.
	 */
	private static volatile Callback.UncaughtExceptionHandler DEFAULT_CALLBACK_UNCAUGHT_EXCEPTION_HANDLER;
	private static final Callback.UncaughtExceptionHandler CALLBACK_UNCAUGHT_EXCEPTION_HANDLER = new Callback.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(final Callback callback, final Throwable e) {
			PbArguments.checkNotNull(callback, "callback");
			PbArguments.checkNotNull(e, "e");
			final String title;
			{
				final String callbackName = callback.getClass().getSimpleName();
				final String exceptionName = e.getClass().getName();
				// The builder is sized to the exact title length; for a callback class Foo and an
				// IllegalStateException the title is "[Foo] Uncaught exception:
				// java.lang.IllegalStateException".
				title = new StringBuilder(
						"[".length()+callbackName.length()+"] ".length()+"Uncaught exception: ".length()+exceptionName.length())
						.append('[').append(callbackName).append("] ").append("Uncaught exception: ").append(exceptionName)
						.toString();
			}
			final PbBufferOutputStream bufferOutputStream = PbBufferOutputStream.newInstance();
			// The full stack trace is captured as bytes and stored both as a notable trace entry
			// and as the uncaughtException property.
			e.printStackTrace(new PrintStream(bufferOutputStream));
			final PbJnaBuffer pbBuffer = PbJnaBuffer.createFromBytes(bufferOutputStream.toBuffer().toByteArray());
			try {
				// The lock is held across all three writes, so shutdown cannot clear the stream
				// between them.
				synchronized(TRS_MONITOR) {
					TRS.setNotable();
					TRS.appendBuffer(pbBuffer, false, title);
					TRS.setPropertyBuffer("uncaughtException", pbBuffer);
				}
			} finally {
				References.cleanup(pbBuffer);
			}
		}
	};
}
