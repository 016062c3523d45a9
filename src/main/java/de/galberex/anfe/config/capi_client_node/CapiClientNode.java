/*
 * Describes one configured CAPI client node as a config-status object record. It carries
 * CapiClientNodeOptions as its configuration and CapiClientNodeAnynodefeMetaData as its metadata,
 * and is tagged with the sort TELCAPIC_STACK. Every table operation (membership, adding,
 * replacing, reference lookup, traversal) is passed to the capiClientNodes collection of the given
 * object table or table builder. Conversion to and from TelcapicStack goes through a single shared
 * XzwoConverter, which supplies the type-specific factories to the generic converter of the base
 * class. The Builder narrows the inherited setter return types for chaining. It also strips the
 * incoming and outgoing rewrite-table names from the map address when names of generated objects
 * must be removed.
 */
package de.galberex.anfe.config.capi_client_node;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telcapic.TelcapicOptions;
import de.galberex.xzwo.telcapic.TelcapicStack;

import java.util.HashSet;

public final class CapiClientNode
	extends ConfigStatusObjectRecord<CapiClientNodeOptions, CapiClientNodeAnynodefeMetaData>
{
	/**
	 * This sort is returned by getSort and passed to the base-class restore constructor, so it
	 * tags the stored form of every node of this type.
	 */
	public static final PbSort SORT = PbSort.newInstance("TELCAPIC_STACK");

	public static CapiClientNode newInstance(final CsObjectRecordName name)
	{
		return Builder.newInstance(name).build();
	}

	public static CapiClientNode restore(final CsObjectRecordName name, final PbStore store)
		throws PbRestorationException
	{
		return Builder.restore(name, store).build();
	}

	public static CapiClientNode fromXzwoObject(final TelcapicStack object, final CapiClientNodeOptions config)
	{
		return Builder.fromXzwoObject(object, config).build();
	}

	private CapiClientNode(final Builder builder)
	{
		super(builder);
	}

	@Override
	public PbSort getSort()
	{
		return SORT;
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.capiClientNodes().contains(this);
	}

	@Override
	public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.capiClientNodes().contains(this);
	}

	@Override
	public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.capiClientNodes().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.capiClientNodes().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.capiClientNodes().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.capiClientNodes().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		return objectTable.capiClientNodes().getReferencingObject(this);
	}

	@Override
	public void visit(final ConfigStatusObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(visitor, "visitor");

		visitor.visit(this);
	}

	@Override
	public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");

		objectTable.capiClientNodes().traverse(this, parent, visitedObjects, visitor);
	}

	/**
	 * Builds the TelcapicStack at once from the builder the shared converter fills from this
	 * record, the given stack options and the generation options.
	 */
	public final TelcapicStack toXzwoObject(final TelcapicOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		return toXzwoObjectBuilder(config, options).build();
	}

	public final TelcapicStack.Builder toXzwoObjectBuilder(final TelcapicOptions config, final AnynodeCsConfigurationGenerationOptions options)
	{
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	@Override
	protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData)
	{
		return getConfig().store(includeDefaults);
	}

	@Override
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * XZWO converter for {@code CapiClientNode}.
	 */
	private static final class XzwoConverter
		extends ConfigStatusObjectRecord.XzwoConverter<Builder, CapiClientNodeOptions, CapiClientNodeAnynodefeMetaData, TelcapicStack.Builder, TelcapicOptions>
	{
		/**
		 * Supplies the four type-specific hooks the generic converter needs: the default metadata,
		 * metadata restoration, a new node builder, and a new TelcapicStack builder.
		 */
		@Override
		protected CapiClientNodeAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return CapiClientNodeAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected CapiClientNodeAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore)
		{
			return CapiClientNodeAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(final CsObjectRecordName name)
		{
			return Builder.newInstance(name);
		}

		/**
		 * Creates the target stack builder with the record name and the given stack options. The
		 * generic converter then fills in the rest.
		 */
		@Override
		protected TelcapicStack.Builder newXzwoBuilderInstance(CsObjectRecordName name,
			TelcapicOptions config)
		{
			return TelcapicStack.Builder.newInstance(name, config);
		}
	}

	/**
	 * Holds no state of its own, so this one instance serves every conversion in both directions.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static final class Builder
		extends ConfigStatusObjectRecord.Builder<CapiClientNodeOptions, CapiClientNodeAnynodefeMetaData>
	{
		public static Builder newInstance(final CsObjectRecordName name)
		{
			return new Builder(name);
		}

		public static Builder copyOf(final CapiClientNode source)
		{
			return new Builder(source);
		}

		public static Builder restore(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException
		{
			return new Builder(name, store);
		}

		/**
		 * Converts in the opposite direction: the shared converter reads the stack and returns a
		 * node builder that is not yet built.
		 */
		public static Builder fromXzwoObject(final TelcapicStack object, final CapiClientNodeOptions config)
		{
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(final CsObjectRecordName name)
		{
			super(name);
		}

		private Builder(final CapiClientNode source)
		{
			super(source);
		}

		/**
		 * Passes SORT so the base class restores the record as this type.
		 */
		private Builder(final CsObjectRecordName name, final PbStore store)
			throws PbRestorationException
		{
			super(name, SORT, store);
		}

		/**
		 * This override and the ones below only cast the base builder returned by super back to
		 * this Builder. The cast holds because the base setter returns the builder it was called
		 * on.
		 */
		@Override
		public Builder setName(final CsObjectRecordName name)
		{
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(final boolean enabled)
		{
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(final boolean disabledHere)
		{
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(final boolean fallback)
		{
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(final boolean visible)
		{
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(final boolean value)
		{
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(final boolean trMark)
		{
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(final String name)
		{
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(final String comment)
		{
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(final PbStore metaData)
		{
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(final CapiClientNodeOptions config)
		{
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(final CapiClientNodeAnynodefeMetaData anynodefeMetaData)
		{
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(final ReplicationOptions replication)
		{
			return (Builder) super.setReplication(replication);
		}

		/**
		 * Clears the incoming and outgoing rewrite-table names in the map address. For example,
		 * with both present the map address is rebuilt twice and the configuration once. With
		 * neither present, setConfig is never called and the configuration stays the same object.
		 */
		@Override
		public Builder removeNamesOfObjectsToBeGenerated()
		{
			CapiClientNodeOptions config = getConfig();
			CapiClientNodeMapAddress mapAddress = config.getMapAddress();

			boolean mapAddressUpdated = false;

			// Each branch rebuilds from the current mapAddress, so a change made by the first
			// branch is kept when the second branch rebuilds again.
			if (mapAddress.getRewriteTableIncoming().isPresent())
			{
				mapAddress = mapAddress.newBuilder()
					.setRewriteTableIncoming(PbOptional.<CsObjectRecordName> empty())
					.build();

				mapAddressUpdated = true;
			}

			if (mapAddress.getRewriteTableOutgoing().isPresent())
			{
				mapAddress = mapAddress.newBuilder()
					.setRewriteTableOutgoing(PbOptional.<CsObjectRecordName> empty())
					.build();

				mapAddressUpdated = true;
			}

			// The configuration is replaced only if something was cleared, so an unchanged record
			// keeps its original options instance.
			if (mapAddressUpdated)
			{
				config = config.newBuilder().setMapAddress(mapAddress).build();
				setConfig(config);
			}

			return this;
		}

		@Override
		public CapiClientNode build()
		{
			return new CapiClientNode(this);
		}

		/**
		 * Returns the value the base builder falls back to when no configuration is set or
		 * restored.
		 */
		@Override
		protected CapiClientNodeOptions getConfigDefault()
		{
			return CapiClientNodeOptions.getDefaultInstance();
		}

		@Override
		protected CapiClientNodeOptions restoreConfig(final PbStore store)
		{
			return CapiClientNodeOptions.restore(store);
		}

		@Override
		protected CapiClientNodeAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			return CapiClientNodeAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected CapiClientNodeAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store)
		{
			return CapiClientNodeAnynodefeMetaData.restore(store);
		}
	}
}
