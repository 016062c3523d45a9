/*
 * Publishes, over one client session, which backend is selected and the revision of that backend's
 * configuration working copy. The outer class only owns a generic synchronization event service
 * and forwards calls to it under its monitor. The nested adapter supplies what that service needs:
 * change registration on both the backend selection and the selected backend's working copy, the
 * current value, and its conversion to a response store. Backend entries are counted references,
 * so every one fetched or stored is cleaned up exactly once.
 */
package de.galberex.anfe.backend.anynode.config;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcDataSychronizationEventService;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Revision;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Publishes the selected backend's name and its working copy revision as an RPC event, so clients
 * learn when the selection or the configuration changes.
 */
public final class AnynodeConfigWorkingCopyRpcEventService
		extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			AnynodeConfigWorkingCopyRpcEventService.class);

	private static final RpcEventName UPDATED_EVENT = RpcEventName
			.newInstance("ANYNODEFE_ANYNODE_CONFIG_WORKING_COPY_UPDATED");

	/**
	 * Owned reference to the service that sends UPDATED_EVENT; it holds its own reference to the
	 * adapter and is released in onRelease.
	 */
	private final RpcDataSychronizationEventService<Pair<PbOptional<AnynodefeBackendName>, Revision>> fixRpcDataSychronizationEventService;

	public static AnynodeConfigWorkingCopyRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {
		return new AnynodeConfigWorkingCopyRpcEventService(eventTransferSession, signaler, backendSelectionService,
				anchorFactory);
	}

	private AnynodeConfigWorkingCopyRpcEventService(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler, BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {
		super(SORT);
		// The finally block drops this reference after the synchronization service has taken its
		// own, or on failure.
		AdapterImpl adapterImpl = new AdapterImpl(backendSelectionService);
		try {
			// If this call throws, the finally block still drops the adapter reference, so the
			// adapter is not left retained.
			this.fixRpcDataSychronizationEventService = RpcDataSychronizationEventService.newInstance(
					AnynodeConfigWorkingCopyRpcEventService.class, adapterImpl, UPDATED_EVENT, eventTransferSession,
					signaler, anchorFactory);
		} finally {
			References.cleanup(adapterImpl);
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(this.fixRpcDataSychronizationEventService);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		// Runs under the inherited monitor after checkReleased, so it is serialized with the other
		// public methods and the release check of this object.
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

	public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.fixRpcDataSychronizationEventService.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
		}
	}

	private static final class AdapterImpl extends BaseReferenceCountedObject
			implements RpcDataSychronizationEventService.Adapter<Pair<PbOptional<AnynodefeBackendName>, Revision>> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, AdapterImpl.class);

		private final BackendSelectionService fixBackendSelectionService;

		// The backend entry each signalable was registered on, so it is removed from the same one.
		private final Map<Signalable, BackendEntry<?>> fixRegisteredBackendEntries = new HashMap<>();

		public AdapterImpl(BackendSelectionService backendSelectionService) {
			super(SORT);
			PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
			// Retained here and cleaned up in onRelease, so the selection service stays usable for
			// the adapter's lifetime.
			this.fixBackendSelectionService = References.retain(backendSelectionService);
		}

		@Override
		protected void onRelease() {
			// Each stored entry was retained when it was put into the map, so each is cleaned up
			// once here before the map is cleared.
			for (BackendEntry<?> registeredEntry : this.fixRegisteredBackendEntries.values()) {
				References.cleanup(registeredEntry);
			}
			this.fixRegisteredBackendEntries.clear();
			References.cleanup(this.fixBackendSelectionService);
		}

		@Override
		public void addValueUpdatedSignalable(Signalable signalable) {
			// Registering on the selection service too makes a change of selected backend signal
			// the same signalable, not only configuration changes.
			this.fixBackendSelectionService.addValueUpdatedSignalable(signalable);
			// The entry is a counted reference and must be cleaned up after use, even when
			// registration throws.
			BackendEntry<?> backendEntry = this.fixBackendSelectionService.getBackendEntry();
			try {
				backendEntry.backend().anynodeConfigWorkingCopyService().addConfigUpdatedSignalable(signalable);
				// The map keeps its own retained reference; the local one is still cleaned up in
				// the finally block.
				BackendEntry<?> previousEntry = this.fixRegisteredBackendEntries.put(signalable,
						References.retain(backendEntry));
				if (previousEntry != null) {
					// On a repeated add after the selection moved from backend A to B, the
					// signalable is unregistered from A. If the backend is the same, nothing is
					// removed, because that would undo the registration just made.
					if (previousEntry.backend() != backendEntry.backend()) {
						previousEntry.backend().anynodeConfigWorkingCopyService().removeConfigUpdatedSignalable(signalable);
					}
					References.cleanup(previousEntry);
				}
			} finally {
				References.cleanup(backendEntry);
			}
		}

		@Override
		public void removeValueUpdatedSignalable(Signalable signalable) {
			this.fixBackendSelectionService.removeValueUpdatedSignalable(signalable);
			// The recorded entry is used so removal reaches the backend the signalable was added
			// to, even if the selection changed since. Only an unknown signalable falls back to
			// the current entry. Either way, the finally block releases that single reference.
			BackendEntry<?> backendEntry = this.fixRegisteredBackendEntries.remove(signalable);
			if (backendEntry == null) {
				backendEntry = this.fixBackendSelectionService.getBackendEntry();
			}
			try {
				backendEntry.backend().anynodeConfigWorkingCopyService().removeConfigUpdatedSignalable(signalable);
			} finally {
				References.cleanup(backendEntry);
			}
		}

		@Override
		public PbOptional<Pair<PbOptional<AnynodefeBackendName>, Revision>> getValue() {
			BackendEntry<?> backendEntry = this.fixBackendSelectionService.getBackendEntry();
			PbOptional<AnynodefeBackendName> name;
			Pair<PbOptional<AnynodeConfigSystemData>, Revision> config;
			// Name and config are read from one entry, so they describe the same backend.
			try {
				name = BackendEntry.getName(backendEntry);
				config = backendEntry.backend().anynodeConfigWorkingCopyService().getConfig();
			} finally {
				References.cleanup(backendEntry);
			}
			// Only the revision is sent, not the configuration itself; clients compare revisions
			// to detect changes.
			return PbOptional.of(Pair.newInstance(name, config.getValue1()));
		}

		@Override
		public boolean isToTraceStoreSupported() {
			// Values are not written to trace stores, so the event service must not call
			// toTraceStore, which throws.
			return false;
		}

		@Override
		public PbStore toTraceStore(Pair<PbOptional<AnynodefeBackendName>, Revision> value) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isToResponseStoreSupported() {
			return true;
		}

		/**
		 * An empty value becomes an empty store. The name is left out when absent, and the
		 * revision is always written as an int, e.g. name "b1" at revision 7 gives {name:"b1",
		 * revision:7}.
		 */
		@Override
		public PbStore toResponseStore(PbOptional<Pair<PbOptional<AnynodefeBackendName>, Revision>> value) {
			PbArguments.checkNotNull(value, "value");
			if (!value.isPresent()) {
				return PbStore.getEmptyInstance();
			}
			PbStore.Builder resultBuilder = PbStore.Builder.newInstance(2);
			if (value.get().getValue0().isPresent()) {
				resultBuilder.setValue("name", value.get().getValue0().get().toString());
			}
			resultBuilder.setValueInt("revision", value.get().getValue1().intValue());
			return resultBuilder.build();
		}

		@Override
		public boolean sendEvents(Permissions permissions) {
			PbArguments.checkNotNull(permissions, "permissions");
			// Both privileges are required: for example, a user with user-interface access but no
			// read access to configuration mode gets false and receives no events.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					&& permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS);
		}

	}

}
