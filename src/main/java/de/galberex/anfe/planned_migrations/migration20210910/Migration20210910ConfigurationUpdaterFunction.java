package de.galberex.anfe.planned_migrations.migration20210910;

import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterOptions;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.module.CsModule;
import de.galberex.xzwo.cs.module.CsModuleConfig;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIdentifierSet;
import de.galberex.xzwo.pb.PbSortSet;
import de.galberex.xzwo_system.CsConfigurationUpdater;
import de.galberex.xzwo_system.CsConfigurationUpdaters;

/**
 * This class contains the migration which replaces the static AN_STANDBY
 * objects and the legacy status conditions by a set of generated Hot Standby
 * objects.
 */
public final class Migration20210910ConfigurationUpdaterFunction implements
		CsConfigurationUpdater.ConfigurationUpdaterFunction {
	/**
	 * Migration for the active Hot Standby configuration.
	 * 
	 * @param traceStream
	 *            Trace stream.
	 * @param configuration
	 *            Configuration to update.
	 */
	@Override
	public void update(final TraceStream traceStream,
			final CsConfiguration.Builder configuration) {
		PbArguments.checkNotNull(configuration, "configuration");

		/*
		 * For the update of the static AN_STANDBY modules for the Hot Standby
		 * migration the system identifier of the local system is needed.
		 */
		final PbOptional<CsModule> csModule = configuration.getModules().getCs();
		// Stays empty when there is no CS module or it has no config; a master or slave then gets
		// no system identifier and its meta data only enables system identifiers.
		PbOptional<PbIdentifier> systemIdentifier = PbOptional.empty();
		if (csModule.isPresent() && csModule.get().getConfig().isPresent()) {
			systemIdentifier =
					PbOptional.of(csModule.get().getConfig().get()
							.getSystemIdentifier());
		}

		/* Update the configuration. */
		final CsObjectTable.Builder objects =
				configuration.getObjects().newBuilder();
		// Works on a copy of the object table; the configuration only sees the changes once the
		// table is set back below.
		update(traceStream, systemIdentifier, objects,
				configuration.getSorts());

		/* Store the updated object table. */
		configuration.setObjects(objects.build());
	}

	/**
	 * Only the startup and shutdown functions at the end of the class create instances.
	 */
	private Migration20210910ConfigurationUpdaterFunction() {
	}

	/**
	 * Runs at most once per configuration: it stamps version 1 into the INFO stub before changing
	 * anything else, and returns at once when the stored version is already 1 or higher.
	 */
	private void update(final TraceStream traceStream,
			final PbOptional<PbIdentifier> systemIdentifier,
			final CsObjectTable.Builder objects, final PbSortSet sorts) {
		final String trsMethod = "update";

		PbArguments.checkNotNull(objects, "objects");
		PbArguments.checkNotNull(sorts, "sorts");

		/* Set the info table. */
		CsObjectRecordName infoObjectName =
				CsObjectRecordName.newInstance("anynodefe-INFO");
		PbStoreAddress sVersion = PbStoreAddress.newInstance("version");
		PbStoreAddress sCompatibility = PbStoreAddress.newInstance("compatibility");
		CsStub info =
				objects.csStubs().get(infoObjectName)
						.orElse(
								CsStub.newInstance(infoObjectName,
										PbStore.getEmptyInstance()));
		PbStore infoConfig = info.getConfig();
		// A missing INFO stub or a missing version value counts as version 0, so a configuration
		// without any INFO data is migrated.
		int version = infoConfig.getValueInt(sVersion).orElse(0);

		/*
		 * If the configuration was already stored with a greater or equal
		 * version we have nothing to do.
		 */
		if (version >= 1) {
			// Nothing is traced in this case, so the start and done messages appear only for a
			// configuration that really is migrated.
			return;
		}

		traceStream.appendFmt(getClass(), trsMethod,
				"Applying updater \"%s\"...", getClass().getSimpleName());
		// The finally block writes the done message on every exit, including the early return when
		// a replication is found and any exception.
		try {
			/*
			 * Set the INFO object. The version is now 1. There is no
			 * incompatibility any more.
			 */
			infoConfig =
					infoConfig.newBuilder().setValueInt(sVersion, 1)
							.delValue(sCompatibility).build();
			// The INFO stub is written even if the migration later returns early, which keeps it
			// from running again on the same table.
			info = info.newBuilder().setConfig(infoConfig).build();
			objects.csStubs().replace(info);

			/*
			 * Check if the environment contains an AN_STANDBY_MASTER or
			 * AN_STANDBY_SLAVE. They must be replaced by a Hot Standby.
			 */
			PbOptional<AnStandbyMaster> staticAnStandbyMaster =
					objects.anStandbyMasters().remove(
							Migration20210910Consts.LEGACY_AN_STANDBY_MASTER,
							false);
			if (staticAnStandbyMaster.isPresent()) {
				traceStream
						.appendFmt(getClass(), trsMethod,
								"Static AN_STANDBY_MASTER \"%s\" removed.",
								Migration20210910Consts.LEGACY_AN_STANDBY_MASTER);
			}
			// Both static objects are removed unconditionally; they are kept only as local values
			// to decide which generated objects are disabled here.
			PbOptional<AnStandbySlave> staticAnStandbySlave =
					objects.anStandbySlaves().remove(
							Migration20210910Consts.LEGACY_AN_STANDBY_SLAVE,
							false);
			if (staticAnStandbySlave.isPresent()) {
				traceStream
						.appendFmt(getClass(), trsMethod,
								"Static AN_STANDBY_SLAVE \"%s\" removed.",
								Migration20210910Consts.LEGACY_AN_STANDBY_SLAVE);
			}

			/*
			 * Check if a replication is configured elsewhere. If a replication
			 * is defined or configured a Hot Standby configuration must not be
			 * added.
			 */
			boolean replicationEnabled =
					!objects.anStandbyMasters().isEmpty()
							|| staticAnStandbySlave.isPresent()
							&& staticAnStandbySlave.get().getConfig()
									.getLinkIdentifier().isPresent();
			// The master test runs after the static master is gone, so it only sees other masters.
			// A static slave counts only when it already has a link identifier. Conditions are
			// left untouched on this path.
			if (replicationEnabled) {
				return;
			}

			/* Check if the environment contains the legacy status conditions. */
			PbOptional<CsCondition> legacyIsPrimarySystemCondition =
					objects.csConditions().get(
							Migration20210910Consts.LEGACY_IS_PRIMARY_SYSTEM_CONDITION);
			PbOptional<CsCondition> legacyIsReplicaSystemCondition =
					objects.csConditions().get(
							Migration20210910Consts.LEGACY_IS_REPLICA_SYSTEM_CONDITION);
			PbOptional<CsCondition> legacyIsSystemActiveCondition =
					objects.csConditions().get(
							Migration20210910Consts.LEGACY_IS_SYSTEM_ACTIVE_CONDITION);
			PbOptional<CsCondition> legacyIsSystemInStandbyModeCondition =
					objects.csConditions().get(
							Migration20210910Consts.LEGACY_IS_SYSTEM_IN_STANDBY_MODE_CONDITION);

			/* Check if there are any references to the legacy conditions. */
			if ((legacyIsPrimarySystemCondition.isPresent() && objects
					.csConditions().hasReferencingObjects(
							legacyIsPrimarySystemCondition.get()))
					|| (legacyIsReplicaSystemCondition.isPresent() && objects
							.csConditions().hasReferencingObjects(
									legacyIsReplicaSystemCondition.get()))
					|| (legacyIsSystemActiveCondition.isPresent() && objects
							.csConditions().hasReferencingObjects(
									legacyIsSystemActiveCondition.get()))
					|| (legacyIsSystemInStandbyModeCondition.isPresent() && objects
							.csConditions().hasReferencingObjects(
									legacyIsSystemInStandbyModeCondition.get()))) {
				// New objects are created only when at least one legacy condition is still
				// referenced; unreferenced ones are removed in the else branch instead.
				traceStream
						.append(getClass(),
								trsMethod,
								"References to the conditions found. A Hot Standby object is created and the conditions are linked to this.");

				/* Get the system identifiers for master and slave. */
				PbOptional<PbIdentifier> masterSystemIdentifier =
						PbOptional.empty();
				// The generated master side is disabled here unless this system had the static
				// master; the same rule applies to the slave below.
				boolean masterDisabledHere = true;
				if (staticAnStandbyMaster.isPresent()) {
					/*
					 * Configure the master with the system identifier of the
					 * local system.
					 */
					masterSystemIdentifier = systemIdentifier;
					masterDisabledHere = false;
				}
				PbOptional<PbIdentifier> slaveSystemIdentifier =
						PbOptional.empty();
				boolean slaveDisabledHere = true;
				if (staticAnStandbySlave.isPresent()) {
					/*
					 * Configure the slave with the system identifier of the
					 * local system.
					 */
					slaveSystemIdentifier = systemIdentifier;
					slaveDisabledHere = false;
				}

				/* Create meta data for master and slave. */
				PbStore masterMetaData = PbStore.getEmptyInstance();
				if (masterSystemIdentifier.isPresent()) {
					masterMetaData =
							Migration20210910Utils
									.setGeneratedBy(
											addReplicationSystemIdentifier(
													PbStore.getEmptyInstance(),
													masterSystemIdentifier
															.get()),
											Migration20210910Consts.GENERATOR_UUID);
				} else {
					// Without a known identifier the meta data still turns system identifiers on,
					// but with an empty set.
					masterMetaData =
							Migration20210910Utils
									.setGeneratedBy(
											setReplicationSystemIdentifiersEnabled(
													PbStore.getEmptyInstance(),
													true),
											Migration20210910Consts.GENERATOR_UUID);
				}
				PbStore slaveMetaData = PbStore.getEmptyInstance();
				if (slaveSystemIdentifier.isPresent()) {
					slaveMetaData =
							Migration20210910Utils
									.setGeneratedBy(
											addReplicationSystemIdentifier(
													PbStore.getEmptyInstance(),
													slaveSystemIdentifier
															.get()),
											Migration20210910Consts.GENERATOR_UUID);
				} else {
					slaveMetaData =
							Migration20210910Utils
									.setGeneratedBy(
											setReplicationSystemIdentifiersEnabled(
													PbStore.getEmptyInstance(),
													true),
											Migration20210910Consts.GENERATOR_UUID);
				}

				/* Set the comment. */
				String hotStandbyComment = "Hot Standby";

				/* Create a link identifier. */
				PbIdentifier linkIdentifier = PbIdentifier.newRandomInstance();

				/* Create the IN_STACK. */
				InOptions inOptions = InOptions.getDefaultInstance();
				// Every generated object gets a fresh UUID name, so repeated runs on different
				// tables never reuse names.
				InStack inStack =
						InStack.Builder
								.newInstance(CsObjectRecordName
										.newUuidInstance(), inOptions)
								.setDisabledHere(masterDisabledHere)
								.setFallback(!sorts.contains(InStack.SORT))
								.setComment(hotStandbyComment)
								.setMetaData(masterMetaData).build();
				// IN_STACK, INS_STACK and IPC_CLIENT carry the master's disabled flag and meta
				// data because they exist only to serve the master's link.
				objects.inStacks().replace(inStack);

				/* Create the INS_STACK. */
				InsStackOptions insStackOptions =
						InsStackOptions.getDefaultInstance();
				InsStack insStack =
						InsStack.Builder
								.newInstance(CsObjectRecordName
										.newUuidInstance(), insStackOptions)
								.setDisabledHere(masterDisabledHere)
								.setFallback(!sorts.contains(InsStack.SORT))
								.setComment(hotStandbyComment)
								.setMetaData(masterMetaData).build();
				objects.insStacks().replace(insStack);

				/* Create the IPC_CLIENT. */
				IpcClientOptions ipcClientOptions =
						IpcClientOptions.Builder.newInstance()
								.setInStackName(inStack.getName())
								.setInsStackName(insStack.getName()).build();
				IpcClient ipcClient =
						IpcClient.Builder
								.newInstance(CsObjectRecordName
										.newUuidInstance(), ipcClientOptions)
								.setDisabledHere(masterDisabledHere)
								.setFallback(!sorts.contains(IpcClient.SORT))
								.setComment(hotStandbyComment)
								.setMetaData(masterMetaData).build();
				// The client must be created after both stacks since its options refer to their
				// names.
				objects.ipcClients().replace(ipcClient);

				/* Create the AN_STANDBY_MASTER. */
				AnStandbyMasterOptions anStandbyMasterOptions =
						AnStandbyMasterOptions.Builder.newInstance()
								.setLinkIdentifier(linkIdentifier)
								.setLinkIpcClientName(ipcClient.getName())
								.setMaintenanceActive(false).build();
				// Master and slave share one random link identifier, which pairs them.
				AnStandbyMaster anStandbyMaster =
						AnStandbyMaster.Builder
								.newInstance(CsObjectRecordName
										.newUuidInstance(), anStandbyMasterOptions)
								.setDisabledHere(masterDisabledHere)
								.setFallback(
										!sorts.contains(AnStandbyMaster.SORT))
								.setComment(hotStandbyComment)
								.setMetaData(masterMetaData).build();
				// A type whose sort is not in the configuration's sort set is marked as fallback.
				objects.anStandbyMasters().replace(anStandbyMaster);

				/* Create the AN_STANDBY_SLAVE. */
				AnStandbySlaveOptions anStandbySlaveOptions =
						AnStandbySlaveOptions.Builder.newInstance()
								.setLinkIdentifier(linkIdentifier)
								.setMaintenanceActive(false).build();
				AnStandbySlave anStandbySlave =
						AnStandbySlave.Builder
								.newInstance(CsObjectRecordName
										.newUuidInstance(), anStandbySlaveOptions)
								.setDisabledHere(slaveDisabledHere)
								.setFallback(
										!sorts.contains(AnStandbySlave.SORT))
								.setComment(hotStandbyComment)
								.setMetaData(slaveMetaData).build();
				// The slave is added rather than replaced; its fresh UUID name cannot clash with
				// an existing slave.
				objects.anStandbySlaves().add(anStandbySlave);

				// Runs last because the replacement conditions need the final master and slave
				// objects.
				Migration20210910Utils.createLegacyConditionsReplacements(
						objects, anStandbyMaster, anStandbySlave,
						hotStandbyComment, sorts);
			} else {
				/*
				 * Remove the legacy unused conditions.
				 */
				objects.csConditions()
						.remove(Migration20210910Consts.LEGACY_IS_PRIMARY_SYSTEM_CONDITION,
								false);
				// Removal is attempted for each of the four names whether or not it exists, and
				// the trace line is written either way.
				traceStream
						.appendFmt(getClass(), trsMethod,
								"\"Is Primary System\" condition \"%s\" removed.",
								Migration20210910Consts.LEGACY_IS_PRIMARY_SYSTEM_CONDITION);
				objects.csConditions()
						.remove(Migration20210910Consts.LEGACY_IS_REPLICA_SYSTEM_CONDITION,
								false);
				traceStream
						.appendFmt(getClass(), trsMethod,
								"\"Is Replica System\" condition \"%s\" removed.",
								Migration20210910Consts.LEGACY_IS_REPLICA_SYSTEM_CONDITION);
				objects.csConditions()
						.remove(Migration20210910Consts.LEGACY_IS_SYSTEM_ACTIVE_CONDITION,
								false);
				traceStream
						.appendFmt(getClass(), trsMethod,
								"\"Is System Active\" condition \"%s\" removed.",
								Migration20210910Consts.LEGACY_IS_SYSTEM_ACTIVE_CONDITION);
				objects.csConditions()
						.remove(Migration20210910Consts.LEGACY_IS_SYSTEM_IN_STANDBY_MODE_CONDITION,
								false);
				traceStream
						.appendFmt(getClass(), trsMethod,
								"\"Is System in Standby Mode\" condition \"%s\" removed.",
								Migration20210910Consts.LEGACY_IS_SYSTEM_IN_STANDBY_MODE_CONDITION);
			}
		} finally {
			traceStream.append(getClass(), trsMethod, "Applying updater done.");
		}
	}

	/**
	 * Add a system identifier to the set of replication system identifiers.
	 * 
	 * @param metaData
	 *            Meta data to modify.
	 * @param systemIdentifier
	 *            System identifier to add.
	 * 
	 * @return Modified meta data.
	 */
	private PbStore addReplicationSystemIdentifier(final PbStore metaData,
			final PbIdentifier systemIdentifier) {
		/* Check arguments. */
		PbArguments.checkNotNull(metaData, "metaData");
		// Reads the existing replication options under "anynodefe" and "replication", treating
		// missing stores as empty, then writes them back so other values in the meta data are
		// kept.
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

		/* Get the anynodefe values from the meta data. */
		PbStore anynodefeMetaDataStore =
				metaData.getStore("anynodefe").orElse(null);
		if (anynodefeMetaDataStore == null) {
			anynodefeMetaDataStore = PbStore.getEmptyInstance();
		}

		/* Get the replication values from the meta data. */
		PbStore replicationStore =
				anynodefeMetaDataStore.getStore("replication").orElse(null);
		if (replicationStore == null) {
			replicationStore = PbStore.getEmptyInstance();
		}
		ReplicationOptions replication =
				ReplicationOptions.restore(replicationStore);

		/* Add the new system identifier. */
		PbIdentifierSet.Builder systemIdentifiers =
				replication.getSystemIdentifiers().newBuilder();
		// The identifier is added to any identifiers already in the set and system identifiers are
		// forced on.
		systemIdentifiers.add(systemIdentifier);
		replication =
				replication.newBuilder().setSystemIdentifiersEnabled(true)
						.setSystemIdentifiers(systemIdentifiers.build())
						.build();
		replicationStore = replication.store();

		/* Update the meta data store values. */
		anynodefeMetaDataStore =
				anynodefeMetaDataStore
						.newBuilder()
						.setStore("replication", replicationStore).build();

		return metaData
				.newBuilder()
				.setStore("anynodefe", anynodefeMetaDataStore).build();
	}

	/**
	 * Set if system identifiers are enabled in the replication data.
	 * 
	 * @param metaData
	 *            Meta data to modify.
	 * @param enabled
	 *            Set to true to enable system identifiers.
	 * 
	 * @return Modified meta data.
	 */
	private PbStore setReplicationSystemIdentifiersEnabled(final PbStore metaData,
			final boolean enabled) {
		/* Check arguments. */
		PbArguments.checkNotNull(metaData, "metaData");

		/* Get the anynodefe values from the meta data. */
		PbStore anynodefeMetaDataStore =
				metaData.getStore("anynodefe").orElse(null);
		if (anynodefeMetaDataStore == null) {
			anynodefeMetaDataStore = PbStore.getEmptyInstance();
		}

		/* Get the replication values from the meta data. */
		PbStore replicationStore =
				anynodefeMetaDataStore.getStore("replication").orElse(null);
		if (replicationStore == null) {
			replicationStore = PbStore.getEmptyInstance();
		}
		// Same store path as above, but only the enabled flag changes; any identifier set already
		// stored is kept.
		ReplicationOptions replication =
				ReplicationOptions.restore(replicationStore);

		/* Set the new enabled value. */
		replication =
				replication.newBuilder().setSystemIdentifiersEnabled(enabled)
						.build();
		replicationStore = replication.store();

		/* Update the meta data store values. */
		anynodefeMetaDataStore =
				anynodefeMetaDataStore
						.newBuilder()
						.setStore("replication", replicationStore).build();

		return metaData
				.newBuilder()
				.setStore("anynodefe", anynodefeMetaDataStore).build();
	}

	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP =
			new PbRuntimeModule.StartupFunction() {
				@Override
				protected void startup() {
					// Registers a fresh instance; the shutdown function deregisters another new
					// instance, so deregistration depends on how updaters are matched.
					CsConfigurationUpdaters
							.register(CsConfigurationUpdater
									.newInstance(new Migration20210910ConfigurationUpdaterFunction()));
				}
			};
	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN =
			new PbRuntimeModule.ShutdownFunction() {
				@Override
				protected void shutdown() {
					CsConfigurationUpdaters
							.deregister(CsConfigurationUpdater
									.newInstance(new Migration20210910ConfigurationUpdaterFunction()));
				}
			};
}
