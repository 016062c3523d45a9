/*
 * Defines the immutable object record for a media pump domain, whose configuration is a
 * MediaPumpOptions value. Instances come from a Builder in one of three ways: fresh from a name
 * and options, copied from an existing record, or restored from a store together with the enabled,
 * disabled-here and fallback flags. Every table operation is handed to the mediaPumpDomains
 * section of the given CsObjectTable or its builder, so this class only routes itself to that
 * section. Storing the configuration goes through MediaPumpOptions.store, and restoring it falls
 * back to default options when no configuration store is present.
 */
package de.galberex.xzwo.media.pump;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * {@link CsObjectRecord object record} representing a media pump MediaPumpDomain.
 * All MediaPumpDomain objects are immutable and can only be created and modified using {@link Builder}.
 */
public final class MediaPumpDomain extends CsObjectRecord<MediaPumpOptions> {

	/**
	 * Single sort value returned by getSort on both the record and its builder, and handed to the
	 * base builder when restoring.
	 */
	public static final PbSort SORT = PbSort.newInstance("MEDIA_PUMP_DOMAIN");

	/**
	 * Shortcut for Builder.newInstance(name, config).build(); use the builder directly when other
	 * fields are to be set before building.
	 */
	public static MediaPumpDomain newInstance(final CsObjectRecordName name, final MediaPumpOptions config) {
		return Builder.newInstance(name, config).build();
	}

	/**
	 * Reads the specified values from the specified store.
	 *
	 * @throws PbRestorationException if the store contains unexpected or invalid data
	 */
	public static MediaPumpDomain restore(
		final CsObjectRecordName name,
		final boolean enabled,
		final boolean disabledHere,
		final boolean fallback,
		final PbStore store) throws PbRestorationException {
		return Builder.restore(name, enabled, disabledHere, fallback, store).build();
	}

	/**
	 * Reads the specified values from the specified store.
	 *
	 * @throws PbRestorationException if the store contains unexpected or invalid data or the sort is not {@link #getSort()}
	 */
	public static MediaPumpDomain restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
		// The generic restore decides which record type the store holds, and this overload accepts
		// the result only when it is a MediaPumpDomain.
		final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
		if (object instanceof MediaPumpDomain) {
			return (MediaPumpDomain) object;
		}
		// A store holding another kind of record is rejected rather than converted, and the
		// message names the sort actually found.
		throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
	}

	/**
	 * Private, so within this code records are only made through Builder.build.
	 */
	private MediaPumpDomain(final Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is decided by the table's media pump domain section, not by this record.
		return (objectTable.mediaPumpDomains().contains(this));
	}

	@Override
	public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return (objectTableBuilder.mediaPumpDomains().contains(this));
	}

	@Override
	public void addTo(final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.mediaPumpDomains().add(this);
	}

	@Override
	public PbOptional<? extends CsObjectRecord<?>> replaceIn(
		final CsObjectRecordName oldName,
		final CsObjectTable.Builder objectTableBuilder) {
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The section performs the replacement keyed by oldName; only the builder is null-checked
		// here, and oldName is passed on as given.
		return (objectTableBuilder.mediaPumpDomains().replace(oldName, this));
	}

	@Override
	public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaPumpDomains().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Adds into the given builder rather than returning a new table, so referencing objects of
		// several records can be gathered in one builder; only objectTable is null-checked here.
		objectTable.mediaPumpDomains().addReferencingObjects(this, builder);
	}

	@Override
	public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.mediaPumpDomains().getReferencingObjects(this);
	}

	@Override
	public void traverse(
		final CsObjectTable objectTable,
		final PbOptional<CsObjectRecord<?>> parent,
		final HashSet<CsObjectRecordName> visitedObjects,
		final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(objectTable, "objectTable");
		// The mutable visitedObjects set and the parent are handed on unchanged to the section's
		// traversal.
		objectTable.mediaPumpDomains().traverse(this, parent, visitedObjects, visitor);
	}

	@Override
	public Builder newBuilder() {
		// The copy starts from this record's current values, so changes made on it do not alter
		// this record.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(
		final boolean includeDefaults,
		final boolean includePrivateData,
		final CsConfigurationVariant variant) {
		// Only includeDefaults reaches the options; includePrivateData and variant do not change
		// the stored configuration of this record type.
		return getConfig().store(includeDefaults);
	}

	/** {@link #newBuilder() creates} a builder for {@link MediaPumpDomain} objects. */
	public static final class Builder extends CsObjectRecord.Builder<MediaPumpOptions> {

		public static Builder newInstance(final CsObjectRecordName name, final MediaPumpOptions config) {
			return new Builder(name, config);
		}

		public static Builder copyOf(final MediaPumpDomain source) {
			return new Builder(source);
		}

		/**
		 * Reads the specified values from the specified store.
		 *
		 * @throws PbRestorationException if the store contains unexpected or invalid data
		 */
		public static Builder restore(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store) throws PbRestorationException {
			return new Builder(name, enabled, disabledHere, fallback, store);
		}

		private Builder(final CsObjectRecordName name, final MediaPumpOptions config) {
			super(name, config);
		}

		private Builder(final MediaPumpDomain source) {
			super(source);
		}

		private Builder(
			final CsObjectRecordName name,
			final boolean enabled,
			final boolean disabledHere,
			final boolean fallback,
			final PbStore store) throws PbRestorationException {
			// Passes SORT together with the flags and the store to the base builder.
			super(name, SORT, enabled, disabledHere, fallback, store);
		}

		@Override
		public final PbSort getSort() {
			return SORT;
		}

		@Override
		public Builder setName(final CsObjectRecordName name) {
			// Each setter below only narrows the return type to this Builder, so chained calls can
			// end in a build() that returns a MediaPumpDomain; the cast assumes the base setter
			// returns this same builder.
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
		public Builder setComment(final PbOptional<String> comment) {
			return (Builder) super.setComment(comment);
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
		public Builder setConfig(final MediaPumpOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public MediaPumpDomain build() {
			// Every call creates a new record from the builder's current state.
			return new MediaPumpDomain(this);
		}

		@Override
		protected MediaPumpOptions restoreConfig(final PbOptional<PbStore> store) {
			PbArguments.checkNotNull(store, "store");
			// An absent store yields the shared default options instead of an error, while a
			// present one is parsed by MediaPumpOptions.restore.
			return (store.isPresent()
				? MediaPumpOptions.restore(store.get())
				: MediaPumpOptions.getDefaultInstance());
		}

	}

}
