/*
 * Converts between separate standby master and standby slave records in a CS object table and
 * combined HotStandby objects in a config status table, in both directions. extractFrom drains
 * masters and slaves from the source table, pairs them by equal link identifier, and turns each
 * pair or leftover into one HotStandby through objectFrom, which calls optionsFrom and the
 * masterOptionsFrom/slaveOptionsFrom overloads. insertInto goes the other way: objectToMaster and
 * objectToSlave split each HotStandby back into at most one master and one slave record. On the CS
 * side the replication options live in a "replication" substore of the "anynodefe" metadata store;
 * on the HotStandby side they live in the per-side master and slave options.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbUnreachableCodeError;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterOptions;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.object.CsSortObjectTable;
import de.galberex.pb.PbIdentifier;

/**
 * Holds static conversion helpers only; the private constructor blocks instantiation.
 */
public final class HotStandbyRewriteUtils {
	/**
	 * Every master is removed from src in the first loop and every remaining slave in the second,
	 * so src ends with no records of either sort. Example: masters A (link x) and B (no link) with
	 * slaves S (link x) and T (link y) yield three HotStandbys: A+S, B alone, and T alone.
	 */
	public static void extractFrom(ConfigStatusObjectTable.Builder dst, CsObjectTable.Builder src) {
		PbArguments.checkNotNull(src, "src");
		PbArguments.checkNotNull(dst, "dst");

		{
			// One flag value is passed to every iterator removal in this block.
			final boolean removeReferences = false;
			anStandbyMasterLoop:
			for (CsSortObjectTable.Builder.ObjectIterator<AnStandbyMaster> anStandbyMasterIt = src.anStandbyMasters().iterator();
					anStandbyMasterIt.hasNext(); ) {
				AnStandbyMaster anStandbyMaster = anStandbyMasterIt.next();
				// A master without a link identifier is never compared with slaves and falls
				// through to the unpaired add below.
				PbOptional<PbIdentifier> masterLinkIdentifier = anStandbyMaster.getConfig().getLinkIdentifier();
				if (masterLinkIdentifier.isPresent()) {
					for (CsSortObjectTable.Builder.ObjectIterator<AnStandbySlave> anStandbySlaveIt = src.anStandbySlaves().iterator();
							anStandbySlaveIt.hasNext(); ) {
						AnStandbySlave anStandbySlave = anStandbySlaveIt.next();
						PbOptional<PbIdentifier> slaveLinkIdentifier = anStandbySlave.getConfig().getLinkIdentifier();
						// The first slave with an equal identifier is taken. Any later slaves
						// sharing that identifier stay in src and become standalone objects in the
						// second loop.
						if (slaveLinkIdentifier.isPresent() && masterLinkIdentifier.get().equals(slaveLinkIdentifier.get())) {
							dst.hotStandbys().add(HotStandbyRewriteUtils.objectFrom(masterLinkIdentifier,
									PbOptional.of(anStandbyMaster),
									PbOptional.of(anStandbySlave)));
							// Removing the matched slave here keeps it from being paired again
							// with a later master or emitted again as a leftover in the slave
							// loop.
							anStandbyMasterIt.remove(removeReferences);
							anStandbySlaveIt.remove(removeReferences);
							// Jumps to the next master so the unpaired add below is skipped for a
							// master that was already paired.
							continue anStandbyMasterLoop;
						}
					} // anStandbySlaveIt
				}
				// Reached when the master has no link identifier or no slave matched it. The
				// identifier, possibly empty, is still stored on the HotStandby.
				dst.hotStandbys().add(HotStandbyRewriteUtils.objectFrom(masterLinkIdentifier, PbOptional.of(anStandbyMaster), PbOptional.empty()));
				anStandbyMasterIt.remove(removeReferences);
			} // anStandbyMasterIt
			// Only slaves that no master claimed are still in src at this point, and each becomes
			// its own HotStandby without a master side.
			for (CsSortObjectTable.Builder.ObjectIterator<AnStandbySlave> anStandbySlaveIt = src.anStandbySlaves().iterator();
					anStandbySlaveIt.hasNext(); ) {
				AnStandbySlave anStandbySlave = anStandbySlaveIt.next();
				PbOptional<PbIdentifier> slaveLinkIdentifier = anStandbySlave.getConfig().getLinkIdentifier();
				dst.hotStandbys().add(HotStandbyRewriteUtils.objectFrom(slaveLinkIdentifier, PbOptional.empty(), PbOptional.of(anStandbySlave)));
				anStandbySlaveIt.remove(removeReferences);
			} // anStandbySlaveIt
		}
	}

	/**
	 * When both sides are given, the shared flags, comment and metadata come from the master and
	 * the slave's are ignored. The name follows the same preference through objectNameFrom. The
	 * per-side settings from both records go into the config through optionsFrom.
	 */
	public static HotStandby objectFrom(PbOptional<PbIdentifier> linkIdentifier, PbOptional<AnStandbyMaster> anStandbyMaster, PbOptional<AnStandbySlave> anStandbySlave) {
		PbArguments.checkNotNull(anStandbyMaster, "anStandbyMaster");
		PbArguments.checkNotNull(anStandbySlave, "anStandbySlave");
		// This check is what makes the final else branch in the selection below unreachable.
		PbArguments.checkTrue(anStandbyMaster.isPresent() || anStandbySlave.isPresent(), "anStandbyMaster.isPresent() || anStandbySlave.isPresent()");

		HotStandbyOptions config = HotStandbyRewriteUtils.optionsFrom(linkIdentifier, anStandbyMaster, anStandbySlave);
		CsObjectRecordName name = HotStandbyRewriteUtils.objectNameFrom(anStandbyMaster, anStandbySlave);
		boolean enabled;
		boolean fallback;
		String comment;
		boolean visible;
		boolean protectedObj;
		boolean trMark;
		PbStore.Builder metaData;
		// The master is checked first, so it wins over the slave whenever both are present.
		if (anStandbyMaster.isPresent()) {
			enabled = anStandbyMaster.get().isEnabled();
			fallback = anStandbyMaster.get().isFallback();
			comment = anStandbyMaster.get().getComment().orElse("");
			visible = anStandbyMaster.get().isVisible();
			protectedObj = anStandbyMaster.get().isProtected();
			trMark = anStandbyMaster.get().isTrMark();
			metaData = anStandbyMaster.get().getMetaData().newBuilder();
		} else if (anStandbySlave.isPresent()) {
			enabled = anStandbySlave.get().isEnabled();
			fallback = anStandbySlave.get().isFallback();
			comment = anStandbySlave.get().getComment().orElse("");
			visible = anStandbySlave.get().isVisible();
			protectedObj = anStandbySlave.get().isProtected();
			trMark = anStandbySlave.get().isTrMark();
			metaData = anStandbySlave.get().getMetaData().newBuilder();
		} else {
			throw new PbUnreachableCodeError();
		}
		// The defaults instance is used when the source record has no "anynodefe" metadata store.
		HotStandbyAnynodefeMetaData anynodefeMetaData = HotStandbyAnynodefeMetaData.getDefaultInstance();
		PbStore anynodefeMetaDataStore = metaData.getStore("anynodefe").orElse(null);
		if (anynodefeMetaDataStore != null) {
			// The replication substore is dropped before restoring because the replication
			// settings are carried in the side options that masterOptionsFrom and slaveOptionsFrom
			// read.
			anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder()
					.delStore("replication")
					.build();
			anynodefeMetaData = HotStandbyAnynodefeMetaData.restore(anynodefeMetaDataStore);
			// Removes the store from the generic metadata builder so the data is held only in the
			// typed anynodefe metadata and not twice.
			metaData.delStore("anynodefe");
		}
		HotStandby.Builder builder = HotStandby.Builder.newInstance(name);
		// Object-level disabled-here and replication are set to neutral values. The real per-side
		// values sit in the master and slave options built above.
		builder.setConfig(config)
				.setEnabled(enabled)
				.setDisabledHere(false)
				.setFallback(fallback)
				.setComment(comment)
				.setVisible(visible)
				.setProtected(protectedObj)
				.setTrMark(trMark)
				.setReplication(ReplicationOptions.getDefaultInstance())
				.setMetaData(metaData.build())
				.setAnynodefeMetaData(anynodefeMetaData);
		return builder.build();
	}

	/**
	 * Picks the master's record name when a master is present, otherwise the slave's, matching the
	 * preference in objectFrom.
	 */
	public static CsObjectRecordName objectNameFrom(PbOptional<AnStandbyMaster> anStandbyMaster, PbOptional<AnStandbySlave> anStandbySlave) {
		PbArguments.checkNotNull(anStandbyMaster, "anStandbyMaster");
		PbArguments.checkNotNull(anStandbySlave, "anStandbySlave");
		PbArguments.checkTrue(anStandbyMaster.isPresent() || anStandbySlave.isPresent(), "anStandbyMaster.isPresent() || anStandbySlave.isPresent()");

		CsObjectRecordName name;
		if (anStandbyMaster.isPresent()) {
			name = anStandbyMaster.get().getName();
		} else if (anStandbySlave.isPresent()) {
			name = anStandbySlave.get().getName();
		} else {
			throw new PbUnreachableCodeError();
		}
		return name;
	}

	/**
	 * Unlike objectFrom, this does not require either side to be present. With both empty it
	 * builds options with neither a master nor a slave. The link identifier is passed through
	 * unchanged and may be empty.
	 */
	public static HotStandbyOptions optionsFrom(PbOptional<PbIdentifier> linkIdentifier, PbOptional<AnStandbyMaster> anStandbyMaster, PbOptional<AnStandbySlave> anStandbySlave) {
		PbArguments.checkNotNull(anStandbyMaster, "anStandbyMaster");
		PbArguments.checkNotNull(anStandbySlave, "anStandbySlave");

		HotStandbyOptions.Builder builder = HotStandbyOptions.Builder.newInstance();
		builder.setLinkIdentifier(linkIdentifier);
		if (anStandbyMaster.isPresent()) {
			builder.setMaster(HotStandbyRewriteUtils.masterOptionsFrom(anStandbyMaster.get()));
		} else {
			builder.setMaster(PbOptional.empty());
		}
		if (anStandbySlave.isPresent()) {
			builder.setSlave(HotStandbyRewriteUtils.slaveOptionsFrom(anStandbySlave.get()));
		} else {
			builder.setSlave(PbOptional.empty());
		}
		return builder.build();
	}

	/**
	 * Replication stays at the defaults unless the record's metadata has an "anynodefe" store
	 * containing a "replication" substore.
	 */
	public static HotStandbyMasterOptions masterOptionsFrom(AnStandbyMaster object) {
		PbArguments.checkNotNull(object, "object");

		ReplicationOptions replication = ReplicationOptions.getDefaultInstance();
		PbStore anynodefeMetaDataStore = object.getMetaData().getStore("anynodefe").orElse(null);
		if (anynodefeMetaDataStore != null) {
			PbOptional<PbStore> replicationStore = anynodefeMetaDataStore.getStore("replication");
			if (replicationStore.isPresent()) {
				replication = ReplicationOptions.restore(replicationStore.get());
			}
		}
		// The record's own name is stored as the xzwo name so that objectToMaster can later
		// recreate the record under the same name instead of a fresh UUID.
		return HotStandbyRewriteUtils.masterOptionsFrom(object.getConfig(),
				PbOptional.of(object.getName()),
				object.isDisabledHere(),
				replication);
	}

	/**
	 * Copies the master settings field by field, including the unknown options, so unrecognised
	 * settings survive a round trip. The link identifier is not copied here because it is kept on
	 * HotStandbyOptions.
	 */
	public static HotStandbyMasterOptions masterOptionsFrom(AnStandbyMasterOptions options, PbOptional<CsObjectRecordName> xzwoName, boolean disabledHere, ReplicationOptions replication) {
		PbArguments.checkNotNull(options, "options");

		HotStandbyMasterOptions.Builder builder = HotStandbyMasterOptions.Builder.newInstance();
		builder.setXzwoName(xzwoName)
				.setMaintenanceActive(options.getMaintenanceActive())
				.setConditionName(options.getCsConditionName())
				.setLinkIpcClientName(options.getLinkIpcClientName())
				.setLinkMinRetryTimeout(options.getLinkMinRetryTimeout())
				.setLinkMaxRetryTimeout(options.getLinkMaxRetryTimeout())
				.setLinkPingInterval(options.getLinkPingInterval())
				.setLinkActivityTimeout(options.getLinkActivityTimeout())
				.setHandoverConditionName(options.getHandoverCsConditionName())
				.setHandoverHold(options.getHandoverHold())
				.setRecoveryMode(options.getRecoveryMode())
				.setRecoveryConditionName(options.getRecoveryCsConditionName())
				.setRecoveryHold(options.getRecoveryHold())
				.setRecoveryTimeout(options.getRecoveryTimeout())
				.setDisabledHere(disabledHere)
				.setReplication(replication)
				.setUnknownOptions(options.getUnknownOptions());
		return builder.build();
	}

	/**
	 * Mirrors the master variant: replication is read from the "anynodefe"/"replication" metadata
	 * substore if present, otherwise the defaults are used.
	 */
	public static HotStandbySlaveOptions slaveOptionsFrom(AnStandbySlave object) {
		PbArguments.checkNotNull(object, "object");

		ReplicationOptions replication = ReplicationOptions.getDefaultInstance();
		PbStore anynodefeMetaDataStore = object.getMetaData().getStore("anynodefe").orElse(null);
		if (anynodefeMetaDataStore != null) {
			PbOptional<PbStore> replicationStore = anynodefeMetaDataStore.getStore("replication");
			if (replicationStore.isPresent()) {
				replication = ReplicationOptions.restore(replicationStore.get());
			}
		}
		return HotStandbyRewriteUtils.slaveOptionsFrom(object.getConfig(),
				PbOptional.of(object.getName()),
				object.isDisabledHere(),
				replication);
	}

	/**
	 * The slave carries fewer settings than the master. The unknown options are again copied so a
	 * round trip keeps them.
	 */
	public static HotStandbySlaveOptions slaveOptionsFrom(AnStandbySlaveOptions options, PbOptional<CsObjectRecordName> xzwoName, boolean disabledHere, ReplicationOptions replication) {
		PbArguments.checkNotNull(options, "options");

		HotStandbySlaveOptions.Builder builder = HotStandbySlaveOptions.Builder.newInstance();
		builder.setXzwoName(xzwoName)
				.setMaintenanceActive(options.getMaintenanceActive())
				.setConditionName(options.getCsConditionName())
				.setLinkInitialStandbyTimeout(options.getLinkInitialStandbyTimeout())
				.setRecoveryConditionName(options.getRecoveryCsConditionName())
				.setDisabledHere(disabledHere)
				.setReplication(replication)
				.setUnknownOptions(options.getUnknownOptions());
		return builder.build();
	}

	/**
	 * Each HotStandby yields a master, a slave, both, or neither, depending on which sides its
	 * config holds. Each produced record is passed to replace on the matching table of dst.
	 */
	public static void insertInto(CsObjectTable.Builder dst, ConfigStatusObjectTable src, AnynodeCsConfigurationGenerationOptions options) {
		PbArguments.checkNotNull(src, "src");
		PbArguments.checkNotNull(dst, "dst");

		for (HotStandby hotStandby : src.hotStandbys()) {
			PbOptional<AnStandbyMaster> anStandbyMaster = HotStandbyRewriteUtils.objectToMaster(hotStandby, options);
			if (anStandbyMaster.isPresent()) {
				dst.anStandbyMasters().replace(anStandbyMaster.get());
			}
			PbOptional<AnStandbySlave> anStandbySlave = HotStandbyRewriteUtils.objectToSlave(hotStandby, options);
			if (anStandbySlave.isPresent()) {
				dst.anStandbySlaves().replace(anStandbySlave.get());
			}
		} // hotStandbys
	}

	/**
	 * Returns empty when the config has no master side. Otherwise it rebuilds the record's
	 * metadata by storing the typed anynodefe metadata and putting the master's replication
	 * options back into its "replication" substore, which reverses what objectFrom and
	 * masterOptionsFrom took apart.
	 */
	public static PbOptional<AnStandbyMaster> objectToMaster(HotStandby object, AnynodeCsConfigurationGenerationOptions options) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(options, "options");

		HotStandbyOptions config = object.getConfig();
		if (!config.getMaster().isPresent()) {
			return PbOptional.empty();
		}
		HotStandbyMasterOptions masterOptions = config.getMaster().get();
		PbStore anynodefeMetaDataStore = object.getAnynodefeMetaData().store(false, true);
		anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder()
				.setStore("replication", masterOptions.getReplication().store())
				.build();
		PbStore metaData = object.getMetaData().newBuilder()
				.setStore("anynodefe", anynodefeMetaDataStore)
				.build();
		// Reuses the stored xzwo name when there is one. Otherwise a new UUID-based record name is
		// generated, so a HotStandby created without a source master gets a fresh name on each
		// call.
		AnStandbyMaster.Builder builder = AnStandbyMaster.Builder.newInstance(masterOptions.getXzwoName().orElse(CsObjectRecordName.newUuidInstance()),
				HotStandbyRewriteUtils.objectToMasterOptions(config.getLinkIdentifier(), masterOptions));
		builder.setEnabled(object.isEnabled())
				.setDisabledHere(masterOptions.isDisabledHere())
				.setFallback(!options.getSupportedSorts().contains(builder.getSort()))
				.setComment(object.getComment())
				.setVisible(object.isVisible())
				.setProtected(object.isProtected())
				.setTrMark(object.isTrMark())
				.setMetaData(metaData);
		// When replication options are applied, the stored disabled-here value is overridden.
		// Example: with system identifiers enabled and the list {s1, s2}, a system identifier s3
		// gives disabled-here true and s1 gives false. With system identifiers not enabled it is
		// always false. When replication options are not applied, the value from the master
		// options stays.
		if (options.isApplyReplicationOptions()) {
			if (masterOptions.getReplication().isSystemIdentifiersEnabled()) {
				builder.setDisabledHere(!masterOptions.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier()));
			} else {
				builder.setDisabledHere(false);
			}
		}
		return PbOptional.of(builder.build());
	}
	
	/**
	 * Reverses the four-argument masterOptionsFrom and adds the link identifier, which the
	 * HotStandby keeps once for both sides.
	 */
	public static AnStandbyMasterOptions objectToMasterOptions(PbOptional<PbIdentifier> linkIdentifier, HotStandbyMasterOptions masterOptions) {
		PbArguments.checkNotNull(masterOptions, "masterOptions");

		AnStandbyMasterOptions.Builder builder = AnStandbyMasterOptions.Builder.newInstance();
		builder.setMaintenanceActive(masterOptions.getMaintenanceActive())
				.setLinkIdentifier(linkIdentifier)
				.setCsConditionName(masterOptions.getConditionName())
				.setLinkIpcClientName(masterOptions.getLinkIpcClientName())
				.setLinkMinRetryTimeout(masterOptions.getLinkMinRetryTimeout())
				.setLinkMaxRetryTimeout(masterOptions.getLinkMaxRetryTimeout())
				.setLinkPingInterval(masterOptions.getLinkPingInterval())
				.setLinkActivityTimeout(masterOptions.getLinkActivityTimeout())
				.setHandoverCsConditionName(masterOptions.getHandoverConditionName())
				.setHandoverHold(masterOptions.getHandoverHold())
				.setRecoveryMode(masterOptions.getRecoveryMode())
				.setRecoveryCsConditionName(masterOptions.getRecoveryConditionName())
				.setRecoveryHold(masterOptions.getRecoveryHold())
				.setRecoveryTimeout(masterOptions.getRecoveryTimeout())
				.setUnknownOptions(masterOptions.getUnknownOptions())
				.build();
		return builder.build();
	}

	/**
	 * Mirrors objectToMaster for the slave side: it returns empty without a slave config, rebuilds
	 * the metadata with the slave's replication substore, and applies the same fallback and
	 * disabled-here rules.
	 */
	public static PbOptional<AnStandbySlave> objectToSlave(HotStandby object, AnynodeCsConfigurationGenerationOptions options) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(options, "options");

		HotStandbyOptions config = object.getConfig();
		if (!config.getSlave().isPresent()) {
			return PbOptional.empty();
		}
		HotStandbySlaveOptions slaveOptions = config.getSlave().get();
		PbStore anynodefeMetaDataStore = object.getAnynodefeMetaData().store(false, true);
		anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder()
				.setStore("replication", slaveOptions.getReplication().store())
				.build();
		PbStore metaData = object.getMetaData().newBuilder()
				.setStore("anynodefe", anynodefeMetaDataStore)
				.build();
		// As with the master, a missing xzwo name leads to a newly generated UUID record name.
		AnStandbySlave.Builder builder = AnStandbySlave.Builder.newInstance(slaveOptions.getXzwoName().orElse(CsObjectRecordName.newUuidInstance()),
				HotStandbyRewriteUtils.objectToSlaveOptions(config.getLinkIdentifier(), slaveOptions));
		builder.setEnabled(object.isEnabled())
				.setDisabledHere(slaveOptions.isDisabledHere())
				.setFallback(!options.getSupportedSorts().contains(builder.getSort()))
				.setComment(object.getComment())
				.setVisible(object.isVisible())
				.setProtected(object.isProtected())
				.setTrMark(object.isTrMark())
				.setMetaData(metaData);
		// Uses the same system-identifier rule as the master: disabled here unless the identifier
		// list is enabled and contains this system's identifier.
		if (options.isApplyReplicationOptions()) {
			if (slaveOptions.getReplication().isSystemIdentifiersEnabled()) {
				builder.setDisabledHere(!slaveOptions.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier()));
			} else {
				builder.setDisabledHere(false);
			}
		}
		return PbOptional.of(builder.build());
	}

	/**
	 * Reverses the four-argument slaveOptionsFrom and adds back the shared link identifier.
	 */
	public static AnStandbySlaveOptions objectToSlaveOptions(PbOptional<PbIdentifier> linkIdentifier, HotStandbySlaveOptions slaveOptions) {
		PbArguments.checkNotNull(slaveOptions, "slaveOptions");

		AnStandbySlaveOptions.Builder builder = AnStandbySlaveOptions.Builder.newInstance();
		builder.setMaintenanceActive(slaveOptions.getMaintenanceActive())
				.setCsConditionName(slaveOptions.getConditionName())
				.setLinkIdentifier(linkIdentifier)
				.setLinkInitialStandbyTimeout(slaveOptions.getLinkInitialStandbyTimeout())
				.setRecoveryCsConditionName(slaveOptions.getRecoveryConditionName())
				.setUnknownOptions(slaveOptions.getUnknownOptions());
		return builder.build();
	}

	/**
	 * Returns the first master in the table whose link identifier equals the slave's. The result
	 * is empty when the slave has no identifier or no master matches.
	 */
	public static PbOptional<AnStandbyMaster> findLinkedMaster(AnStandbySlave object, CsObjectTable objectTable) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(objectTable, "objectTable");

		PbOptional<PbIdentifier> slaveLinkIdentifier = object.getConfig().getLinkIdentifier();
		if (slaveLinkIdentifier.isPresent()) {
			for (AnStandbyMaster master : objectTable.anStandbyMasters()) {
				PbOptional<PbIdentifier> masterLinkIdentifier = master.getConfig().getLinkIdentifier();
				if (masterLinkIdentifier.isPresent() && slaveLinkIdentifier.get().equals(masterLinkIdentifier.get())) {
					return PbOptional.of(master);
				}
			} // master
		}
		return PbOptional.empty();
	}

	/**
	 * Returns the first slave whose link identifier equals the master's, using the same matching
	 * rule as extractFrom. The result is empty when the master has no identifier or no slave
	 * matches.
	 */
	public static PbOptional<AnStandbySlave> findLinkedSlave(AnStandbyMaster object, CsObjectTable objectTable) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(objectTable, "objectTable");

		PbOptional<PbIdentifier> masterLinkIdentifier = object.getConfig().getLinkIdentifier();
		if (masterLinkIdentifier.isPresent()) {
			for (AnStandbySlave slave : objectTable.anStandbySlaves()) {
				PbOptional<PbIdentifier> slaveLinkIdentifier = slave.getConfig().getLinkIdentifier();
				if (slaveLinkIdentifier.isPresent() && masterLinkIdentifier.get().equals(slaveLinkIdentifier.get())) {
					return PbOptional.of(slave);
				}
			} // slave
		}
		return PbOptional.empty();
	}

	/** Prevent instantiation by client code. */
	private HotStandbyRewriteUtils() {
		// empty
	}
}
