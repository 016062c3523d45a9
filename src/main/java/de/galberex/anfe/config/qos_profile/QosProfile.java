/*
 * Models one QoS profile entry of the configuration object table, created only through its nested
 * Builder and converted to and from the InQosStack form. Builders start from defaults
 * (newInstance), from a PbStore with this type's sort (restore), from an existing record (copyOf)
 * or from an InQosStack via the shared converter (fromXzwoObject). Membership, adding, replacing,
 * reference lookups and traversal all forward to the table's qosProfiles collection, passing this
 * record. The shared SORT and converter are assigned in the static block at the end and used by
 * every record and builder.
 */
package de.galberex.anfe.config.qos_profile;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.qos.InQosOptions;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class QosProfile extends ConfigStatusObjectRecord<QosProfileOptions, QosProfileAnynodefeMetaData>
{

	/**
	 * Type tag for this record kind; getSort returns it and the restoring builder constructor
	 * passes it to the base class along with the store.
	 */
	public static final PbSort SORT;

	/**
	 * One converter for the whole class, used in both directions; the nested class declares no
	 * fields of its own.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE;


	public static QosProfile newInstance(CsObjectRecordName name)
	{
		return Builder.newInstance(name)
				.build();
	}

	/**
	 * Propagates PbRestorationException from the builder constructor when the store cannot be read
	 * back into a record.
	 */
	public static QosProfile restore(CsObjectRecordName name, PbStore store) throws PbRestorationException
	{
		return Builder.restore(name, store)
				.build();
	}

	public static QosProfile fromXzwoObject(InQosStack object, QosProfileOptions config)
	{
		return Builder.fromXzwoObject(object, config)
				.build();
	}


	private QosProfile(QosProfile.Builder builder)
	{
		super(builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable)
	{
		// Fails fast with the argument name instead of a bare NullPointerException on the next
		// line.
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.qosProfiles()
				.contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.qosProfiles()
				.contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.qosProfiles()
				.add(this);
	}

	/**
	 * The table's qosProfile collection looks up oldName and swaps in this record;
	 * replaceReferences is passed through unchanged, and the result is whatever that collection
	 * returns.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder,
	boolean replaceReferences)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.qosProfiles()
				.replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.qosProfiles()
				.getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder)
	{
		// Only objectTable is checked here; builder goes to the collection as given.
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.qosProfiles()
				.addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.qosProfiles()
				.getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(visitor, "visitor");
		// Double dispatch: the static type of this selects the visitor's QosProfile overload.
		visitor.visit(this);
	}

	/**
	 * parent and the visitedObjects set are handed unchanged to the collection, which drives the
	 * walk; only objectTable is checked for null.
	 */
	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
	ConfigStatusObjectRecordTraverseVisitor visitor)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.qosProfiles()
				.traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Builds the InQosStack at once; use toXzwoObjectBuilder instead when fields must be adjusted
	 * before building.
	 */
	public final InQosStack toXzwoObject(final InQosOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		return toXzwoObjectBuilder(config, options).build();
	}

	public final InQosStack.Builder toXzwoObjectBuilder(final InQosOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		// The field mapping lives in the base converter; this class only supplies the builder
		// factories and metadata hooks it calls.
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder()
	{
		// Seeds a builder from this record's current values, so a changed copy can be built with
		// build().
		return Builder.copyOf(this);
	}

	/**
	 * Only the options are written; includePrivateData is not used here and only includeDefaults
	 * reaches the options' store.
	 */
	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData)
	{
		return getConfig().store(includeDefaults);
	}


	/**
	 * Each setter override calls the base setter and casts its result, so chained calls keep the
	 * QosProfile.Builder type and can end in build() returning a QosProfile.
	 */
	public static final class Builder extends ConfigStatusObjectRecord.Builder<QosProfileOptions, QosProfileAnynodefeMetaData>
	{

		public static QosProfile.Builder newInstance(CsObjectRecordName name)
		{
			return new QosProfile.Builder(name);
		}

		public static QosProfile.Builder copyOf(QosProfile source)
		{
			return new QosProfile.Builder(source);
		}

		public static QosProfile.Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException
		{
			return new QosProfile.Builder(name, store);
		}

		public static QosProfile.Builder fromXzwoObject(InQosStack object, QosProfileOptions config)
		{
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}


		private Builder(CsObjectRecordName name)
		{
			super(name);
		}

		private Builder(QosProfile source)
		{
			super(source);
		}

		private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException
		{
			// Restoring passes SORT with the store so the base constructor receives this record
			// type's tag.
			super(name, SORT, store);
		}


		@Override
		public Builder setName(CsObjectRecordName name)
		{
			return (QosProfile.Builder) super.setName(name);
		}

		@Override
		public QosProfile.Builder setEnabled(boolean enabled)
		{
			return (QosProfile.Builder) super.setEnabled(enabled);
		}

		@Override
		public QosProfile.Builder setDisabledHere(boolean disabledHere)
		{
			return (QosProfile.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public QosProfile.Builder setFallback(boolean fallback)
		{
			return (QosProfile.Builder) super.setFallback(fallback);
		}

		@Override
		public QosProfile.Builder setVisible(boolean visible)
		{
			return (QosProfile.Builder) super.setVisible(visible);
		}

		@Override
		public QosProfile.Builder setProtected(boolean value)
		{
			return (QosProfile.Builder) super.setProtected(value);
		}

		@Override
		public QosProfile.Builder setTrMark(boolean trMark)
		{
			return (QosProfile.Builder) super.setTrMark(trMark);
		}

		@Override
		public QosProfile.Builder setName(String name)
		{
			return (QosProfile.Builder) super.setName(name);
		}

		@Override
		public QosProfile.Builder setComment(String comment)
		{
			return (QosProfile.Builder) super.setComment(comment);
		}

		@Override
		public QosProfile.Builder setMetaData(PbStore metaData)
		{
			return (QosProfile.Builder) super.setMetaData(metaData);
		}

		@Override
		public QosProfile.Builder setConfig(QosProfileOptions config)
		{
			return (QosProfile.Builder) super.setConfig(config);
		}

		@Override
		public QosProfile.Builder setAnynodefeMetaData(QosProfileAnynodefeMetaData anynodefeMetaData)
		{
			return (QosProfile.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(ReplicationOptions replication)
		{
			return (QosProfile.Builder) super.setReplication(replication);
		}

		/**
		 * No-op for this type: it returns the builder unchanged without calling the base method.
		 */
		@Override
		public QosProfile.Builder removeNamesOfObjectsToBeGenerated()
		{
			return this;
		}

		@Override
		public QosProfile build()
		{
			return new QosProfile(this);
		}


		/**
		 * Hook used by the base builder for the options default; the hooks below do the same for
		 * restoring options and for the metadata default and restore.
		 */
		@Override
		protected QosProfileOptions getConfigDefault()
		{
			return QosProfileOptions.getDefaultInstance();
		}

		@Override
		protected QosProfileOptions restoreConfig(PbStore store)
		{
			return QosProfileOptions.restore(store);
		}

		@Override
		protected QosProfileAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return QosProfileAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected QosProfileAnynodefeMetaData restoreAnynodefeMetaData(PbStore store)
		{
			return QosProfileAnynodefeMetaData.restore(store);
		}

	}

	/**
	 * Adapts the generic base converter to this type: it creates a QosProfile.Builder when reading
	 * an InQosStack and an InQosStack.Builder from a name and InQosOptions when writing one, and
	 * supplies metadata default and restore.
	 */
	private static final class XzwoConverter
			extends ConfigStatusObjectRecord.XzwoConverter<QosProfile.Builder, QosProfileOptions, QosProfileAnynodefeMetaData, InQosStack.Builder, InQosOptions>
	{
		@Override
		protected QosProfileAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return QosProfileAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected QosProfileAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore)
		{
			return QosProfileAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected QosProfile.Builder newBuilderInstance(CsObjectRecordName name)
		{
			return QosProfile.Builder.newInstance(name);
		}

		@Override
		protected InQosStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, InQosOptions config)
		{
			return InQosStack.Builder.newInstance(name, config);
		}
	}

	/**
	 * Runs once at class initialization, so SORT and the converter are set before any factory
	 * method or builder can use them.
	 */
	static
	{
		SORT = PbSort.newInstance(QosProfile.class);
		XZWO_CONVERTER_INSTANCE = new XzwoConverter();
	}

}
