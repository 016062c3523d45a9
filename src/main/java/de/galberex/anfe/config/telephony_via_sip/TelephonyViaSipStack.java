/*
 * Represents a named configuration record that holds TelephonyViaSipOptions plus stack-specific
 * metadata, and converts it to and from a TelsipStack. Every instance comes from the nested
 * Builder, which starts empty from a name, copies an existing record, restores from a PbStore, or
 * is filled by the shared converter from a TelsipStack. The table-related overrides each check
 * their argument and then hand off to the telephonyViaSipStacks collection of a
 * ConfigStatusObjectTable or its builder. Membership, replacement, reference lookups and traversal
 * are therefore decided by that collection and not here.
 */
package de.galberex.anfe.config.telephony_via_sip;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_policy.TelephonyPolicyOptions;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telsip.TelsipOptions;
import de.galberex.xzwo.telsip.TelsipStack;

import java.util.HashSet;

public final class TelephonyViaSipStack
	extends ConfigStatusObjectRecord<TelephonyViaSipOptions, TelephonyViaSipStackAnynodefeMetaData>
{
	/**
	 * Identifies this record type: the store-restoring Builder constructor passes it to the base
	 * class, and getSort returns it.
	 */
	public static final PbSort SORT = PbSort.newInstance("TELSIP_STACK");

	/**
	 * One converter serves every instance; toXzwoObjectBuilder and Builder.fromXzwoObject both go
	 * through it.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static TelephonyViaSipStack newInstance(final CsObjectRecordName name)
	{
		return Builder
			.newInstance(name)
			.build();
	}

	public static TelephonyViaSipStack restore(final CsObjectRecordName name, final PbStore store)
		throws PbRestorationException
	{
		return Builder
			.restore(name, store)
			.build();
	}

	/**
	 * The converter fills a fresh Builder from the TelsipStack's fields, and config becomes the
	 * record's options.
	 */
	public static TelephonyViaSipStack fromXzwoObject(
		final TelsipStack object,
		final TelephonyViaSipOptions config)
	{
		return Builder
			.fromXzwoObject(object, config)
			.build();
	}

	/**
	 * Private, so records are created only by Builder.build, which hands itself to the base
	 * constructor.
	 */
	private TelephonyViaSipStack(final Builder builder)
	{
		super(builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	/**
	 * Checks membership in the finished table's stack collection; the overload below does the same
	 * for a table still being built.
	 */
	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telephonyViaSipStacks().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telephonyViaSipStacks().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.telephonyViaSipStacks().add(this);
	}

	/**
	 * The builder's stack collection replaces the entry named oldName with this record;
	 * replaceReferences and the returned optional pass through unchanged.
	 */
	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
		final CsObjectRecordName oldName,
		final ConfigStatusObjectTable.Builder objectTableBuilder,
		final boolean replaceReferences)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.telephonyViaSipStacks().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telephonyViaSipStacks().getReferencedObjects(this);
	}

	/**
	 * Asks the table's stack collection to add the objects that refer to this record into builder,
	 * which is passed on as given.
	 */
	@Override
	public void addReferencingObjects(
		final ConfigStatusObjectTable objectTable,
		final ConfigStatusObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telephonyViaSipStacks().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.telephonyViaSipStacks().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	/**
	 * Traversal runs in the stack collection; parent, visitedObjects and visitor are forwarded
	 * unchanged.
	 */
	@Override
	public void traverse(
		final ConfigStatusObjectTable objectTable,
		final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
		final HashSet<CsObjectRecordName> visitedObjects,
		final ConfigStatusObjectRecordTraverseVisitor visitor)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		objectTable.telephonyViaSipStacks().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Returns the finished TelsipStack; toXzwoObjectBuilder returns the unbuilt builder for
	 * callers that still want to adjust it.
	 */
	public final TelsipStack toXzwoObject(final TelsipOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		return toXzwoObjectBuilder(config, options).build();
	}

	public final TelsipStack.Builder toXzwoObjectBuilder(final TelsipOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Only the options are serialized here, with includeDefaults and includePrivateData wrapped
	 * into PbStoreOptions.
	 */
	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData)
	{
		return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	/**
	 * Mutable form of the record. The setters below re-declare base setters only to narrow the
	 * return type with a cast, so chained calls keep this Builder type.
	 */
	public static final class Builder
		extends ConfigStatusObjectRecord.Builder<TelephonyViaSipOptions, TelephonyViaSipStackAnynodefeMetaData>
	{
		public static Builder newInstance(final CsObjectRecordName name)
		{
			return new Builder(name);
		}

		public static Builder copyOf(final TelephonyViaSipStack source)
		{
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException
		{
			return new Builder(name, store);
		}

		public static Builder fromXzwoObject(
			final TelsipStack object,
			final TelephonyViaSipOptions config)
		{
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(final CsObjectRecordName name)
		{
			super(name);
		}

		private Builder(final TelephonyViaSipStack source)
		{
			super(source);
		}

		/**
		 * Passes SORT together with the store to the base restoration, which may throw
		 * PbRestorationException.
		 */
		private Builder(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException
		{
			super(name, SORT, store);
		}

		@Override
		public Builder setName(final CsObjectRecordName name)
		{
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled)
		{
			return (Builder)super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere)
		{
			return (Builder)super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback)
		{
			return (Builder)super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible)
		{
			return (Builder)super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value)
		{
			return (Builder)super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark)
		{
			return (Builder)super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name)
		{
			return (Builder)super.setName(name);
		}

		@Override
		public Builder setComment(final String comment)
		{
			return (Builder)super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData)
		{
			return (Builder)super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final TelephonyViaSipOptions config)
		{
			return (Builder)super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(
			final TelephonyViaSipStackAnynodefeMetaData anynodefeMetaData)
		{
			return (Builder)super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication)
		{
			return (Builder)super.setReplication(replication);
		}

		/**
		 * Clears the generated stack names: the telpol stack and the tel stack below it in the
		 * policy options, and the telsipreg stack and the path-0 tel stack in the registrar
		 * options. Each part is rebuilt only if at least one of its two names is set. Example:
		 * policy with only the telpol name set and no registrar options gives a policy with both
		 * names empty, registrar stays an empty optional, and the config is rebuilt and stored.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated()
		{
			var config = getConfig();
			PbOptional<TelephonyPolicyOptions> telephonyPolicy = config.getPolicyOptions();
			boolean telephonyPolicyUpdated = false;
			if (telephonyPolicy.isPresent()
				&& (telephonyPolicy.get().getXzwoTelpolStackName().isPresent()
					|| telephonyPolicy.get().getXzwoTelStackBelowTelpolStackName().isPresent()))
			{
				telephonyPolicy = PbOptional.of(telephonyPolicy.get().newBuilder()
					.setXzwoTelpolStackName(PbOptional.empty())
					.setXzwoTelStackBelowTelpolStackName(PbOptional.empty())
					.build());
				telephonyPolicyUpdated = true;
			}

			PbOptional<TelephonyViaSipRegistrarOptions> registrarOptions = config.getRegistrarOptions();
			boolean registrarOptionsUpdated = false;
			if (registrarOptions.isPresent()
				&& (registrarOptions.get().getXzwoTelsipregStackName().isPresent()
					|| registrarOptions.get().getXzwoTelStackBelowTelsipregStackPath0Name().isPresent()))
			{
				registrarOptions = PbOptional.of(registrarOptions.get().newBuilder()
					.setXzwoTelsipregStackName(PbOptional.empty())
					.setXzwoTelStackBelowTelsipregStackPath0Name(PbOptional.empty())
					.build());
				registrarOptionsUpdated = true;
			}

			// Both optionals are written back together; the part that was not changed is set to
			// its original value.
			if (telephonyPolicyUpdated || registrarOptionsUpdated)
			{
				config = config.newBuilder()
					.setRegistrarOptions(registrarOptions)
					.setPolicyOptions(telephonyPolicy)
					.build();
			}

			// setConfig runs only after a change, so an already clean config is left as it was.
			if (telephonyPolicyUpdated || registrarOptionsUpdated)
				setConfig(config);

			return this;
		}

		@Override
		public TelephonyViaSipStack build()
		{
			return new TelephonyViaSipStack(this);
		}

		/**
		 * Hooks the base builder uses when no config or metadata is given, or to restore them from
		 * a store.
		 */
		@Override
		protected TelephonyViaSipOptions getConfigDefault()
		{
			return TelephonyViaSipOptions.getDefaultInstance();
		}

		@Override
		protected TelephonyViaSipOptions restoreConfig(final PbStore store)
		{
			return TelephonyViaSipOptions.restore(store);
		}

		@Override
		protected TelephonyViaSipStackAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return TelephonyViaSipStackAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected TelephonyViaSipStackAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store)
		{
			return TelephonyViaSipStackAnynodefeMetaData.restore(store);
		}
	}

	/**
	 * Supplies the type-specific pieces to the generic base converter: metadata default and
	 * restore, a Builder for a name, and a TelsipStack.Builder for a name plus TelsipOptions.
	 */
	private static final class XzwoConverter
		extends ConfigStatusObjectRecord.XzwoConverter<Builder, TelephonyViaSipOptions, TelephonyViaSipStackAnynodefeMetaData, TelsipStack.Builder, TelsipOptions>
	{
		@Override
		protected TelephonyViaSipStackAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return TelephonyViaSipStackAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected TelephonyViaSipStackAnynodefeMetaData restoreAnynodefeMetaData(
			final PbStore anynodefeMetaDataStore)
		{
			return TelephonyViaSipStackAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(final CsObjectRecordName name)
		{
			return Builder.newInstance(name);
		}

		@Override
		protected TelsipStack.Builder newXzwoBuilderInstance(
			final CsObjectRecordName name,
			final TelsipOptions config)
		{
			return TelsipStack.Builder.newInstance(name, config);
		}
	}
}
