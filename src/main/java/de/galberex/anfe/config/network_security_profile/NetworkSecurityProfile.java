/*
 * Holds one network security profile as a config status object record and converts it to and from
 * an InsStack, either directly or through its Builder. Every table operation passes this record to
 * the table's own network security profile collection, so membership, replacement, reference
 * lookups and traversal are all decided there. A profile can also produce a hidden CryX509Stack
 * under a separately supplied private name, with the identity certificate issuance key written
 * into that stack's anynodefe metadata. Records are created only through Builder, and newBuilder
 * starts a builder from an existing profile.
 */
package de.galberex.anfe.config.network_security_profile;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.xzwo.ipc.access.IpcAccessToolInitialize.isDeprecatedTlsStack;
import static de.galberex.xzwo.ipc.access.IpcAccessToolInitialize.isInsStack;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Network security profile configuration object, converted to and from {@link InsStack}.
 */
public final class NetworkSecurityProfile extends ConfigStatusObjectRecord<NetworkSecurityProfileOptions, NetworkSecurityProfileAnynodefeMetaData> {
	/**
	 * Sort that identifies this record type; getSort returns it and the store-restoring Builder
	 * constructor passes it to the superclass.
	 */
	public static final PbSort SORT = PbSort.newInstance(NetworkSecurityProfile.class);
	/**
	 * One converter instance serves both toXzwoObjectBuilder and Builder.fromXzwoObject; the
	 * converter class declares no fields of its own.
	 */
	private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

	public static NetworkSecurityProfile newInstance(CsObjectRecordName name) {
		return Builder.newInstance(name).build();
	}

	/**
	 * Any PbRestorationException comes from the Builder constructor that reads the store, and it
	 * reaches the caller unchanged.
	 */
	public static NetworkSecurityProfile restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
		return Builder.restore(name, store).build();
	}

	/**
	 * Restores an object from an {@link InsStack}.
	 */
	public static NetworkSecurityProfile fromXzwoObject(InsStack object, NetworkSecurityProfileOptions config) {
		// The shared converter creates the builder through its newBuilderInstance hook, and config
		// is passed to it alongside the InsStack.
		return Builder.fromXzwoObject(object, config).build();
	}

	/**
	 * Private, so Builder.build is the only way to create an instance.
	 */
	private NetworkSecurityProfile(Builder builder) {
		super(builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");

		// Checks a finished table; the overload below checks a table that is still being built.
		return objectTable.networkSecurityProfiles().contains(this);
	}

	@Override
	public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");

		return objectTableBuilder.networkSecurityProfiles().contains(this);
	}

	@Override
	public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");

		objectTableBuilder.networkSecurityProfiles().add(this);
	}

	@Override
	public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
		checkNotNull(objectTableBuilder, "objectTableBuilder");

		// The collection looks up oldName, puts this record in its place and gets
		// replaceReferences unchanged; its result is returned as is.
		return objectTableBuilder.networkSecurityProfiles().replace(oldName, this, replaceReferences);
	}

	@Override
	public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");

		return objectTable.networkSecurityProfiles().getReferencedObjects(this);
	}

	@Override
	public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
		checkNotNull(objectTable, "objectTable");

		// Unlike getReferencingObjects, this adds its results into the given builder instead of
		// returning a new table.
		objectTable.networkSecurityProfiles().addReferencingObjects(this, builder);
	}

	@Override
	public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
		checkNotNull(objectTable, "objectTable");

		return objectTable.networkSecurityProfiles().getReferencingObject(this);
	}

	@Override
	public void visit(ConfigStatusObjectRecordVisitor visitor) {
		checkNotNull(visitor, "visitor");

		visitor.visit(this);
	}

	@Override
	public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
		checkNotNull(objectTable, "objectTable");

		// The collection receives visitedObjects together with the parent, so it can recognise
		// records it has already visited.
		objectTable.networkSecurityProfiles().traverse(this, parent, visitedObjects, visitor);
	}

	public boolean isCreatedByIpcAccessTool() {
		// True when the record name matches either of the two name checks imported from
		// IpcAccessToolInitialize.
		return isDeprecatedTlsStack(getName()) || isInsStack(getName());
	}

	public final InsStack toXzwoObject(InsStackOptions config, AnynodeCsConfigurationGenerationOptions options) {
		// Builds the builder returned by toXzwoObjectBuilder, so both methods produce the same
		// content.
		return toXzwoObjectBuilder(config, options).build();
	}

	public final InsStack.Builder toXzwoObjectBuilder(InsStackOptions config, AnynodeCsConfigurationGenerationOptions options) {
		return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
	}

	public final PbOptional<CryX509Stack> tryToXzwoCryX509Stack(AnynodeCsConfigurationGenerationOptions options, PbOptional<CsObjectRecordName> xzwoPrivateCryX509StackName) {
		PbOptional<CryX509StackOptions> cryX509StackOptions = getConfig().tryToXzwoCryX509StackOptions();
		// Both the CryX509 options from the config and a private stack name from the caller are
		// needed; if either one is missing, no stack is produced.
		if (cryX509StackOptions.isPresent() == false || xzwoPrivateCryX509StackName.isPresent() == false) {
			return PbOptional.empty();
		}

		// Copies the common record flags. Fallback is true only when the target does not support
		// the CryX509Stack sort, and visible is always false.
		CryX509Stack.Builder object = CryX509Stack.Builder.newInstance(xzwoPrivateCryX509StackName.get(), cryX509StackOptions.get())
				.setComment(getComment())
				.setDisabledHere(isDisabledHere())
				.setEnabled(isEnabled())
				.setFallback(options.getSupportedSorts().contains(CryX509Stack.SORT) == false)
				.setProtected(isProtected())
				.setTrMark(isTrMark())
				.setVisible(false);

		// Add metadata for identity certificate issuance keys:
		PbStore.Builder metaData = object.getMetaData().newBuilder();
		// Reuses the existing anynodefe substore when there is one, so its other entries are kept;
		// otherwise it starts from an empty store.
		PbStore.Builder anynodefeStore = metaData.getStore("anynodefe").orElse(PbStore.getEmptyInstance()).newBuilder();
		PbOptional<CertificateIssuanceKey> identityCertificateIssuanceKey = getConfig().getPrivateDigitalIdentityAndTrustOptions().getIdentityCertificateIssuanceKey();
		// Deleting the key when no issuance key is configured keeps a key left over from older
		// metadata from surviving in the generated stack.
		if (identityCertificateIssuanceKey.isPresent()) {
			anynodefeStore.setStore("identityCertificateIssuanceKey", identityCertificateIssuanceKey.get().store(PbStoreOptions.SERIALIZATION_INSTANCE));
		} else {
			anynodefeStore.delStore("identityCertificateIssuanceKey");
		}
		// The edited substore and then the metadata must be written back in this order; edits made
		// on the builders take effect only once the built stores are set again.
		metaData.setStore("anynodefe", anynodefeStore.build());
		object.setMetaData(metaData.build());

		return PbOptional.of(object.build());
	}

	@Override
	public Builder newBuilder() {
		// The builder starts from this profile's current state; building it creates a new profile
		// and leaves this one as it is.
		return Builder.copyOf(this);
	}

	@Override
	protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
		// The includeDefaults and includePrivateData flags go unchanged to the options' own store
		// method.
		return getConfig().store(includeDefaults, includePrivateData);
	}

	/**
	 * Builder for profiles. It can start from a name, a copy, a PbStore or an InsStack, and it
	 * supplies the config and metadata defaults and restorers that the generic record builder
	 * needs.
	 */
	public static final class Builder extends ConfigStatusObjectRecord.Builder<NetworkSecurityProfileOptions, NetworkSecurityProfileAnynodefeMetaData> {
		public static Builder newInstance(CsObjectRecordName name) {
			return new Builder(name);
		}

		public static Builder copyOf(NetworkSecurityProfile source) {
			return new Builder(source);
		}

		public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			return new Builder(name, store);
		}

		/**
		 * Restores an object from an {@link InsStack}.
		 */
		public static Builder fromXzwoObject(InsStack object, NetworkSecurityProfileOptions config) {
			return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
		}

		private Builder(CsObjectRecordName name) {
			super(name);
		}

		private Builder(NetworkSecurityProfile source) {
			super(source);
		}

		private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
			// Passes SORT together with the store, so the superclass reads the stored data as a
			// network security profile.
			super(name, SORT, store);
		}

		@Override
		public Builder setName(CsObjectRecordName name) {
			// This override and the setters after it only narrow the return type, so chained calls
			// keep the Builder type.
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setEnabled(boolean enabled) {
			return (Builder) super.setEnabled(enabled);
		}

		@Override
		public Builder setDisabledHere(boolean disabledHere) {
			return (Builder) super.setDisabledHere(disabledHere);
		}

		@Override
		public Builder setFallback(boolean fallback) {
			return (Builder) super.setFallback(fallback);
		}

		@Override
		public Builder setVisible(boolean visible) {
			return (Builder) super.setVisible(visible);
		}

		@Override
		public Builder setProtected(boolean value) {
			return (Builder) super.setProtected(value);
		}

		@Override
		public Builder setTrMark(boolean trMark) {
			return (Builder) super.setTrMark(trMark);
		}

		@Override
		public Builder setName(String name) {
			return (Builder) super.setName(name);
		}

		@Override
		public Builder setComment(String comment) {
			return (Builder) super.setComment(comment);
		}

		@Override
		public Builder setMetaData(PbStore metaData) {
			return (Builder) super.setMetaData(metaData);
		}

		@Override
		public Builder setConfig(NetworkSecurityProfileOptions config) {
			return (Builder) super.setConfig(config);
		}

		@Override
		public Builder setAnynodefeMetaData(NetworkSecurityProfileAnynodefeMetaData anynodefeMetaData) {
			return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
		}

		@Override
		public Builder setReplication(ReplicationOptions replication) {
			return (Builder) super.setReplication(replication);
		}

		@Override
		public Builder removeNamesOfObjectsToBeGenerated() {
			// The config is rebuilt only when a private CryX509 stack name is set; otherwise the
			// builder is returned with its config unchanged.
			NetworkSecurityProfileOptions config = getConfig();
			if (config.getXzwoPrivateCryX509StackName().isPresent()) {
				config = config.newBuilder().setXzwoPrivateCryX509StackName(PbOptional.empty()).build();
				setConfig(config);
			}
			return this;
		}

		/**
		 * Also regenerates the random identity vault identifier of the clone, if one is set.
		 */
		@Override
		public Builder cloneObjectRecord(String comment) {
			// The superclass does the general cloning first; this method then adjusts only the
			// identity options of the copy.
			Builder clonedInstance = (Builder) super.cloneObjectRecord(comment);

			// Generate a new random identity vault identifier for the clone.
			NetworkSecurityProfileOptions.Builder clonedConfig = clonedInstance.getConfig().newBuilder();
			DigitalIdentityAndTrustOptions.Builder clonedPrivateDigitalIdentityAndTrustOptions = clonedConfig.getPrivateDigitalIdentityAndTrustOptions().newBuilder();
			// An existing identifier is replaced by a fresh random one, so the clone does not
			// share it with the source; a profile without an identifier gets none.
			if (clonedPrivateDigitalIdentityAndTrustOptions.getIdentityVaultIdentifier().isPresent()) {
				clonedPrivateDigitalIdentityAndTrustOptions.setIdentityVaultIdentifier(PbIdentifier.newRandomInstance());
			}
			// The private identity options are written back even when they were not changed, and
			// setConfig then returns the clone builder.
			clonedConfig.setPrivateDigitalIdentityAndTrustOptions(clonedPrivateDigitalIdentityAndTrustOptions.build());

			return clonedInstance.setConfig(clonedConfig.build());
		}

		@Override
		public NetworkSecurityProfile build() {
			return new NetworkSecurityProfile(this);
		}

		@Override
		protected NetworkSecurityProfileOptions getConfigDefault() {
			// Config used when a builder is created from a name only.
			return NetworkSecurityProfileOptions.getDefaultInstance();
		}

		@Override
		protected NetworkSecurityProfileOptions restoreConfig(PbStore store) {
			// Reads the options from the config part of a restored store.
			return NetworkSecurityProfileOptions.restore(store);
		}

		@Override
		protected NetworkSecurityProfileAnynodefeMetaData getAnynodefeMetaDataDefault() {
			// Metadata used when a builder has no anynodefe metadata of its own.
			return NetworkSecurityProfileAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NetworkSecurityProfileAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
			return NetworkSecurityProfileAnynodefeMetaData.restore(store);
		}
	}

	/**
	 * Fills in the factory hooks that the generic record converter needs: metadata defaults and
	 * restore, a new profile builder, and a new InsStack builder.
	 */
	private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<Builder, NetworkSecurityProfileOptions, NetworkSecurityProfileAnynodefeMetaData, InsStack.Builder, InsStackOptions> {
		@Override
		protected NetworkSecurityProfileAnynodefeMetaData getAnynodefeMetaDataDefault() {
			return NetworkSecurityProfileAnynodefeMetaData.getDefaultInstance();
		}

		@Override
		protected NetworkSecurityProfileAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
			// Metadata is read from the anynodefe metadata store handed over by the superclass
			// converter.
			return NetworkSecurityProfileAnynodefeMetaData.restore(anynodefeMetaDataStore);
		}

		@Override
		protected Builder newBuilderInstance(CsObjectRecordName name) {
			// Creates the same kind of builder that Builder.newInstance returns for a plain name.
			return Builder.newInstance(name);
		}

		@Override
		protected InsStack.Builder newXzwoBuilderInstance(CsObjectRecordName name, InsStackOptions config) {
			// Creates the InsStack builder from the record name and the InsStackOptions the caller
			// passed to toXzwoObjectBuilder.
			return InsStack.Builder.newInstance(name, config);
		}
	}
}
