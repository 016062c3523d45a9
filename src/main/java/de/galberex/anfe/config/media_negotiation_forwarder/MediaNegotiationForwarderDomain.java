/*
 * Holds the configuration record for one media negotiation forwarder domain as an immutable object
 * that only its nested Builder can create: from a bare name, restored from a PbStore, copied from
 * an existing record, or converted from an MnsForwarderDomain. Every table operation, such as
 * membership, adding, replacing, reference lookup and traversal, is handed to the
 * mediaNegotiationForwarderDomains section of a ConfigStatusObjectTable or its builder. This class
 * therefore keeps no lookup logic of its own. Conversion in both directions runs through one
 * shared converter instance, whose hooks supply the builders and the default or restored meta
 * data.
 */
package de.galberex.anfe.config.media_negotiation_forwarder;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.mns.forwarder.MnsForwarderOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class MediaNegotiationForwarderDomain
		extends ConfigStatusObjectRecord<MediaNegotiationForwarderOptions, MediaNegotiationForwarderDomainAnynodefeMetaData> {

	/**
	 * Marks records of this kind: getSort returns it, and the restoring Builder constructor passes
	 * it to the superclass together with the store.
	 */
	public static final PbSort SORT = PbSort.newInstance("MNS_FORWARDER_DOMAIN");

	/**
	 * Created once when the class loads and shared by every record and builder, for conversion in
	 * both directions.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	/**
	 * Same as Builder.newInstance(name).build(); to set any other field before building, use the
	 * builder directly.
	 */
	public static MediaNegotiationForwarderDomain newInstance(final CsObjectRecordName name) {

		return MediaNegotiationForwarderDomain.Builder.newInstance(name)
				.build();
	}

	/**
	 * A PbRestorationException raised by the superclass builder while it reads the store reaches
	 * the caller unchanged.
	 */
	public static MediaNegotiationForwarderDomain restore(final CsObjectRecordName name,
			final PbStore store)
			throws PbRestorationException {

		return MediaNegotiationForwarderDomain.Builder.restore(name, store)
				.build();
	}

	/**
	 * The options are passed in separately because they are the anfe-side
	 * MediaNegotiationForwarderOptions, not the MnsForwarderOptions type used on the converted
	 * object.
	 */
	public static MediaNegotiationForwarderDomain fromXzwoObject(final MnsForwarderDomain object,
			final MediaNegotiationForwarderOptions config) {

		return MediaNegotiationForwarderDomain.Builder.fromXzwoObject(object, config)
				.build();
	}

	/**
	 * Private, so Builder.build() is the only way to make an instance.
	 */
	private MediaNegotiationForwarderDomain(final Builder builder) {

		super(builder);
	}

	@Override
	public final PbSort getSort() {

		return SORT;
	}

	/**
	 * Membership is decided by the table's forwarder domain section; a null table fails in
	 * checkNotNull before that section is reached.
	 */
	@Override
	public final boolean containedIn(final ConfigStatusObjectTable objectTable) {

		checkNotNull(objectTable, "objectTable");

		return objectTable.mediaNegotiationForwarderDomains().contains(this);
	}

	@Override
	public final boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {

		checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.mediaNegotiationForwarderDomains()
				.contains(this);
	}

	/**
	 * Adds this record to the builder's forwarder domain section; a duplicate or a name clash is
	 * left to that section to handle.
	 */
	@Override
	public final void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {

		checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.mediaNegotiationForwarderDomains()
				.add(this);
	}

	/**
	 * Hands the lookup by oldName and the replaceReferences flag straight to the section, and
	 * returns whatever optional it produces.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder,
			final boolean replaceReferences) {

		checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.mediaNegotiationForwarderDomains()
				.replace(oldName, this, replaceReferences);
	}

	@Override
	public final ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {

		checkNotNull(objectTable, "objectTable");

		return objectTable.mediaNegotiationForwarderDomains()
				.getReferencedObjects(this);
	}

	/**
	 * Only objectTable is null-checked here; objectTableBuilder goes unchecked to the section,
	 * which adds to it the objects that reference this one.
	 */
	@Override
	public final void addReferencingObjects(final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder objectTableBuilder) {

		checkNotNull(objectTable, "objectTable");

		objectTable.mediaNegotiationForwarderDomains()
				.addReferencingObjects(this, objectTableBuilder);
	}

	@Override
	public final ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {

		checkNotNull(objectTable, "objectTable");

		return objectTable.mediaNegotiationForwarderDomains()
				.getReferencingObject(this);
	}

	@Override
	public final void visit(final ConfigStatusObjectRecordVisitor visitor) {

		checkNotNull(visitor, "visitor");

		visitor.visit(this);
	}

	/**
	 * visitedObjects is the caller's own mutable set, shared across the whole walk, so the section
	 * can see records it has already visited; parent is empty at the root.
	 */
	@Override
	public final void traverse(final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {

		checkNotNull(objectTable, "objectTable");

		objectTable.mediaNegotiationForwarderDomains()
				.traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Use toXzwoObjectBuilder instead when the converted object needs changes before it is built.
	 */
	public final MnsForwarderDomain toXzwoObject(final MnsForwarderOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {

		return toXzwoObjectBuilder(config, options).build();
	}

	public final MnsForwarderDomain.Builder toXzwoObjectBuilder(final MnsForwarderOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {

		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public final Builder newBuilder() {

		return MediaNegotiationForwarderDomain.Builder.copyOf(this);
	}

	/**
	 * Only the options are written, and forDump is passed on to them; privateConfig is not used
	 * for this kind.
	 */
	@Override
	protected final PbStore storeConfig(final boolean forDump,
			final boolean privateConfig) {

		return getConfig().store(forDump);
	}

	/**
	 * Supplies the four hooks the generic converter needs: fresh builders on both sides, plus
	 * default and store-restored meta data.
	 */
	@SuppressWarnings("rawtypes")
	private static final class XzwoConverter extends
			de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord.XzwoConverter<MediaNegotiationForwarderDomain.Builder, MediaNegotiationForwarderOptions, MediaNegotiationForwarderDomainAnynodefeMetaData, MnsForwarderDomain.Builder, MnsForwarderOptions> {

		@Override
		protected MediaNegotiationForwarderDomain.Builder newBuilderInstance(final CsObjectRecordName name) {

			return MediaNegotiationForwarderDomain.Builder.newInstance(name);
		}

		@Override
		protected MnsForwarderDomain.Builder newXzwoBuilderInstance(final CsObjectRecordName name,
				final MnsForwarderOptions config) {

			return MnsForwarderDomain.Builder.newInstance(name, config);
		}

		@Override
		protected MediaNegotiationForwarderDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {

			return MediaNegotiationForwarderDomainAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected MediaNegotiationForwarderDomainAnynodefeMetaData restoreAnynodefeMetaData(
				final PbStore anynodefeMetaDataStore) {

			return MediaNegotiationForwarderDomainAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}
	}

	/**
	 * Each setter override only casts the superclass result back to this Builder, so chained calls
	 * keep the subtype and reach build().
	 */
	@SuppressWarnings("rawtypes")
	public static final class Builder
			extends ConfigStatusObjectRecord.Builder<MediaNegotiationForwarderOptions, MediaNegotiationForwarderDomainAnynodefeMetaData> {

		public static Builder newInstance(final CsObjectRecordName name) {

			return new Builder(name);
		}

		public static Builder copyOf(final MediaNegotiationForwarderDomain source) {

			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name,
				final PbStore store)
				throws PbRestorationException {

			return new Builder(name, store);
		}

		/**
		 * The generic converter method takes a raw CsObjectRecord, hence the cast and the
		 * suppressed unchecked warning.
		 */
		@SuppressWarnings("unchecked")
		public static Builder fromXzwoObject(final MnsForwarderDomain object,
				final MediaNegotiationForwarderOptions config) {

			return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		private Builder(final CsObjectRecordName name) {

			super(name);
		}

		private Builder(final MediaNegotiationForwarderDomain source) {

			super(source);
		}

		/**
		 * The superclass receives SORT together with the store, so the record kind is fixed by
		 * this class and not by the caller.
		 */
		private Builder(final CsObjectRecordName name,
				final PbStore store)
				throws PbRestorationException {

			super(name, SORT, store);
		}

		@Override
		public Builder setName(
				final CsObjectRecordName name) {

			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(
				final boolean enabled) {

			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(
				final boolean disabledHere) {

			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(
				final boolean fallback) {

			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(
				final boolean visible) {

			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(
				final boolean value) {

			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(
				final boolean trMark) {

			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(
				final String name) {

			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(
				final String comment) {

			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(
				final PbStore metaData) {

			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(
				final MediaNegotiationForwarderOptions config) {

			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
				final MediaNegotiationForwarderDomainAnynodefeMetaData anynodefeMetaData) {

			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(
				final ReplicationOptions replication) {

			return (Builder) super.setReplication(replication);
		}

		/**
		 * Changes nothing and returns this builder as it stands.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {

			return this;
		}

		@Override
		public MediaNegotiationForwarderDomain build() {

			return new MediaNegotiationForwarderDomain(this);
		}

		/**
		 * These hooks give the superclass builder the default and store-restored options and meta
		 * data for this kind.
		 */
		@Override
		protected MediaNegotiationForwarderOptions getConfigDefault() {

			return MediaNegotiationForwarderOptions.getDefaultInstance();
		}

		@Override
		protected MediaNegotiationForwarderOptions restoreConfig(final PbStore store) {

			return MediaNegotiationForwarderOptions.restore(store);
		}

		@Override
		protected MediaNegotiationForwarderDomainAnynodefeMetaData getAnynodefeMetaDataDefault() {

			return MediaNegotiationForwarderDomainAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected MediaNegotiationForwarderDomainAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {

			return MediaNegotiationForwarderDomainAnynodefeMetaData.restore(store);
		}
	}
}
