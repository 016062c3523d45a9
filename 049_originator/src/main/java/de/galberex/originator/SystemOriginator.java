/*
 * Holds the process-wide Originator object: the module's startup hook creates it, and its shutdown
 * hook releases it through PbRcReferences and clears it, so instance() returns null before startup
 * and after shutdown.
 */
package de.galberex.originator;

import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class SystemOriginator extends PbRcBaseObject implements Originator {

	public static SystemOriginator instance() {
		return INSTANCE;
	}

	/**
	 * Volatile so that a thread calling instance() sees the object assigned by a hook running on
	 * another thread.
	 */
	private static volatile SystemOriginator INSTANCE;

	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP;
	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN;

	static {
		MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {

			@Override
			protected void startup() {
				INSTANCE = new SystemOriginator();
			}

		};
		MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {

			@Override
			protected void shutdown() {
				PbRcReferences.cleanup(INSTANCE);
				INSTANCE = null;
			}

		};
	}

	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(OriginatorModule.INSTANCE,
			SystemOriginator.class);

	private SystemOriginator() {
		super(SORT);
	}

	@Override
	protected void onRelease() {
		// EMPTY
	}

}
