/*
 * Holds one immutable configuration-status record whose settings are
 * DigitalIdentityAndTrustOptions, and converts it to and from a CryX509Stack object. Creation,
 * copying, restoring from a PbStore and conversion all go through the nested Builder. The
 * table-related overrides only check their argument and hand this record to the table's
 * digitalIdentityAndTrusts collection. One shared XzwoConverter copies the common record fields in
 * both directions. The identity certificate issuance key does not pass through that converter:
 * toXzwoObjectBuilder writes it into the stack's "anynodefe" metadata under
 * "identityCertificateIssuanceKey", and fromXzwoObject reads it back from there into the options
 * before converting.
 */
package de.galberex.anfe.config.digital_identity_and_trust;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ipc.access.IpcAccessToolInitialize;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class DigitalIdentityAndTrust extends ConfigStatusObjectRecord<DigitalIdentityAndTrustOptions, DigitalIdentityAndTrustAnynodefeMetaData>
{
	/**
	 * Identifies this record kind; getSort returns it and the store-restoring Builder constructor
	 * passes it to the base class.
	 */
	public static final PbSort SORT = PbSort.newInstance(DigitalIdentityAndTrust.class);
	
	/**
	 * A single static instance, shared by the instance-side toXzwoObjectBuilder and the static
	 * Builder.fromXzwoObject.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static DigitalIdentityAndTrust newInstance(CsObjectRecordName name)
	{
		return DigitalIdentityAndTrust.Builder.newInstance(name).build();
	}

	public static DigitalIdentityAndTrust restore(CsObjectRecordName name, PbStore store) throws PbRestorationException
	{
		return DigitalIdentityAndTrust.Builder.restore(name, store).build();
	}

	/**
	 * The key read from the stack's metadata replaces any key already in config, including
	 * clearing it when the metadata holds none.
	 */
	public static DigitalIdentityAndTrust fromXzwoObject(CryX509Stack object, DigitalIdentityAndTrustOptions config)
	{
		return DigitalIdentityAndTrust.Builder.fromXzwoObject(object, config).build();
	}

	private DigitalIdentityAndTrust(DigitalIdentityAndTrust.Builder builder)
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
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Membership is decided by the table's collection, not by comparing fields here.
		return objectTable.digitalIdentityAndTrusts().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		return objectTableBuilder.digitalIdentityAndTrusts().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		objectTableBuilder.digitalIdentityAndTrusts().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(
		CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences)
	{
		PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
		// The collection performs the replacement of the record named oldName with this one;
		// replaceReferences is passed through unchanged.
		return objectTableBuilder.digitalIdentityAndTrusts().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.digitalIdentityAndTrusts().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		// Results are added to the supplied builder rather than returned, so callers can gather
		// several records into one table.
		objectTable.digitalIdentityAndTrusts().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		return objectTable.digitalIdentityAndTrusts().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor)
	{
		PbArguments.checkNotNull(visitor, "visitor");
		visitor.visit(this);
	}

	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
		HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor)
	{
		PbArguments.checkNotNull(objectTable, "objectTable");
		// parent and visitedObjects are passed on so the collection can track the walk across
		// records.
		objectTable.digitalIdentityAndTrusts().traverse(this, parent, visitedObjects, visitor);
	}

	public boolean isCreatedByIpcAccessTool()
	{
		// The answer depends only on this record's name.
		return IpcAccessToolInitialize.isCryX509Stack(getName());
	}

	public final CryX509Stack toXzwoObject(CryX509StackOptions config,
		AnynodeCsConfigurationGenerationOptions options)
	{
		return toXzwoObjectBuilder(config, options).build();
	}

	public final CryX509Stack.Builder toXzwoObjectBuilder(CryX509StackOptions config,
		AnynodeCsConfigurationGenerationOptions options)
	{
		// The converter fills the base fields and metadata; the steps below then patch only the
		// issuance-key entry inside that metadata.
		CryX509Stack.Builder object = XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);

		// set identityCertificateIssuanceKey to metaData
		PbStore.Builder metaData = object.getMetaData().newBuilder();
		// If the metadata has no "anynodefe" store yet, an empty one is started so the key can
		// still be written; an existing store keeps its other entries.
		PbStore.Builder anynodefeStore = metaData.getStore("anynodefe").orElse(PbStore.getEmptyInstance()).newBuilder();
		PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey =
			getConfig().getIdentityCertificateIssuanceKey();
		// When the options hold a key, it is serialized with SERIALIZATION_INSTANCE, the same
		// options fromXzwoObject uses to restore it.
		if (identityCertificateIssuanceKey.isPresent())
		{
			anynodefeStore.setStore("identityCertificateIssuanceKey",
				identityCertificateIssuanceKey.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
		}
		else
		{
			// Removing the entry when no key is set keeps a key already present in the copied
			// metadata from surviving on the stack.
			anynodefeStore.delStore("identityCertificateIssuanceKey");
		}

		// The nested store is rebuilt first and then put back into the outer metadata, which is
		// then set on the object; leaving out either step drops the change.
		metaData.setStore("anynodefe", anynodefeStore.build());
		object.setMetaData(metaData.build());

		return object;
	}

	@Override
	public DigitalIdentityAndTrust.Builder newBuilder()
	{
		// The copy starts from this record's current values.
		return DigitalIdentityAndTrust.Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData)
	{
		// Both flags go straight to the options, which decide what is written.
		return getConfig().store(includeDefaults, includePrivateData);
	}

	public static final class Builder
		extends ConfigStatusObjectRecord.Builder<DigitalIdentityAndTrustOptions, DigitalIdentityAndTrustAnynodefeMetaData>
	{
		/**
		 * Starts a record with the given name; the config and metadata fall back to the default
		 * hooks below unless set.
		 */
		public static DigitalIdentityAndTrust.Builder newInstance(CsObjectRecordName name)
		{
			return new DigitalIdentityAndTrust.Builder(name);
		}

		public static DigitalIdentityAndTrust.Builder copyOf(DigitalIdentityAndTrust source)
		{
			return new DigitalIdentityAndTrust.Builder(source);
		}

		public static DigitalIdentityAndTrust.Builder restore(CsObjectRecordName name, PbStore store)
			throws PbRestorationException
		{
			return new DigitalIdentityAndTrust.Builder(name, store);
		}

		public static DigitalIdentityAndTrust.Builder fromXzwoObject(CryX509Stack object,
			DigitalIdentityAndTrustOptions config)
		{
			// get identityCertificateIssuanceKey from metaData
			PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey = PbOptional.empty();
			// A missing "anynodefe" store or key entry leaves the key empty.
			PbOptional<PbStore> anynodefeStore = object.getMetaData().getStore("anynodefe");
			if (anynodefeStore.isPresent())
			{
				PbOptional<PbStore> identityCertificateIssuanceKeyStore = anynodefeStore.get().getStore(
					"identityCertificateIssuanceKey");
				if (identityCertificateIssuanceKeyStore.isPresent())
				{
					// A failed restore is ignored, so the key stays empty and the rebuilt config
					// has no key instead of the caller's one.
					try
					{
						identityCertificateIssuanceKey =
							PbOptional.of(de.galberex.crypt.certificate_issuance.CertificateIssuanceKey.restore(
								identityCertificateIssuanceKeyStore.get(), PbRestoreOptions.SERIALIZATION_INSTANCE));
					}
					catch (PbRestorationException e)
					{
						// ignore
					}
				}
			}

			// update config with identityCertificateIssuanceKey
			config = config.newBuilder()
				.setIdentityCertificateIssuanceKey(identityCertificateIssuanceKey)
				.build();

			// The cast selects the converter's CsObjectRecord-based conversion; config already
			// carries the key resolved above.
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
		}

		private Builder(CsObjectRecordName name)
		{
			super(name);
		}

		private Builder(DigitalIdentityAndTrust source)
		{
			super(source);
		}

		private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException
		{
			// SORT lets the base class restore the stored fields for this record kind.
			super(name, SORT, store);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setName(CsObjectRecordName name)
		{
			// Each setter override only narrows the return type, so chained calls keep the
			// DigitalIdentityAndTrust.Builder type.
			return (DigitalIdentityAndTrust.Builder) super.setName(name);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setEnabled(boolean enabled)
		{
			return (DigitalIdentityAndTrust.Builder) super.setEnabled(enabled);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setDisabledHere(boolean disabledHere)
		{
			return (DigitalIdentityAndTrust.Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setFallback(boolean fallback)
		{
			return (DigitalIdentityAndTrust.Builder) super.setFallback(fallback);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setVisible(boolean visible)
		{
			return (DigitalIdentityAndTrust.Builder) super.setVisible(visible);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setProtected(boolean value)
		{
			return (DigitalIdentityAndTrust.Builder) super.setProtected(value);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setTrMark(boolean trMark)
		{
			return (DigitalIdentityAndTrust.Builder) super.setTrMark(trMark);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setName(String name)
		{
			return (DigitalIdentityAndTrust.Builder) super.setName(name);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setComment(String comment)
		{
			return (DigitalIdentityAndTrust.Builder) super.setComment(comment);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setMetaData(PbStore metaData)
		{
			return (DigitalIdentityAndTrust.Builder) super.setMetaData(metaData);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setConfig(DigitalIdentityAndTrustOptions config)
		{
			return (DigitalIdentityAndTrust.Builder) super.setConfig(config);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setAnynodefeMetaData(DigitalIdentityAndTrustAnynodefeMetaData anynodefeMetaData)
		{
			return (DigitalIdentityAndTrust.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public DigitalIdentityAndTrust.Builder setReplication(ReplicationOptions replication)
		{
			return (DigitalIdentityAndTrust.Builder) super.setReplication(replication);
		}

		@Override
		public DigitalIdentityAndTrust.Builder removeNamesOfObjectsToBeGenerated()
		{
			// Returns this builder without changing anything.
			return this;
		}

		@Override
		public DigitalIdentityAndTrust.Builder cloneObjectRecord(String comment)
		{
			// The base class clones the common fields and applies comment; only the options are
			// adjusted here.
			DigitalIdentityAndTrust.Builder clonedInstance = (DigitalIdentityAndTrust.Builder)super.cloneObjectRecord(comment);

			DigitalIdentityAndTrustOptions.Builder clonedConfig = clonedInstance.getConfig().newBuilder();
			// A present vault identifier is replaced with a new random one, so the clone does not
			// share the source's identifier; an absent one stays absent.
			if (clonedConfig.getIdentityVaultIdentifier().isPresent())
			{
				clonedConfig.setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
			}

			// setConfig returns the same cloned builder, now holding the adjusted options.
			return clonedInstance.setConfig(clonedConfig.build());
		}

		@Override
		public DigitalIdentityAndTrust build()
		{
			// The record's constructor reads its values from this builder.
			return new DigitalIdentityAndTrust(this);
		}

		@Override
		protected DigitalIdentityAndTrustOptions getConfigDefault()
		{
			// Used when no options have been set or restored.
			return DigitalIdentityAndTrustOptions.getDefaultInstance();
		}

		@Override
		protected DigitalIdentityAndTrustOptions restoreConfig(PbStore store)
		{
			// Called by the base class while restoring from a store.
			return DigitalIdentityAndTrustOptions.restore(store);
		}

		@Override
		protected DigitalIdentityAndTrustAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			// Used when no metadata has been set or restored.
			return DigitalIdentityAndTrustAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected DigitalIdentityAndTrustAnynodefeMetaData restoreAnynodefeMetaData(PbStore store)
		{
			// Called by the base class while restoring from a store.
			return DigitalIdentityAndTrustAnynodefeMetaData.restore(store);
		}
	}

	/**
	 * Supplies the record-specific factories and metadata hooks that the generic base converter
	 * needs for both directions.
	 */
	private static final class XzwoConverter
		extends ConfigStatusObjectRecord.XzwoConverter<DigitalIdentityAndTrust.Builder, DigitalIdentityAndTrustOptions, DigitalIdentityAndTrustAnynodefeMetaData, CryX509Stack.Builder, CryX509StackOptions>
	{
		@Override
		protected DigitalIdentityAndTrustAnynodefeMetaData getAnynodefeMetaDataDefault()
		{
			// Used during conversion when the stack carries no record-specific metadata.
			return DigitalIdentityAndTrustAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected DigitalIdentityAndTrustAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore)
		{
			// Called during conversion to rebuild the record-specific metadata from its stored
			// form.
			return DigitalIdentityAndTrustAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected DigitalIdentityAndTrust.Builder newBuilderInstance(CsObjectRecordName name)
		{
			// Gives the base converter an empty builder for fromXzwoObject to fill.
			return DigitalIdentityAndTrust.Builder.newInstance(name);
		}

		@Override
		protected CryX509Stack.Builder newXzwoBuilderInstance(CsObjectRecordName name, CryX509StackOptions config)
		{
			// Gives the base converter a stack builder created from the name and the given stack
			// options.
			return CryX509Stack.Builder.newInstance(name, config);
		}
	}
}
