/*
 * Builds a session establisher bound to the ANYNODEAD product. The static factory creates an Imp
 * and passes it to the private constructor, which hands it on with SORT to the base class. The
 * factory then calls References.cleanup on the Imp in a finally block. The Imp gives the base Imp
 * constructor all of its product-specific settings in one call: the product constant, the owning
 * class, the options supplier, the BLACKLIST trace mode and a table of the four RES file read,
 * write, stream-read and stream-write request functions.
 */
package de.galberex.xzwo_system;

import de.galberex.ipc.IpcTraceFunctionsMode;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo_system.ipc_modules.res.ResFileReadRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamReadRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileStreamWriteRequest;
import de.galberex.xzwo_system.ipc_modules.res.ResFileWriteRequest;

public final class AnynodeadSessionEstablisher extends XzwoSystemSessionEstablisher
{
	// -- class objectSort --

	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, XzwoSystemSessionEstablisher.class);

	// -- class factory method --

	public static AnynodeadSessionEstablisher newInstance(XzwoSystemSessionEstablisher.OptionsSupplier optionsSupplier,
		TraceAnchorFactory anchorFactory)
	{
		// The Imp is built before the try, so if its constructor throws, no cleanup runs and the
		// exception propagates directly to the caller.
		AnynodeadSessionEstablisher.Imp imp = new AnynodeadSessionEstablisher.Imp(optionsSupplier, anchorFactory);
		try
		{
			return new AnynodeadSessionEstablisher(imp);
		}
		finally
		{
			// Runs whether the wrapper constructor returns or throws, so the Imp reaches
			// References.cleanup on both paths.
			References.cleanup(imp);
		}
	}

	// -- constructor --

	private AnynodeadSessionEstablisher(AnynodeadSessionEstablisher.Imp imp)
	{
		super(SORT, imp);
	}

	// =================
	// == class Imp ==
	// =================

	protected static final class Imp extends XzwoSystemSessionEstablisher.Imp
	{
		// -- class objectSort --

		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnynodeadSessionEstablisher.Imp.class);

		// -- constants --

		private static final IpcFunctionTable IPC_FUNCTIONS_TRACE_BLACKLIST = IpcFunctionTable.newInstance
		(
			new IpcFunction[] {
				ResFileReadRequest.FUNCTION,
				ResFileWriteRequest.FUNCTION,
				ResFileStreamReadRequest.FUNCTION,
				ResFileStreamWriteRequest.FUNCTION
			}
		);

		// -- fields --

		/**
		 * External halt flag.
		 * <p>
		 * Only true if the session establisher has been halted.
		 */
		protected boolean extHalt;

		// -- constructor --

		/**
		 * Constructor
		 * 
		 * @param optionsSupplier
		 *            The options supplier used to retrieve options.
		 *            Must not be null and must not be released.
		 */
		protected Imp(XzwoSystemSessionEstablisher.OptionsSupplier optionsSupplier, TraceAnchorFactory anchorFactory)
		{
			// The function table goes in together with IpcTraceFunctionsMode.BLACKLIST, so the
			// four RES file functions listed above are the set that mode applies to; to change
			// that set, edit the array.
			super(SORT, AnynodeadSessionEstablisher.class, XzwoProduct.ANYNODEAD, optionsSupplier,
				IpcTraceFunctionsMode.BLACKLIST, IPC_FUNCTIONS_TRACE_BLACKLIST, anchorFactory);
		}
	}
}
