/*
 * Splits a flat CsConfiguration into typed sections for the monitor, namely the monitor config,
 * the event transport, IPC server, SMTP client, CDR export client and SIP capture agent tables,
 * the to-do task and tracing options, and optional IPC access tool settings, plus whatever
 * configuration is left over. fromCsConfiguration reads the system identifier from the cs module
 * config, passes shared object and module table builders to each section's extract method, then
 * reassembles those builders as the remaining configuration. toCsConfiguration goes the other way:
 * it starts from the remainder and inserts only the sections named in the generation options.
 * store and restore write and read the same sections under fixed store addresses. Instances are
 * built through the nested Builder, which holds defaults for every section except the system
 * identifier.
 */
package de.galberex.anfe.anynodemon_config;

import de.galberex.anfe.anynode_config.AnynodePartitioningRequiresSystemIdentifierException;
import de.galberex.anfe.anynodemon_config.AnynodemonCsConfigurationGenerationOptions.Includes;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.event_transport.EventTransportTable;
import de.galberex.anfe.ipc_servers.IpcAccessToolInitializeIpcServerOptions;
import de.galberex.anfe.ipc_servers.IpcServerRecordTable;
import de.galberex.anfe.smtp_clients.SmtpClientRecordTable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.anfe.cdr_export_client.CdrExportClientTable;
import de.galberex.anfe.sip_capture.SipCaptureAgentTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.pb.PbIdentifier;

/**
 * Holder of one partitioned configuration; every field is final and is set once from a Builder, so
 * copyOf and newBuilder are how a changed instance is made.
 */
public class AnynodemonPartitioning {
	// Instanz-Klassen

	private final AnynodemonConfig monitorConfig;
	/**
	 * Record tables extracted from the object table; the Builder defaults each of them to its
	 * empty instance.
	 */
	private final EventTransportTable eventTransports;
	private final IpcServerRecordTable ipcServers;
	private final SmtpClientRecordTable smtpClients;
	private final CdrExportClientTable cdrExportClients;
	private final SipCaptureAgentTable sipCaptureAgents;

	/**
	 * Option sections; the Builder starts them from their default instances.
	 */
	private final AnynodemonToDoTasksOptions toDoTasksOptions;
	private final TracingOptions tracingOptions;

	/**
	 * Absent unless set or extracted; store and toCsConfiguration skip this section when it is
	 * empty.
	 */
	private final PbOptional<IpcAccessToolInitializeIpcServerOptions> ipcAccessToolInitializeIpcServer;

	/**
	 * Everything the section extractors did not take, carried along so toCsConfiguration can
	 * rebuild a full configuration from it.
	 */
	private final CsConfiguration remainingCsConfiguration;

	// Stores

	private enum Stores implements PbStoreField {
		/**
		 * Sub-store keys, one per section. restore reads back the same addresses that store
		 * writes, so renaming one of these strings stops earlier stored data from restoring that
		 * section.
		 */
		MONITOR_CONFIG("monitorConfig"),
		EVENT_TRANSPORTS("eventTransports"),
		IPC_SERVERS("ipcServers"),
		SMTP_CLIENTS("smtpClients"),
		CDR_EXPORT_CLIENTS("cdrExportClients"),
		SIP_CAPTURE_AGENTS("sipCaptureAgents"),

		TO_DO_TASKS_OPTIONS("toDoTasksOptions"),
		TRACING_OPTIONS("tracingOptions"),

		IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER("ipcAccessToolInitializeIpcServer"),

		REMAINING_CS_CONFIGURATION("remainingCsConfiguration"),
		;

		private final PbStoreAddress address;

		/**
		 * Converts the key text into a PbStoreAddress once, when the enum constant is initialized.
		 */
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	// Values

	private static enum Values implements PbStoreField {
		/**
		 * Keys for plain values, as opposed to the nested sub-stores in Stores; the system
		 * identifier is the only one.
		 */
		SYSTEM_IDENTIFIER("systemIdentifier"),
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	// Builder guts

	public static AnynodemonPartitioning restore(final PbStore store) throws PbRestorationException {
		// Shortcut for Builder.restore followed by build; restoration fails if the store holds no
		// system identifier.
		return AnynodemonPartitioning.Builder.restore(store).build();
	}

	/**
	 * Shortcut for Builder.fromCsConfiguration followed by build; the configuration must contain a
	 * cs module with a config.
	 */
	public static AnynodemonPartitioning fromCsConfiguration(final CsConfiguration csConfiguration) throws PbConversionException {
		return AnynodemonPartitioning.Builder.fromCsConfiguration(csConfiguration).build();
	}

	/**
	 * Starts a Builder from every field of source and builds it again, giving an equal instance.
	 */
	public static AnynodemonPartitioning copyOf(final AnynodemonPartitioning source) throws PbConversionException {
		return AnynodemonPartitioning.Builder.copyOf(source).build();
	}

	// Constructors

	private AnynodemonPartitioning(final AnynodemonPartitioning.Builder builder) {
		// Copies each builder field as it stands; the setters have already rejected nulls, so no
		// further checks are made here.
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.systemIdentifier = builder.systemIdentifier;
		this.monitorConfig = builder.monitorConfig;
		this.eventTransports = builder.eventTransports;
		this.ipcServers = builder.ipcServers;
		this.smtpClients = builder.smtpClients;
		this.cdrExportClients = builder.cdrExportClients;
		this.sipCaptureAgents = builder.sipCaptureAgents;
		this.toDoTasksOptions = builder.toDoTasksOptions;
		this.tracingOptions = builder.tracingOptions;
		this.ipcAccessToolInitializeIpcServer = builder.ipcAccessToolInitializeIpcServer;
		this.remainingCsConfiguration = builder.remainingCsConfiguration;
	}

	// -----------------------------------------------------------------
	// SystemIdentifier

	private final PbIdentifier systemIdentifier;

	public PbIdentifier getSystemIdentifier() {
		return this.systemIdentifier;
	}

	// -----------------------------------------------------------------
	// Client methods

	public AnynodemonConfig getMonitorConfig() {
		return this.monitorConfig;
	}

	public EventTransportTable getEventTransports() {
		return this.eventTransports;
	}

	public IpcServerRecordTable getIpcServers() {
		return this.ipcServers;
	}

	public SmtpClientRecordTable getSmtpClients() {
		return this.smtpClients;
	}

	public CdrExportClientTable getCdrExportClients() {
		return this.cdrExportClients;
	}

	public SipCaptureAgentTable getSipCaptureAgents() {
		return this.sipCaptureAgents;
	}

	public AnynodemonToDoTasksOptions getToDoTasksOptions() {
		return this.toDoTasksOptions;
	}

	public TracingOptions getTracingOptions() {
		return this.tracingOptions;
	}

	/**
	 * An empty optional means this section is neither stored nor inserted into a generated
	 * configuration.
	 */
	public PbOptional<IpcAccessToolInitializeIpcServerOptions> getIpcAccessToolInitializeIpcServer() {
		return this.ipcAccessToolInitializeIpcServer;
	}

	/**
	 * Holds what remained after extraction, not the full input configuration; toCsConfiguration
	 * puts the sections back in.
	 */
	public CsConfiguration getRemainingCsConfiguration() {
		return this.remainingCsConfiguration;
	}

	// =================================================================
	// Builder

	public static final class Builder {

		// Builder-Konstruktoren

		public static AnynodemonPartitioning.Builder newInstance(final PbIdentifier systemIdentifier) {
			// Starts from the field defaults shown below, so newInstance(id).build() yields a
			// partitioning that has only the identifier set.
			return new AnynodemonPartitioning.Builder(systemIdentifier);
		}

		/**
		 * The new builder shares the section values of source; it does not copy them.
		 */
		public static AnynodemonPartitioning.Builder copyOf(final AnynodemonPartitioning source) {
			return new AnynodemonPartitioning.Builder(source);
		}

		/**
		 * Inverse of store. The system identifier is required, and every other section is
		 * optional: a missing sub-store leaves that section at its Builder default.
		 */
		public static AnynodemonPartitioning.Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The identifier is held as a plain value and parsed with fromString; an empty result
			// means it is absent or cannot be read.
			final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(AnynodemonPartitioning.Values.SYSTEM_IDENTIFIER.getAddress()));
			if (!systemIdentifier.isPresent()) {
				throw PbRestorationException.newInstance("SystemIdentifier is missing.");
			}

			// Every later step reassigns the builder from a fluent setter, and each setter returns
			// this same instance.
			AnynodemonPartitioning.Builder partitioningBuilder = AnynodemonPartitioning.Builder.newInstance(systemIdentifier.get());

			// Sections are restored independently, and a restoration error in any one of them
			// propagates out of this method.
			final PbOptional<PbStore> monitorConfig = store.getStore(AnynodemonPartitioning.Stores.MONITOR_CONFIG.getAddress());
			if (monitorConfig.isPresent()) {
				partitioningBuilder = partitioningBuilder.setMonitorConfig(AnynodemonConfig.restore(monitorConfig.get()));
			}

			final PbOptional<PbStore> eventTransportRecords = store.getStore(AnynodemonPartitioning.Stores.EVENT_TRANSPORTS.getAddress());
			if (eventTransportRecords.isPresent()) {
				partitioningBuilder = partitioningBuilder.setEventTransports(EventTransportTable.restore(eventTransportRecords.get()));
			}

			final PbOptional<PbStore> ipcServerRecords = store.getStore(AnynodemonPartitioning.Stores.IPC_SERVERS.getAddress());
			if (ipcServerRecords.isPresent()) {
				partitioningBuilder = partitioningBuilder.setIpcServers(IpcServerRecordTable.restore(ipcServerRecords.get()));
			}

			final PbOptional<PbStore> smtpClientRecords = store.getStore(AnynodemonPartitioning.Stores.SMTP_CLIENTS.getAddress());
			if (smtpClientRecords.isPresent()) {
				partitioningBuilder = partitioningBuilder.setSmtpClients(SmtpClientRecordTable.restore(smtpClientRecords.get()));
			}

			final PbOptional<PbStore> cdrExportClients = store.getStore(AnynodemonPartitioning.Stores.CDR_EXPORT_CLIENTS.getAddress());
			if (cdrExportClients.isPresent()) {
				partitioningBuilder = partitioningBuilder.setCdrExportClients(CdrExportClientTable.restore(cdrExportClients.get()));
			}

			final PbOptional<PbStore> sipCaptureAgents = store.getStore(AnynodemonPartitioning.Stores.SIP_CAPTURE_AGENTS.getAddress());
			if (sipCaptureAgents.isPresent()) {
				partitioningBuilder = partitioningBuilder.setSipCaptureAgents(SipCaptureAgentTable.restore(sipCaptureAgents.get()));
			}

			final PbOptional<PbStore> toDoTasksOptions = store.getStore(AnynodemonPartitioning.Stores.TO_DO_TASKS_OPTIONS.getAddress());
			if (toDoTasksOptions.isPresent()) {
				partitioningBuilder = partitioningBuilder.setToDoTasksOptions(AnynodemonToDoTasksOptions.restore(toDoTasksOptions.get()));
			}

			final PbOptional<PbStore> tracingOptions = store.getStore(AnynodemonPartitioning.Stores.TRACING_OPTIONS.getAddress());
			if (tracingOptions.isPresent()) {
				partitioningBuilder = partitioningBuilder.setTracingOptions(TracingOptions.restore(tracingOptions.get()));
			}

			// Restoring this section wraps the value in a present optional through the
			// single-value setter overload.
			final PbOptional<PbStore> ipcAccessToolInitializeIpcServer = store.getStore(AnynodemonPartitioning.Stores.IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER.getAddress());
			if (ipcAccessToolInitializeIpcServer.isPresent()) {
				partitioningBuilder = partitioningBuilder.setIpcAccessToolInitializeIpcServer(IpcAccessToolInitializeIpcServerOptions.restore(ipcAccessToolInitializeIpcServer.get()));
			}

			// Without this sub-store the remainder falls back to
			// CsConfiguration.getDefaultInstance.
			final PbOptional<PbStore> remainingCsConfiguration = store.getStore(AnynodemonPartitioning.Stores.REMAINING_CS_CONFIGURATION.getAddress());
			if (remainingCsConfiguration.isPresent()) {
				partitioningBuilder = partitioningBuilder.setRemainingCsConfiguration(CsConfiguration.restore(remainingCsConfiguration.get()));
			}

			// The caller may still change sections before building.
			return partitioningBuilder;
		}

		/**
		 * The object and module table builders taken from the input are handed to every extractor.
		 * Whatever those calls leave in the builders is rebuilt at the end and becomes the
		 * remaining configuration.
		 */
		public static AnynodemonPartitioning.Builder fromCsConfiguration(CsConfiguration csConfiguration) throws PbConversionException {
			// The argument name reported on null is "configuration", not the parameter name.
			PbArguments.checkNotNull(csConfiguration, "configuration");

			// The three builders share no state with each other; each one is set back into its
			// parent in inner-to-outer order at the end.
			final CsConfiguration.Builder remainingCsConfiguration = csConfiguration.newBuilder();
			final CsObjectTable.Builder remainingCsObjectTable = remainingCsConfiguration.getObjects().newBuilder();
			final ModuleTable.Builder remainingModuleTable = remainingCsConfiguration.getModules().newBuilder();

			AnynodemonPartitioning.Builder partitioningBuilder;
			{
				// The system identifier comes from the cs module config, so both the cs module and
				// its config must exist; otherwise partitioning fails before any section is
				// extracted.
				if (!remainingModuleTable.getCs().isPresent()) {
					throw new AnynodePartitioningRequiresSystemIdentifierException();
				}

				if (!remainingModuleTable.getCs().get().getConfig().isPresent()) {
					throw new AnynodePartitioningRequiresSystemIdentifierException();
				}
			}

			// Builders for the cs module and its config are taken here so they can be set back
			// into the module table after extraction.
			final CsModule.Builder remainingCsModule = remainingModuleTable.getCs().get().newBuilder();
			final CsModuleConfig.Builder remainingCsModuleConfig = remainingCsModule.getConfig().get().newBuilder();

			// Read from the module table directly, not from the builders made just above; both
			// come from the same cs module.
			final PbIdentifier systemIdentifier = remainingModuleTable.getCs().get().getConfig().get().getSystemIdentifier();
			partitioningBuilder = AnynodemonPartitioning.Builder.newInstance(systemIdentifier);

			// Monitor config is extracted from the module table. The record and option sections
			// are extracted from the object table, and tracing below takes both.
			partitioningBuilder.setMonitorConfig(AnynodemonConfig.extractFromModuleTable(remainingModuleTable));
			partitioningBuilder.setEventTransports(EventTransportTable.extractFrom(remainingCsObjectTable));
			partitioningBuilder.setIpcServers(IpcServerRecordTable.extractFrom(remainingCsObjectTable));
			partitioningBuilder.setSmtpClients(SmtpClientRecordTable.extractFrom(remainingCsObjectTable));
			partitioningBuilder.setCdrExportClients(CdrExportClientTable.extractFrom(remainingCsObjectTable));
			partitioningBuilder.setSipCaptureAgents(SipCaptureAgentTable.extractFrom(remainingCsObjectTable));
			partitioningBuilder.setToDoTasksOptions(AnynodemonToDoTasksOptions.extractFrom(remainingCsObjectTable));
			// Tracing reads from objects and modules alike, matching toCsConfiguration, where it
			// is inserted into both the object table and the cs module config.
			partitioningBuilder.setTracingOptions(TracingOptions.extractFrom(remainingCsObjectTable, remainingModuleTable));
			// Unlike the other extractors, this one yields an optional, so the section stays
			// absent if the object table holds nothing for it.
			partitioningBuilder.setIpcAccessToolInitializeIpcServer(IpcAccessToolInitializeIpcServerOptions.extractFromCsObjectTable(remainingCsObjectTable));

			// Rebuilds inner to outer: config into module, module into module table, then both
			// tables into the configuration, because each outer setter needs the inner built
			// value.
			remainingCsModule.setConfig(remainingCsModuleConfig.build());
			remainingModuleTable.setCs(remainingCsModule.build());
			remainingCsConfiguration.setObjects(remainingCsObjectTable.build()).setModules(remainingModuleTable.build());

			// The rebuilt configuration, without what was extracted above, becomes the remainder,
			// so converting back with all includes can restore the extracted sections.
			partitioningBuilder.setRemainingCsConfiguration(remainingCsConfiguration.build());

			return partitioningBuilder;
		}

		/**
		 * Stores the identifier as given; setSystemIdentifier is the path that checks for null.
		 */
		private Builder(final PbIdentifier systemIdentifier) {
			this.systemIdentifier = systemIdentifier;
		}

		/**
		 * Takes every field from source, including its remainder and the optional IPC access tool
		 * settings.
		 */
		private Builder(final AnynodemonPartitioning source) {
			PbArguments.checkNotNull(source, "source");

			this.systemIdentifier = source.systemIdentifier;
			this.monitorConfig = source.monitorConfig;
			this.eventTransports = source.eventTransports;
			this.ipcServers = source.ipcServers;
			this.smtpClients = source.smtpClients;
			this.cdrExportClients = source.cdrExportClients;
			this.sipCaptureAgents = source.sipCaptureAgents;
			this.toDoTasksOptions = source.toDoTasksOptions;
			this.tracingOptions = source.tracingOptions;
			this.ipcAccessToolInitializeIpcServer = source.ipcAccessToolInitializeIpcServer;
			this.remainingCsConfiguration = source.remainingCsConfiguration;
		}

		// -----------------------------------------------------------------
		// SystemIdentifier

		private PbIdentifier systemIdentifier;

		public PbIdentifier getSystemIdentifier() {
			return this.systemIdentifier;
		}

		/**
		 * Rejects null and returns this for chaining, like every setter below.
		 */
		public AnynodemonPartitioning.Builder setSystemIdentifier(final PbIdentifier systemIdentifier) {
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

			this.systemIdentifier = systemIdentifier;
			return this;
		}

		// -----------------------------------------------------------------
		// Whole instance default values

		private AnynodemonConfig monitorConfig = AnynodemonConfig.getDefaultInstance();
		/**
		 * Defaults used by newInstance and by restore for sections absent from a store: empty
		 * tables, default options, no IPC access tool settings and a default remainder.
		 */
		private EventTransportTable eventTransports = EventTransportTable.getEmptyInstance();
		private IpcServerRecordTable ipcServers = IpcServerRecordTable.getEmptyInstance();
		private SmtpClientRecordTable smtpClients = SmtpClientRecordTable.getEmptyInstance();
		private CdrExportClientTable cdrExportClients = CdrExportClientTable.getEmptyInstance();
		private SipCaptureAgentTable sipCaptureAgents = SipCaptureAgentTable.getEmptyInstance();
		private AnynodemonToDoTasksOptions toDoTasksOptions = AnynodemonToDoTasksOptions.getDefaultInstance();
		private TracingOptions tracingOptions = TracingOptions.getDefaultInstance();
		/**
		 * Empty, not null; setters only accept non-null optionals, so this field is never null.
		 */
		private PbOptional<IpcAccessToolInitializeIpcServerOptions> ipcAccessToolInitializeIpcServer = PbOptional.empty();
		private CsConfiguration remainingCsConfiguration = CsConfiguration.getDefaultInstance();

		// -----------------------------------------------------------------
		// Client methods

		public AnynodemonConfig getMonitorConfig() {
			return this.monitorConfig;
		}

		/**
		 * Each setter reports the field's name when the value is null, which makes the failing
		 * section visible in the error.
		 */
		public AnynodemonPartitioning.Builder setMonitorConfig(final AnynodemonConfig value) {
			PbArguments.checkNotNull(value, "monitorConfig");
			this.monitorConfig = value;
			return this;
		}

		public EventTransportTable getEventTransports() {
			return this.eventTransports;
		}

		public AnynodemonPartitioning.Builder setEventTransports(final EventTransportTable value) {
			PbArguments.checkNotNull(value, "eventTransports");
			this.eventTransports = value;
			return this;
		}

		public IpcServerRecordTable getIpcServers() {
			return this.ipcServers;
		}

		public AnynodemonPartitioning.Builder setIpcServers(final IpcServerRecordTable value) {
			PbArguments.checkNotNull(value, "ipcServers");
			this.ipcServers = value;
			return this;
		}

		public SmtpClientRecordTable getSmtpClients() {
			return this.smtpClients;
		}

		public AnynodemonPartitioning.Builder setSmtpClients(final SmtpClientRecordTable value) {
			PbArguments.checkNotNull(value, "smtpClients");
			this.smtpClients = value;
			return this;
		}

		public CdrExportClientTable getCdrExportClients() {
			return this.cdrExportClients;
		}

		public AnynodemonPartitioning.Builder setCdrExportClients(final CdrExportClientTable value) {
			PbArguments.checkNotNull(value, "cdrExportClients");
			this.cdrExportClients = value;
			return this;
		}

		public SipCaptureAgentTable getSipCaptureAgents() {
			return this.sipCaptureAgents;
		}

		public AnynodemonPartitioning.Builder setSipCaptureAgents(final SipCaptureAgentTable value) {
			PbArguments.checkNotNull(value, "sipCaptureAgents");
			this.sipCaptureAgents = value;
			return this;
		}

		public AnynodemonToDoTasksOptions getToDoTasksOptions() {
			return this.toDoTasksOptions;
		}

		public AnynodemonPartitioning.Builder setToDoTasksOptions(final AnynodemonToDoTasksOptions value) {
			PbArguments.checkNotNull(value, "toDoTasksOptions");
			this.toDoTasksOptions = value;
			return this;
		}

		public TracingOptions getTracingOptions() {
			return this.tracingOptions;
		}

		public AnynodemonPartitioning.Builder setTracingOptions(final TracingOptions value) {
			PbArguments.checkNotNull(value, "tracingOptions");
			this.tracingOptions = value;
			return this;
		}

		public PbOptional<IpcAccessToolInitializeIpcServerOptions> getIpcAccessToolInitializeIpcServer() {
			return this.ipcAccessToolInitializeIpcServer;
		}

		/**
		 * Pass PbOptional.empty() to clear the section; the overload below can only set a value.
		 */
		public AnynodemonPartitioning.Builder setIpcAccessToolInitializeIpcServer(final PbOptional<IpcAccessToolInitializeIpcServerOptions> value) {
			PbArguments.checkNotNull(value, "ipcAccessToolInitializeIpcServer");
			this.ipcAccessToolInitializeIpcServer = value;
			return this;
		}

		/**
		 * Wraps the value in a present optional and then runs the null check of the optional
		 * setter.
		 */
		public AnynodemonPartitioning.Builder setIpcAccessToolInitializeIpcServer(final IpcAccessToolInitializeIpcServerOptions value) {
			return setIpcAccessToolInitializeIpcServer(PbOptional.of(value));
		}

		public CsConfiguration getRemainingCsConfiguration() {
			return this.remainingCsConfiguration;
		}

		/**
		 * Replaces the whole remainder; toCsConfiguration uses it as the base for the objects,
		 * modules and sorts it writes.
		 */
		public AnynodemonPartitioning.Builder setRemainingCsConfiguration(final CsConfiguration value) {
			PbArguments.checkNotNull(value, "remainingCsConfiguration");
			this.remainingCsConfiguration = value;
			return this;
		}

		// -----------------------------------------------------------------
		// Builder methods

		public AnynodemonPartitioning build() {
			// Each call creates a new instance from the current field values, so later setter
			// calls do not affect instances already built.
			return new AnynodemonPartitioning(this);
		}

		/**
		 * Builds a snapshot and stores it, with the same flags as the instance store method.
		 */
		public PbStore store(final boolean includeDefaults, final boolean includePrivateData, boolean includeInfo, final CsConfigurationVariant variant) {
			return build().store(includeDefaults, includePrivateData, includeInfo, variant);
		}

		// -----------------------------------------------------------------
		// Object methods

		@Override
		public int hashCode() {
			// Hash, equality and text of a builder all come from building a snapshot, so two
			// builders with the same field values are equal.
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}

			// A builder never equals a built instance, even if its fields match.
			if (!(obj instanceof AnynodemonPartitioning.Builder)) {
				return false;
			}

			final AnynodemonPartitioning.Builder other = (AnynodemonPartitioning.Builder)obj;

			// Both sides are built on every call, and the comparison then runs field by field in
			// the instance equals.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			// Same text as the built instance, which is the stored form.
			return this.build().toString();
		}
	}

	// =================================================================
	// Instance methods

	// -----------------------------------------------------------------
	// store() methods

	public PbStore store(final boolean includeDefaults, final boolean includePrivateData, boolean includeInfo, final CsConfigurationVariant variant) {
		// Writes one plain value and one sub-store per section under the addresses that restore
		// reads.
		final PbStore.Builder builder = PbStore.Builder.newInstance();

		// Written first and unconditionally, because restore fails without it.
		builder.setValue(AnynodemonPartitioning.Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier);

		// Each section gets a sub-store even when it is empty or default. Whether default values
		// inside it are written is left to includeDefaults.
		builder.setStore(AnynodemonPartitioning.Stores.MONITOR_CONFIG.getAddress(), this.monitorConfig.store(includeDefaults, includePrivateData));
		builder.setStore(AnynodemonPartitioning.Stores.EVENT_TRANSPORTS.getAddress(), this.eventTransports.store(includeDefaults, includePrivateData));
		builder.setStore(AnynodemonPartitioning.Stores.IPC_SERVERS.getAddress(), this.ipcServers.store(includeDefaults, includePrivateData));
		builder.setStore(AnynodemonPartitioning.Stores.SMTP_CLIENTS.getAddress(), this.smtpClients.store(includeDefaults, includePrivateData));
		// These two tables take their flags wrapped in a PbStoreOptions object instead of as two
		// booleans.
		builder.setStore(AnynodemonPartitioning.Stores.CDR_EXPORT_CLIENTS.getAddress(), this.cdrExportClients.store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
		builder.setStore(AnynodemonPartitioning.Stores.SIP_CAPTURE_AGENTS.getAddress(), this.sipCaptureAgents.store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
		// To-do task options are stored without any flags, so includeDefaults and
		// includePrivateData do not reach them.
		builder.setStore(AnynodemonPartitioning.Stores.TO_DO_TASKS_OPTIONS.getAddress(), this.toDoTasksOptions.store());
		// Tracing options receive only includeDefaults.
		builder.setStore(AnynodemonPartitioning.Stores.TRACING_OPTIONS.getAddress(), this.tracingOptions.store(includeDefaults));

		// An absent optional writes no sub-store, and restore then leaves the section absent, so
		// presence survives a round trip.
		if (this.ipcAccessToolInitializeIpcServer.isPresent()) {
			builder.setStore(AnynodemonPartitioning.Stores.IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER.getAddress(), this.ipcAccessToolInitializeIpcServer.get().store(includeDefaults, includePrivateData, variant));
		}

		// An empty name set is passed for the remainder, and only the remainder receives
		// includeInfo and the variant together.
		builder.setStore(AnynodemonPartitioning.Stores.REMAINING_CS_CONFIGURATION.getAddress(), this.remainingCsConfiguration.store(includeDefaults, includePrivateData, includeInfo, CsObjectRecordNameSet.getEmptyInstance(), variant));

		return builder.build();
	}

	/**
	 * Rebuilds a CsConfiguration from the remainder plus the sections selected in options. For
	 * example, with includes of only MONITOR_CONFIG and INFOS, the remaining objects are dropped,
	 * the object table ends up empty, and the modules receive the monitor config together with a
	 * cs config that carries the system identifier.
	 */
	public CsConfiguration toCsConfiguration(final AnynodemonCsConfigurationGenerationOptions options) {
		PbArguments.checkNotNull(options, "options");

		// Starts from the remainder, so sorts and anything else not overridden below pass through
		// unchanged.
		final CsConfiguration.Builder result = this.remainingCsConfiguration.newBuilder();
		{
			// Without REMAINING_OBJECTS, the leftover objects are cleared before any section is
			// inserted, so only inserted sections appear in the result.
			if (!options.getIncludes().contains(Includes.REMAINING_OBJECTS)) {
				result.setObjects(CsObjectTable.getEmptyInstance());
			}

			// Without INFOS, infos are removed from the result builder.
			if (!options.getIncludes().contains(Includes.INFOS)) {
				result.delAllInfos();
			}
		}

		// Module edits start from the remainder's modules. The object table builder below is taken
		// from result, so it reflects any clearing done above.
		final ModuleTable.Builder moduleTable = this.remainingCsConfiguration.getModules().newBuilder();
		final CsObjectTable.Builder objectTable = result.getObjects().newBuilder();
		{
			final CsModule.Builder cs;
			final CsModuleConfig.Builder config;
			{
				// A missing cs module or config is created, so the system identifier is written
				// into the output whatever the remainder holds.
				cs = moduleTable.getCs().isPresent() ? moduleTable.getCs().get().newBuilder() : CsModule.Builder.newInstance();
				// An existing config keeps its other settings and gets this partitioning's system
				// identifier.
				config = cs.getConfig().isPresent() ? cs.getConfig().get().newBuilder().setSystemIdentifier(this.systemIdentifier) : CsModuleConfig.Builder.newInstance(this.systemIdentifier);
			}

			// Each section below is inserted only when its include is set; an unset include simply
			// leaves that section out of the result.
			if (options.getIncludes().contains(Includes.MONITOR_CONFIG)) {
				this.monitorConfig.insertIntoModules(moduleTable);
			}

			if (options.getIncludes().contains(Includes.EVENT_TRANSPORTS)) {
				// Several inserters receive the remainder's sorts, and some also get the module
				// table, so they can write module entries as well as records.
				this.eventTransports.insertInto(objectTable, this.remainingCsConfiguration.getSorts(), moduleTable);
			}

			if (options.getIncludes().contains(Includes.IPC_SERVERS)) {
				this.ipcServers.insertInto(objectTable, this.remainingCsConfiguration.getSorts());
			}

			if (options.getIncludes().contains(Includes.SMTP_CLIENTS)) {
				this.smtpClients.insertInto(objectTable, this.remainingCsConfiguration.getSorts());
			}

			if (options.getIncludes().contains(Includes.CDR_EXPORT_CLIENTS)) {
				this.cdrExportClients.insertInto(objectTable, this.remainingCsConfiguration.getSorts(), moduleTable);
			}

			if (options.getIncludes().contains(Includes.SIP_CAPTURE_AGENTS)) {
				this.sipCaptureAgents.insertInto(objectTable, this.remainingCsConfiguration.getSorts(), moduleTable);
			}

			if (options.getIncludes().contains(Includes.TO_DO_TASKS)) {
				this.toDoTasksOptions.insertInto(objectTable, this.remainingCsConfiguration.getSorts());
			}

			if (options.getIncludes().contains(Includes.TRACING)) {
				// Tracing writes into both the object table and the cs module config builder, so
				// it must run before the config is built below.
				this.tracingOptions.insertInto(objectTable, config, this.remainingCsConfiguration.getSorts());
			}

			// Needs both the include and a present value; an absent section is skipped even when
			// included.
			if (options.getIncludes().contains(Includes.IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER) && this.ipcAccessToolInitializeIpcServer.isPresent()) {
				this.ipcAccessToolInitializeIpcServer.get().insertIntoCsObjectTable(objectTable);
			}

			// Inner to outer again: config into cs module, cs module into the table, so every
			// insertion above must already be done.
			cs.setConfig(config.build());
			moduleTable.setCs(cs.build());
		}

		// Objects and modules replace those taken from the remainder, while the result builder
		// still carries everything else from it.
		return result.setObjects(objectTable.build()).setModules(moduleTable.build()).build();
	}

	// -----------------------------------------------------------------
	// newBuilder()

	public AnynodemonPartitioning.Builder newBuilder() {
		// Same as Builder.copyOf(this): the sections are shared, not copied.
		return AnynodemonPartitioning.Builder.copyOf(this);
	}

	// -----------------------------------------------------------------
	// hashCode() / equals()

	private int hash = 0;

	@Override
	public int hashCode() {
		// The hash is computed lazily and cached in a non-final field; zero means not yet
		// computed, so a hash that happens to be zero is recomputed on each call.
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Standard 31-based combination over all fields in declaration order. For example,
			// with one field of hash 5 the result would be 31 * 1 + 5 = 36.
			result = prime * result + this.systemIdentifier.hashCode();
			result = prime * result + this.monitorConfig.hashCode();
			result = prime * result + this.eventTransports.hashCode();
			result = prime * result + this.ipcServers.hashCode();
			result = prime * result + this.smtpClients.hashCode();
			result = prime * result + this.cdrExportClients.hashCode();
			result = prime * result + this.sipCaptureAgents.hashCode();
			result = prime * result + this.toDoTasksOptions.hashCode();
			result = prime * result + this.tracingOptions.hashCode();
			result = prime * result + this.ipcAccessToolInitializeIpcServer.hashCode();
			result = prime * result + this.remainingCsConfiguration.hashCode();
			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AnynodemonPartitioning)) {
			return false;
		}

		final AnynodemonPartitioning other = (AnynodemonPartitioning)obj;

		// Equal objects have equal hashes, so two cached hashes that differ prove inequality
		// without comparing any fields.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// Fields are compared in the same order they are hashed, and the first mismatch returns
		// false.
		if (!this.systemIdentifier.equals(other.systemIdentifier)) {
			return false;
		}
		if (!this.monitorConfig.equals(other.monitorConfig)) {
			return false;
		}
		if (!this.eventTransports.equals(other.eventTransports)) {
			return false;
		}
		if (!this.ipcServers.equals(other.ipcServers)) {
			return false;
		}
		if (!this.smtpClients.equals(other.smtpClients)) {
			return false;
		}
		if (!this.cdrExportClients.equals(other.cdrExportClients)) {
			return false;
		}
		if (!this.sipCaptureAgents.equals(other.sipCaptureAgents)) {
			return false;
		}
		if (!this.toDoTasksOptions.equals(other.toDoTasksOptions)) {
			return false;
		}
		if (!this.tracingOptions.equals(other.tracingOptions)) {
			return false;
		}
		if (!this.ipcAccessToolInitializeIpcServer.equals(other.ipcAccessToolInitializeIpcServer)) {
			return false;
		}
		if (!this.remainingCsConfiguration.equals(other.remainingCsConfiguration)) {
			return false;
		}

		return true;
	}

	// -----------------------------------------------------------------
	// toString()

	@Override
	public String toString() {
		// Shows the stored form without defaults or private data but with info, using the XZWO
		// variant.
		return this.store(false, false, true, CsConfigurationVariant.XZWO).toString();
	}
}
