/*
 * Holds immutable encoding options as six set-or-unset fields plus a store of unrecognised
 * entries, and converts them to and from a PbStore. A Builder collects values from its setters,
 * from copyOf or from restore, and build() freezes them into an instance. Unset fields carry no
 * value of their own; the class-level defaults returned by the static getters are filled in only
 * when store is asked to include defaults. The Values and Stores enums name the persisted keys and
 * are shared by store and restore, so both directions use the same addresses. Equality and hashing
 * compare every field, and the hash is cached after first use.
 */
package de.galberex.xzwo.siprecmd;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.xml.XmlOptions;
import de.galberex.xzwo.xml.ns.XmlNsNamespaceMap;
import de.galberex.xzwo.xml.ns.XmlNsNamespaceMapping;
import de.galberex.xzwo.xml.ns.XmlNsNamespaceMappingList;

public class SiprecmdEncodingOptions {

	/**
	 * This is created before the default constants below are assigned. That works because the new
	 * Builder only holds unset fields and never reads those constants; the defaults are looked up
	 * later, when store runs.
	 */
	private static final SiprecmdEncodingOptions DEFAULT_INSTANCE = new SiprecmdEncodingOptions(Builder.newInstance());

	private static final boolean ID_URN_UUID_DEFAULT = false;
	private static final boolean XML_NS_RECORDING_1_ATTRIBUTES_QUALIFIED_DEFAULT = false;
	private static final boolean XML_NS_CONEX_1_ATTRIBUTES_QUALIFIED_DEFAULT = false;
	private static final XmlNsNamespaceMap IMPLICIT_XML_NS_NAMESPACE_MAP_DEFAULT = XmlNsNamespaceMap
			.getDefaultInstance();
	/**
	 * Assigned in the static block below, because building the map takes several builder calls.
	 */
	private static final XmlNsNamespaceMap EXPLICIT_XML_NS_NAMESPACE_MAP_DEFAULT;

	private static final XmlOptions XML_OPTIONS_DEFUALT = XmlOptions.getDefaultInstance();

	static {
		// Builds a map with exactly one mapping, whose first part is empty and whose second is the
		// recording namespace URI.
		final XmlNsNamespaceMap.Builder explicitXmlNsNamespaceMapBuilder = XmlNsNamespaceMap.Builder.newInstance();

		final XmlNsNamespaceMappingList.Builder mappingListBuilder = XmlNsNamespaceMappingList.Builder.newInstance();
		mappingListBuilder.add(XmlNsNamespaceMapping.newInstance(PbOptional.empty(),
				PbOptional.of("urn:ietf:params:xml:ns:recording:1")));

		explicitXmlNsNamespaceMapBuilder.setMappings(mappingListBuilder.build());

		EXPLICIT_XML_NS_NAMESPACE_MAP_DEFAULT = explicitXmlNsNamespaceMapBuilder.build();
	}

	public static SiprecmdEncodingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static boolean getIdUrnUuidDefault() {
		return ID_URN_UUID_DEFAULT;
	}

	public static boolean getXmlNsRecording1AttributesQualifiedDefault() {
		return XML_NS_RECORDING_1_ATTRIBUTES_QUALIFIED_DEFAULT;
	}

	public static boolean getXmlNsConex1AttributesQualifiedDefault() {
		return XML_NS_CONEX_1_ATTRIBUTES_QUALIFIED_DEFAULT;
	}

	public static XmlNsNamespaceMap getImplicitXmlNsNamespaceMapDefault() {
		return IMPLICIT_XML_NS_NAMESPACE_MAP_DEFAULT;
	}

	public static XmlNsNamespaceMap getExplicitXmlNsNamespaceMapDefault() {
		return EXPLICIT_XML_NS_NAMESPACE_MAP_DEFAULT;
	}

	public static XmlOptions getXmlOptionsDefualt() {
		return XML_OPTIONS_DEFUALT;
	}

	/**
	 * Shortcut for Builder.restore followed by build; see Builder.restore for how unrecognised
	 * keys are kept.
	 */
	public static SiprecmdEncodingOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Each field is either unset (PbDefaultable.getDefault, from the Builder constructor) or holds
	 * a value passed to a setter. store checks isDefault to decide whether to write it.
	 */
	private final PbDefaultable<Boolean> idUrnUuid;
	private final PbDefaultable<Boolean> xmlNsRecording1AttributesQualified;
	private final PbDefaultable<Boolean> xmlNsConex1AttributesQualified;
	private final PbDefaultable<XmlNsNamespaceMap> implicitXmlNsNamespaceMap;
	private final PbDefaultable<XmlNsNamespaceMap> explicitXmlNsNamespaceMap;
	private final PbDefaultable<XmlOptions> xmlOptions;

	/**
	 * Entries that restore found under addresses not listed in either enum. store writes them
	 * back, so a round trip keeps keys this class does not understand.
	 */
	private final PbStore unknownOptions;

	/**
	 * Reached only through Builder.build. The Builder constructors and the null-checking setters
	 * guarantee that no field copied here is null.
	 */
	private SiprecmdEncodingOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		idUrnUuid = builder.idUrnUuid;
		xmlNsRecording1AttributesQualified = builder.xmlNsRecording1AttributesQualified;
		xmlNsConex1AttributesQualified = builder.xmlNsConex1AttributesQualified;
		implicitXmlNsNamespaceMap = builder.implicitXmlNsNamespaceMap;
		explicitXmlNsNamespaceMap = builder.explicitXmlNsNamespaceMap;
		xmlOptions = builder.xmlOptions;
		unknownOptions = builder.unknownOptions;
	}

	public PbDefaultable<Boolean> getIdUrnUuid() {
		return idUrnUuid;
	}

	public PbDefaultable<Boolean> getXmlNsRecording1AttributesQualified() {
		return xmlNsRecording1AttributesQualified;
	}

	public PbDefaultable<Boolean> getXmlNsConex1AttributesQualified() {
		return xmlNsConex1AttributesQualified;
	}

	public PbDefaultable<XmlNsNamespaceMap> getImplicitXmlNsNamespaceMap() {
		return implicitXmlNsNamespaceMap;
	}

	public PbDefaultable<XmlNsNamespaceMap> getExplicitXmlNsNamespaceMap() {
		return explicitXmlNsNamespaceMap;
	}

	public PbDefaultable<XmlOptions> getXmlOptions() {
		return xmlOptions;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Writes a field when it is set, or when includeDefaults is true; in the second case an unset
	 * field is written as its class default via orDefault. For the default instance, store(false)
	 * gives just the empty unknown entries. store(true) gives three false booleans, the two
	 * namespace map stores and the full default XmlOptions store.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (!idUrnUuid.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.ID_URN_UUID.getAddress(),
					idUrnUuid.orDefault(getIdUrnUuidDefault()).booleanValue());
		}

		if (!xmlNsRecording1AttributesQualified.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.XML_NS_RECORDING_1_ATTRIBUTES_QUALIFIED.getAddress(),
					xmlNsRecording1AttributesQualified.orDefault(getXmlNsRecording1AttributesQualifiedDefault())
							.booleanValue());
		}

		if (!xmlNsConex1AttributesQualified.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.XML_NS_CONEX_1_ATTRIBUTES_QUALIFIED.getAddress(),
					xmlNsConex1AttributesQualified.orDefault(getXmlNsConex1AttributesQualifiedDefault())
							.booleanValue());
		}

		if (!implicitXmlNsNamespaceMap.isDefault() || includeDefaults) {
			storeBuilder.setStore(Stores.IMPLICIT_XML_NS_NAMESPACE_MAP.getAddress(),
					implicitXmlNsNamespaceMap.orDefault(getImplicitXmlNsNamespaceMapDefault()).store());
		}

		if (!explicitXmlNsNamespaceMap.isDefault() || includeDefaults) {
			storeBuilder.setStore(Stores.EXPLICIT_XML_NS_NAMESPACE_MAP.getAddress(),
					explicitXmlNsNamespaceMap.orDefault(getExplicitXmlNsNamespaceMapDefault()).store());
		}

		// The namespace maps are stored without a flag, but the nested XmlOptions receives
		// includeDefaults, so its own unset fields follow the same rule.
		if (!xmlOptions.isDefault() || includeDefaults) {
			storeBuilder.setStore(Stores.XML_OPTIONS.getAddress(),
					xmlOptions.orDefault(getXmlOptionsDefualt()).store(includeDefaults));
		}

		// Unknown entries are merged after the known fields are written. restore removes the known
		// addresses from them, so for restored instances the two sets of keys do not overlap.
		storeBuilder.merge(unknownOptions, true);

		return storeBuilder.build();
	}

	/**
	 * The new Builder starts with this instance's field references. Setters on it replace fields
	 * wholesale, so this instance is left untouched.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Zero marks the hash as not yet computed.
	 */
	private transient int hash;

	@Override
	public int hashCode() {
		int result = hash;

		// A computed hash of exactly zero looks the same as "not computed", so such instances
		// recompute on every call. The result is the same either way, because every field is
		// final.
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + idUrnUuid.hashCode();
			result = prime * result + xmlNsRecording1AttributesQualified.hashCode();
			result = prime * result + xmlNsConex1AttributesQualified.hashCode();
			result = prime * result + implicitXmlNsNamespaceMap.hashCode();
			result = prime * result + explicitXmlNsNamespaceMap.hashCode();
			result = prime * result + xmlOptions.hashCode();
			result = prime * result + unknownOptions.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SiprecmdEncodingOptions)) {
			return false;
		}

		final SiprecmdEncodingOptions other = (SiprecmdEncodingOptions) obj;

		// This is only a quick exit: when both hashes are cached and differ, the objects cannot be
		// equal. In every other case the field comparisons below decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!(idUrnUuid.equals(other.idUrnUuid))) {
			return false;
		}

		if (!(xmlNsRecording1AttributesQualified.equals(other.xmlNsRecording1AttributesQualified))) {
			return false;
		}

		if (!(xmlNsConex1AttributesQualified.equals(other.xmlNsConex1AttributesQualified))) {
			return false;
		}

		if (!(implicitXmlNsNamespaceMap.equals(other.implicitXmlNsNamespaceMap))) {
			return false;
		}

		if (!(explicitXmlNsNamespaceMap.equals(other.explicitXmlNsNamespaceMap))) {
			return false;
		}

		if (!(xmlOptions.equals(other.xmlOptions))) {
			return false;
		}

		if (!(unknownOptions.equals(other.unknownOptions))) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so the text shows only set fields and unknown entries, not filled-in
		// defaults.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SiprecmdEncodingOptions source) {
			return new Builder(source);
		}

		/**
		 * Reads the known keys from the store and keeps every other entry as unknown options. The
		 * unknown store starts as a full copy of the input. delValue then removes every address in
		 * Values and Stores from it, both scalar and nested. A key missing from the input leaves
		 * its field unset, so an instance written with store(false) comes back with the same
		 * fields unset.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			// Known values are read from the original store, not from the trimmed copy, because
			// the copy no longer holds them.
			final PbOptional<Boolean> idUrnUuid = store.getValueBool(Values.ID_URN_UUID.getAddress());
			if (idUrnUuid.isPresent()) {
				builder.setIdUrnUuid(idUrnUuid.get());
			}

			final PbOptional<Boolean> xmlNsRecording1AttributesQualified = store
					.getValueBool(Values.XML_NS_RECORDING_1_ATTRIBUTES_QUALIFIED.getAddress());
			if (xmlNsRecording1AttributesQualified.isPresent()) {
				builder.setXmlNsRecording1AttributesQualified(xmlNsRecording1AttributesQualified.get());
			}

			final PbOptional<Boolean> xmlNsConex1AttributesQualified = store
					.getValueBool(Values.XML_NS_CONEX_1_ATTRIBUTES_QUALIFIED.getAddress());
			if (xmlNsConex1AttributesQualified.isPresent()) {
				builder.setXmlNsConex1AttributesQualified(xmlNsConex1AttributesQualified.get());
			}

			final PbOptional<PbStore> implicitXmlNsNamespaceMapStore = store
					.getStore(Stores.IMPLICIT_XML_NS_NAMESPACE_MAP.getAddress());
			if (implicitXmlNsNamespaceMapStore.isPresent()) {
				// Nested entries are rebuilt from their sub-stores by the restore method of their
				// own type (XmlNsNamespaceMap.restore or XmlOptions.restore).
				builder.setImplicitXmlNsNamespaceMap(XmlNsNamespaceMap.restore(implicitXmlNsNamespaceMapStore.get()));
			}

			final PbOptional<PbStore> explicitXmlNsNamespaceMapStore = store
					.getStore(Stores.EXPLICIT_XML_NS_NAMESPACE_MAP.getAddress());
			if (explicitXmlNsNamespaceMapStore.isPresent()) {
				builder.setExplicitXmlNsNamespaceMap(XmlNsNamespaceMap.restore(explicitXmlNsNamespaceMapStore.get()));
			}

			final PbOptional<PbStore> xmlOptionsStore = store.getStore(Stores.XML_OPTIONS.getAddress());
			if (xmlOptionsStore.isPresent()) {
				builder.setXmlOptions(XmlOptions.restore(xmlOptionsStore.get()));
			}

			// Set last, after the trimming loops above, so only the unrecognised entries are kept.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbDefaultable<Boolean> idUrnUuid;
		private PbDefaultable<Boolean> xmlNsRecording1AttributesQualified;
		private PbDefaultable<Boolean> xmlNsConex1AttributesQualified;
		private PbDefaultable<XmlNsNamespaceMap> implicitXmlNsNamespaceMap;
		private PbDefaultable<XmlNsNamespaceMap> explicitXmlNsNamespaceMap;
		private PbDefaultable<XmlOptions> xmlOptions;

		private PbStore unknownOptions;

		/**
		 * Every field starts unset and unknown options start empty; the default instance is built
		 * from this state.
		 */
		private Builder() {
			idUrnUuid = PbDefaultable.getDefault();
			xmlNsRecording1AttributesQualified = PbDefaultable.getDefault();
			xmlNsConex1AttributesQualified = PbDefaultable.getDefault();
			implicitXmlNsNamespaceMap = PbDefaultable.getDefault();
			explicitXmlNsNamespaceMap = PbDefaultable.getDefault();
			xmlOptions = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies references only. Setters replace a field wholesale and never change the shared
		 * values.
		 */
		private Builder(final SiprecmdEncodingOptions source) {
			PbArguments.checkNotNull(source, "source");

			idUrnUuid = source.idUrnUuid;
			xmlNsRecording1AttributesQualified = source.xmlNsRecording1AttributesQualified;
			xmlNsConex1AttributesQualified = source.xmlNsConex1AttributesQualified;
			implicitXmlNsNamespaceMap = source.implicitXmlNsNamespaceMap;
			explicitXmlNsNamespaceMap = source.explicitXmlNsNamespaceMap;
			xmlOptions = source.xmlOptions;
			unknownOptions = source.unknownOptions;
		}

		public PbDefaultable<Boolean> getIdUrnUuid() {
			return idUrnUuid;
		}

		public Builder setIdUrnUuid(final PbDefaultable<Boolean> idUrnUuid) {
			PbArguments.checkNotNull(idUrnUuid, "idUrnUuid");
			this.idUrnUuid = idUrnUuid;
			return this;
		}

		/**
		 * Convenience overload that wraps a plain value with PbDefaultable.of. To return a field
		 * to unset, pass PbDefaultable.getDefault() to the other overload, which gives the same
		 * state a new Builder starts with.
		 */
		public Builder setIdUrnUuid(final Boolean idUrnUuid) {
			return setIdUrnUuid(PbDefaultable.of(idUrnUuid));
		}

		public PbDefaultable<Boolean> getXmlNsRecording1AttributesQualified() {
			return xmlNsRecording1AttributesQualified;
		}

		public Builder setXmlNsRecording1AttributesQualified(
				final PbDefaultable<Boolean> xmlNsRecording1AttributesQualified) {
			PbArguments.checkNotNull(xmlNsRecording1AttributesQualified, "xmlNsRecording1AttributesQualified");
			this.xmlNsRecording1AttributesQualified = xmlNsRecording1AttributesQualified;
			return this;
		}

		public Builder setXmlNsRecording1AttributesQualified(final Boolean xmlNsRecording1AttributesQualified) {
			return setXmlNsRecording1AttributesQualified(PbDefaultable.of(xmlNsRecording1AttributesQualified));
		}

		public PbDefaultable<Boolean> getXmlNsConex1AttributesQualified() {
			return xmlNsConex1AttributesQualified;
		}

		public Builder setXmlNsConex1AttributesQualified(
				final PbDefaultable<Boolean> xmlNsConex1AttributesQualified) {
			PbArguments.checkNotNull(xmlNsConex1AttributesQualified, "xmlNsConex1AttributesQualified");
			this.xmlNsConex1AttributesQualified = xmlNsConex1AttributesQualified;
			return this;
		}

		public Builder setXmlNsConex1AttributesQualified(final Boolean xmlNsConex1AttributesQualified) {
			return setXmlNsConex1AttributesQualified(PbDefaultable.of(xmlNsConex1AttributesQualified));
		}

		public PbDefaultable<XmlNsNamespaceMap> getImplicitXmlNsNamespaceMap() {
			return implicitXmlNsNamespaceMap;
		}

		public Builder setImplicitXmlNsNamespaceMap(
				final PbDefaultable<XmlNsNamespaceMap> implicitXmlNsNamespaceMap) {
			PbArguments.checkNotNull(implicitXmlNsNamespaceMap, "implicitXmlNsNamespaceMap");
			this.implicitXmlNsNamespaceMap = implicitXmlNsNamespaceMap;
			return this;
		}

		public Builder setImplicitXmlNsNamespaceMap(final XmlNsNamespaceMap implicitXmlNsNamespaceMap) {
			return setImplicitXmlNsNamespaceMap(PbDefaultable.of(implicitXmlNsNamespaceMap));
		}

		public PbDefaultable<XmlNsNamespaceMap> getExplicitXmlNsNamespaceMap() {
			return explicitXmlNsNamespaceMap;
		}

		public Builder setExplicitXmlNsNamespaceMap(
				final PbDefaultable<XmlNsNamespaceMap> explicitXmlNsNamespaceMap) {
			PbArguments.checkNotNull(explicitXmlNsNamespaceMap, "explicitXmlNsNamespaceMap");
			this.explicitXmlNsNamespaceMap = explicitXmlNsNamespaceMap;
			return this;
		}

		public Builder setExplicitXmlNsNamespaceMap(final XmlNsNamespaceMap explicitXmlNsNamespaceMap) {
			return setExplicitXmlNsNamespaceMap(PbDefaultable.of(explicitXmlNsNamespaceMap));
		}

		public PbDefaultable<XmlOptions> getXmlOptions() {
			return xmlOptions;
		}

		public Builder setXmlOptions(final PbDefaultable<XmlOptions> xmlOptions) {
			PbArguments.checkNotNull(xmlOptions, "xmlOptions");
			this.xmlOptions = xmlOptions;
			return this;
		}

		public Builder setXmlOptions(final XmlOptions xmlOptions) {
			return setXmlOptions(PbDefaultable.of(xmlOptions));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		/**
		 * Replaces the whole unknown store. store later merges it in after the known fields.
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public SiprecmdEncodingOptions build() {
			return new SiprecmdEncodingOptions(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Hashing, equality and text for a Builder all go through a fresh build(). Two builders
		 * are therefore equal exactly when the instances they would build are equal, and nothing
		 * is cached between calls.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the boolean fields, written with setValueBool and read with getValueBool. The
	 * address strings are the persisted keys. Renaming one makes earlier stores restore that field
	 * as unset and keep the old key among the unknown options. Every known scalar key must be
	 * listed here so that restore strips it from the unknown entries.
	 */
	private enum Values implements PbStoreField {
		ID_URN_UUID("idUrnUuid"), XML_NS_RECORDING_1_ATTRIBUTES_QUALIFIED(
				"xmlNsRecording1AttributesQualified"),
		XML_NS_CONEX_1_ATTRIBUTES_QUALIFIED("xmlNsConex1AttributesQualified");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of the fields saved as nested stores, written with setStore and read with
	 * getStore. The same rules on renaming and listing apply as for Values.
	 */
	private enum Stores implements PbStoreField {
		IMPLICIT_XML_NS_NAMESPACE_MAP("implicitXmlNsNamespaceMap"), EXPLICIT_XML_NS_NAMESPACE_MAP(
				"explicitXmlNsNamespaceMap"), XML_OPTIONS("xmlOptions");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
