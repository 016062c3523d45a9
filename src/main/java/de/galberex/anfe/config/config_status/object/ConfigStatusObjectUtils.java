/*
 * Converts object records between the Cs form and the config-status form, including their
 * metadata. Frontend data travels inside the Cs metadata as an "anynodefe" sub-store, and
 * replication settings sit nested under "replication" within it. objectFrom removes that sub-store
 * from the copied metadata and restores replication from it, while objectTo rebuilds it from the
 * record's own anynodefe metadata and replication settings.
 */
package de.galberex.anfe.config.config_status.object;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;

public final class ConfigStatusObjectUtils {
	
	/**
	 * Returns the anynodefe metadata with its replication part removed, or an empty store when the
	 * record has no anynodefe section.
	 */
	public static PbStore anynodefeMetaDataStoreFrom(CsObjectRecord<?> object) {
		checkNotNull(object, "object");
		PbStore.Builder metaData = object.getMetaData().newBuilder();
		PbStore anynodefeMetaDataStore = metaData.getStore("anynodefe").orElse(null);
		if( anynodefeMetaDataStore == null ) {
			return PbStore.getEmptyInstance();
		}
		anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder().delStore("replication").build();
		return anynodefeMetaDataStore;
	}
	
	/**
	 * Gives an empty store when either the anynodefe section or its replication part is missing.
	 */
	public static PbStore replicationStoreFrom(CsObjectRecord<?> object) {
		checkNotNull(object, "object");
		PbStore anynodefeMetaDataStore = object.getMetaData().getStore("anynodefe").orElse(null);
		if( anynodefeMetaDataStore == null ) {
			return PbStore.getEmptyInstance();
		}
		return anynodefeMetaDataStore.getStore("replication").orElse(PbStore.getEmptyInstance());
	}
	
	
	/**
	 * An absent comment becomes the empty string. The copied metadata leaves out the anynodefe
	 * section, whose replication part is carried over as ReplicationOptions instead.
	 */
	public static void objectFrom(ConfigStatusObjectRecord.Builder<?, ?> dst, CsObjectRecord<?> src) {
		checkNotNull(src, "src");
		ReplicationOptions replication = ReplicationOptions.restore(replicationStoreFrom(src));
		PbStore metaData = src.getMetaData().newBuilder().delStore("anynodefe").build();
		dst.setEnabled(src.isEnabled())
			.setDisabledHere(src.isDisabledHere())
			.setFallback(src.isFallback())
			.setComment(src.getComment().orElse(""))
			.setVisible(src.isVisible())
			.setProtected(src.isProtected())
			.setTrMark(src.isTrMark())
			.setReplication(replication)
			.setMetaData(metaData);
	}
	
	/**
	 * Fallback is set whenever the target's sort is not among the supported sorts in options.
	 */
	public static void objectTo(CsObjectRecord.Builder<?> dst, ConfigStatusObjectRecord<?, ?> src, AnynodeCsConfigurationGenerationOptions options) {
		checkNotNull(dst, "dst");
		checkNotNull(src, "src");
		checkNotNull(options, "options");
		PbStore anynodefeMetaDataStore = src.getAnynodefeMetaData().store(false, true);
		anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder().setStore("replication", src.getReplication().store()).build();
		PbStore metaData = src.getMetaData().newBuilder().setStore("anynodefe", anynodefeMetaDataStore).build();
		dst.setEnabled(src.isEnabled())
			.setDisabledHere(src.isDisabledHere())
			.setFallback(!options.getSupportedSorts().contains(dst.getSort()))
			.setComment(src.getComment())
			.setVisible(src.isVisible())
			.setProtected(src.isProtected())
			.setTrMark(src.isTrMark())
			.setMetaData(metaData);
		// When replication options apply, the disabledHere value set above is overwritten. With
		// system identifiers enabled, the record is disabled here unless the local identifier is
		// listed; otherwise it is enabled here.
		if( options.isApplyReplicationOptions() ) {
			if( src.getReplication().isSystemIdentifiersEnabled() ) {
				dst.setDisabledHere(! src.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier()));
			} else {
				dst.setDisabledHere(false);
			}
		}
	}
	
	
	private ConfigStatusObjectUtils() {
		// intentionally do nothing
	}
}
