/*
 * Represents a static dial string directory as a config status record and links it both to the
 * object table and to its UsrtelDirectory form. Instances come only from the nested Builder, which
 * can start from a name, copy an existing record, restore from a PbStore or convert a
 * UsrtelDirectory. build() then passes the builder to the Directory base constructor. All table
 * operations (membership, insertion, replacement, reference lookup and traversal) go to the
 * table's staticDialStringDirectories() collection, with this record as the argument. Conversion
 * in both directions goes through one shared XzwoConverter, which gives the generic converter base
 * the builder and metadata factories for this type.
 */
package de.galberex.anfe.config.static_dial_string_directory;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usrtel.UsrtelDirectory;
import de.galberex.xzwo.usrtel.UsrtelOptions;

import java.util.HashSet;

public final class StaticDialStringDirectory
		extends Directory<StaticDialStringDirectoryOptions, StaticDialStringDirectoryAnynodefeMetaData> {
	/**
	 * Returned by getSort and passed to the base builder constructor when a record is restored
	 * from a store.
	 */
	public static final PbSort SORT = PbSort.newInstance("USRTEL_DIRECTORY");

	/**
	 * Shared by toXzwoObjectBuilder and Builder.fromXzwoObject; the converter declares no fields,
	 * so sharing one instance carries no per-call state here.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static StaticDialStringDirectory newInstance(final CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	/**
	 * Reads the record through the Builder's store constructor, which may throw
	 * PbRestorationException; build() runs only after restoration succeeds.
	 */
	public static StaticDialStringDirectory restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	public static StaticDialStringDirectory fromXzwoObject(
			final UsrtelDirectory object,
			final StaticDialStringDirectoryOptions config) {
		return Builder.fromXzwoObject(object, config).build();
	}

	private StaticDialStringDirectory(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return StaticDialStringDirectory.SORT;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable) {
		// Looks only in the table's static dial string directory collection, so a record of
		// another kind with the same name does not count.
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.staticDialStringDirectories().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.staticDialStringDirectories().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.staticDialStringDirectories().add(this);
	}

	/**
	 * The entry named oldName is replaced by this record in the builder's collection, and
	 * replaceReferences is handed on unchanged; the returned optional comes straight from that
	 * collection.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
			final CsObjectRecordName oldName,
			final ConfigStatusObjectTable.Builder objectTableBuilder,
			final boolean replaceReferences) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.staticDialStringDirectories().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.staticDialStringDirectories().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(
			final ConfigStatusObjectTable objectTable,
			final ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The objects that reference this record, as found by the collection in objectTable, are
		// added to the given builder instead of being returned as a new table.
		objectTable.staticDialStringDirectories().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.staticDialStringDirectories().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	/**
	 * Parent and visitedObjects are passed through unchanged to the collection's traverse, which
	 * decides the walk; the set is owned by the caller and shared across the whole traversal.
	 */
	@Override
	public void traverse(
			final ConfigStatusObjectTable objectTable,
			final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final ConfigStatusObjectRecordTraverseVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.staticDialStringDirectories().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Builds the UsrtelDirectory at once; use toXzwoObjectBuilder when the result must be adjusted
	 * before it is built.
	 */
	public final UsrtelDirectory toXzwoObject(
			final UsrtelOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		return toXzwoObjectBuilder(config, options).build();
	}

	public final UsrtelDirectory.Builder toXzwoObjectBuilder(
			final UsrtelOptions config,
			final AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	/**
	 * Returns a builder seeded with this record's state through copyOf; changes go into the
	 * builder, and a new record comes from its build().
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Only the config options are written, with includeDefaults deciding whether default values
	 * appear; includePrivateData is not passed to the options store.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
		return this.getConfig().store(includeDefaults);
	}

	/**
	 * Each setter override calls the base setter and casts the result back, so chained calls keep
	 * returning this Builder and end in a build() that yields StaticDialStringDirectory without a
	 * cast.
	 */
	public static final class Builder
			extends Directory.Builder<
													StaticDialStringDirectoryOptions,
													StaticDialStringDirectoryAnynodefeMetaData> {
		public static StaticDialStringDirectory.Builder newInstance(final CsObjectRecordName name) {
			return new StaticDialStringDirectory.Builder(name);
		}

		public static StaticDialStringDirectory.Builder copyOf(final StaticDialStringDirectory source) {
			return new StaticDialStringDirectory.Builder(source);
		}

		public static StaticDialStringDirectory.Builder restore(final CsObjectRecordName name, final PbStore store)
				throws PbRestorationException {
			return new StaticDialStringDirectory.Builder(name, store);
		}

		public static StaticDialStringDirectory.Builder fromXzwoObject(
				final UsrtelDirectory object,
				final StaticDialStringDirectoryOptions config) {
			// Delegates to the shared converter, which gets its builder through newBuilderInstance
			// and uses the given options for the resulting record.
			return StaticDialStringDirectory.XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(final CsObjectRecordName name) {
			super(name);
		}

		private Builder(final StaticDialStringDirectory source) {
			super(source);
		}

		/**
		 * Passes SORT with the store so the base builder restores the record as this sort.
		 */
		private Builder(final CsObjectRecordName name, final PbStore store)
				throws PbRestorationException {
			super(name, StaticDialStringDirectory.SORT, store);
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(final String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final StaticDialStringDirectoryOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
				final StaticDialStringDirectoryAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		/**
		 * The options are rebuilt through their own builder and set back, and this happens only
		 * when a name is present. For example, a config holding a XzwoUsrDirectoryName becomes a
		 * copy with that name empty, while a config without one leaves the builder untouched.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			StaticDialStringDirectoryOptions config = this.getConfig();
			if (config.getXzwoUsrDirectoryName().isPresent()) {
				config = config.newBuilder()
						.setXzwoUsrDirectoryName(PbOptional.empty())
						.build();
				this.setConfig(config);
			}
			return this;
		}

		@Override
		public StaticDialStringDirectory build() {
			return new StaticDialStringDirectory(this);
		}

		/**
		 * Supplies the default options the base builder uses for this record type.
		 */
		@Override
		protected StaticDialStringDirectoryOptions getConfigDefault() {
			return StaticDialStringDirectoryOptions.getDefaultInstance();
		}

		/**
		 * Turns the options store handed in by the base builder into
		 * StaticDialStringDirectoryOptions.
		 */
		@Override
		protected StaticDialStringDirectoryOptions restoreConfig(final PbStore store) {
			return StaticDialStringDirectoryOptions.restore(store);
		}

		@Override
		protected StaticDialStringDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return StaticDialStringDirectoryAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected StaticDialStringDirectoryAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
			return StaticDialStringDirectoryAnynodefeMetaData.restore(store);
		}
	}

	/**
	 * Gives the generic converter only what differs per type: the metadata default and restore,
	 * plus factories for both the record builder and the UsrtelDirectory builder.
	 */
	private static final class XzwoConverter
			extends ConfigStatusObjectRecord.XzwoConverter<
								Builder,
								StaticDialStringDirectoryOptions,
								StaticDialStringDirectoryAnynodefeMetaData,
								UsrtelDirectory.Builder,
								UsrtelOptions> {
		@Override
		protected StaticDialStringDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return StaticDialStringDirectoryAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected StaticDialStringDirectoryAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
			return StaticDialStringDirectoryAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(final CsObjectRecordName name) {
			return StaticDialStringDirectory.Builder.newInstance(name);
		}

		/**
		 * The UsrtelDirectory builder is started from the record name together with the caller's
		 * UsrtelOptions.
		 */
		@Override
		protected UsrtelDirectory.Builder newXzwoBuilderInstance(
				final CsObjectRecordName name,
				final UsrtelOptions config) {
			return UsrtelDirectory.Builder.newInstance(name, config);
		}
	}
}
