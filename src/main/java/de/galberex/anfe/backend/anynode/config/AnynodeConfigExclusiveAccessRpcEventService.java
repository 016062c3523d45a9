/*
 * Publishes to one RPC client session, as a boolean value event, whether the working copy
 * currently holds exclusive access. The outer class wraps the working-copy service in a private
 * adapter. It passes that adapter, the event name, the session, the signaler and the anchor
 * factory to a generic data-synchronization event service. That service calls the adapter to
 * register for owner-change signals, read the current value, build trace data and check whether
 * the session's permissions allow events. Each public method locks the inherited monitor, checks
 * that the object is not released, then delegates.
 */
package de.galberex.anfe.backend.anynode.config;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

public final class AnynodeConfigExclusiveAccessRpcEventService
		extends BaseReferenceCountedObject {

	/**
	 * Sort tag handed to the reference-counted base class to identify instances of this class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			AnynodeConfigExclusiveAccessRpcEventService.class);

	private static final RpcEventName UPDATED_EVENT = RpcEventName
			.newInstance("ANYNODEFE_ANYNODE_CONFIG_EXCLUSIVE_ACCESS_UPDATED");

	/**
	 * Generic service that does the signalling and sending; it is created once in the constructor
	 * and cleaned up in onRelease.
	 */
	private final RpcDataSychronizationEventService<Boolean> fixRpcDataSychronizationEventService;

	public static AnynodeConfigExclusiveAccessRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, AnynodeConfigWorkingCopyRpcService anynodeConfigWorkingCopyService,
			TraceAnchorFactory anchorFactory) {
		return new AnynodeConfigExclusiveAccessRpcEventService(eventTransferSession, signaler,
				anynodeConfigWorkingCopyService, anchorFactory);
	}

	private AnynodeConfigExclusiveAccessRpcEventService(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, AnynodeConfigWorkingCopyRpcService anynodeConfigWorkingCopyService,
			TraceAnchorFactory anchorFactory) {
		super(SORT);
		// The local adapter reference is cleaned up in the finally block, so it is dropped both
		// after newInstance succeeds and when newInstance throws.
		AdapterImpl adapterImpl = new AdapterImpl(anynodeConfigWorkingCopyService);
		try {
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
					AnynodeConfigExclusiveAccessRpcEventService.class, adapterImpl, UPDATED_EVENT,
					eventTransferSession, signaler, anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	@Override
	protected void onRelease() {
		// Releases the synchronization service built in the constructor once this object itself is
		// released.
		References.cleanup(this.fixRpcDataSychronizationEventService);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// A null factory is rejected before the monitor is taken.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (this.isMonitor) {
			checkReleased();
			this.fixRpcDataSychronizationEventService.completeAnchor(anchorFactory);
		}
	}

	public boolean isValueUpdatedEventEnabled() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.fixRpcDataSychronizationEventService.isValueUpdatedEventEnabled();
		}
	}

	/**
	 * Switching the value-updated event runs under the same monitor as the other delegating
	 * methods, so these calls cannot interleave on one instance.
	 */
	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	/**
	 * Adapter that lets the generic service read and watch the exclusive-access owner flag; it
	 * retains the working-copy service for its own lifetime and cleans it up on release.
	 */
	private static final class AdapterImpl extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<Boolean> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		private final AnynodeConfigWorkingCopyRpcService fixAnynodeConfigWorkingCopyService;

		public AdapterImpl(AnynodeConfigWorkingCopyRpcService anynodeConfigWorkingCopyService) {
			super(SORT);
			PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
			this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
		}

		@Override
		protected void onRelease() {
			References.cleanup(this.fixAnynodeConfigWorkingCopyService);
		}

		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			// Value-change signals come from the working copy's exclusive-access-owner
			// notifications, and removal goes through the matching remove call.
			this.fixAnynodeConfigWorkingCopyService.addExclusiveAccessOwnerUpdatedSignalable(signalable);
		}

		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			this.fixAnynodeConfigWorkingCopyService.removeExclusiveAccessOwnerUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<Boolean> getValue() {
			// The value is always present: true when this working copy holds exclusive access,
			// false otherwise.
			return PbOptional.of(this.fixAnynodeConfigWorkingCopyService.isExclusiveAccessOwner());
		}

		@Override
		public boolean isToTraceStoreSupported() {
			return true;
		}

		@Override
		public PbStore toTraceStore(Boolean value) {
			// The store is sized for its single boolean entry, which is recorded in traces under
			// the key exclusiveAccess.
			PbStore.Builder builder = PbStore.Builder.newInstance(1);
			builder.setValueBool("exclusiveAccess", value);
			return builder.build();
		}

		@Override
		public boolean isToResponseStoreSupported() {
			// Reports responses built from the value as unsupported, which matches toResponseStore
			// throwing.
			return false;
		}

		@Override
		public PbStore toResponseStore(PbOptional<Boolean> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean sendEvents(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");
			// Events go only to sessions that have user-interface ACCESS and read access on
			// configuration mode; a session with configuration read access but no user-interface
			// access gets false.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS);
		}

	}

}
