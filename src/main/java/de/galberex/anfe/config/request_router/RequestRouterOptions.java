package de.galberex.anfe.config.request_router;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.sippx.SippxMode;
import de.galberex.xzwo.sippx.SippxOptions;
import de.galberex.xzwo.sippx.SippxSideOptions;

@SuppressWarnings({ "PMD.ImmutableField", "PMD.AvoidStringBufferField" })
public class RequestRouterOptions {

	// Built from a fresh builder: default mode, no CS condition, default side options and an empty
	// unknown-options store.
	private static final RequestRouterOptions DEFAULT_INSTANCE = new RequestRouterOptions(
			RequestRouterOptions.Builder.newInstance());

	// Written in place of an unset mode when defaults are included in a store.
	private static final SippxMode DEFAULT_MODE = SippxMode.STATELESS;
	
	// Static constructors.

	public static RequestRouterOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static SippxMode getDefaultMode() {
		return DEFAULT_MODE;
	}
	
	public static RequestRouterOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static RequestRouterOptions fromXzwo(final SippxOptions xzwoOptions) {
		return Builder.fromXzwo(xzwoOptions).build();
	}

	// Member variables and constructors.

	private final PbDefaultable<SippxMode> mode;
	// Empty when no CS condition is set; store omits the field then.
	private final PbOptional<CsObjectRecordName> csConditionName;
	private final SippxSideOptions primarySideOptions;
	private final SippxSideOptions secondarySideOptions;
	// Keeps every entry of a restored store that is not one of the known Values or Stores fields,
	// so it survives a restore and store round trip.
	private final PbStore unknownOptions;
	// Cached hash code, computed lazily. Zero means not computed yet; a real hash of zero is
	// recomputed on every call.
	private int hash;

	private RequestRouterOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.mode = builder.mode;
		this.csConditionName = builder.csConditionName;
		this.primarySideOptions = builder.primarySideOptions;
		this.secondarySideOptions = builder.secondarySideOptions;
		this.unknownOptions = builder.unknownOptions;
	}

	// Accessors.

	/**
	 * Returns the operating mode of the SIP request router. A defaultable option.
	 * 
	 * @return The operating mode of the SIP request router.
	 */
	public PbDefaultable<SippxMode> getMode() {
		return this.mode;
	}

	public PbOptional<CsObjectRecordName> getCsConditionName() {
		return this.csConditionName;
	}
	
	/**
	 * Returns the side options of the primary side.
	 * 
	 * @return The side options of the primary side.
	 */
	public SippxSideOptions getPrimarySideOptions() {
		return this.primarySideOptions;
	}

	/**
	 * Returns the side options of the secondary side.
	 * 
	 * @return The side options of the secondary side.
	 */
	public SippxSideOptions getSecondarySideOptions() {
		return this.secondarySideOptions;
	}
	
	/**
	 * Returns the original option store. The returned store does not contain the structures represented by the methods
	 * of this object. It may be empty.
	 * 
	 * @return The original option store.
	 */
	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}
	
	// Other methods.

	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// An unset mode is only written when defaults are requested, and then as STATELESS. A set
		// mode is always written, even if it equals STATELESS.
		if (!this.mode.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.MODE.getAddress(), this.mode.orDefault(RequestRouterOptions.getDefaultMode()));
		}
		if (this.csConditionName.isPresent()) {
			storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), csConditionName.get());
		}
		// Both side option stores are always written, whether or not they hold default values.
		storeBuilder.setStore(Stores.PRIMARY_SIDE_OPTIONS.getAddress(), this.primarySideOptions.store());
		storeBuilder.setStore(Stores.SECONDARY_SIDE_OPTIONS.getAddress(), this.secondarySideOptions.store());
		// Unknown options are merged last with the overwrite flag set, so on an address clash
		// their value replaces the known field written above.
		storeBuilder.merge(this.unknownOptions, true);
		return storeBuilder.build();
	}

	// Every field is handed over unchanged, unknown options included, so fromXzwo on the result
	// gives equal options.
	public SippxOptions toXzwo() {
		final SippxOptions.Builder builder = SippxOptions.Builder.newInstance();
		builder.setMode(this.mode).setCsConditionName(this.csConditionName)
				.setPrimarySideOptions(this.primarySideOptions).setSecondarySideOptions(this.secondarySideOptions)
				.setUnknownOptions(this.unknownOptions);
		return builder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	// The fields are final, so the cached value stays valid for the lifetime of the object.
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.mode.hashCode();
			result = prime * result + this.csConditionName.hashCode();
			result = prime * result + this.primarySideOptions.hashCode();
			result = prime * result + this.secondarySideOptions.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RequestRouterOptions)) {
			return false;
		}
		final RequestRouterOptions other = (RequestRouterOptions) obj;
		// Two hashes that are both computed and differ prove the objects unequal without comparing
		// any field.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.mode.equals(other.mode)) {
			return false;
		}
		if (!this.csConditionName.equals(other.csConditionName)) {
			return false;
		}
		if (!this.primarySideOptions.equals(other.primarySideOptions)) {
			return false;
		}
		if (!this.secondarySideOptions.equals(other.secondarySideOptions)) {
			return false;
		}
		if (!this.unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses the store form with the options meant for string output.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	// Builder definition.

	public static final class Builder {

		// Static constructors.

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final RequestRouterOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Starts from a copy of the whole store and removes every known address, so only
			// unrecognised entries remain as unknown options.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			// Restore all known options and store the remaining ones unchanged.
			final PbOptional<SippxMode> mode = SippxMode.fromString(store.getValue(Values.MODE.getAddress()));
			if (mode.isPresent()) {
				builder.setMode(mode.get());
			}
			final PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName
					.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
			if (csConditionName.isPresent()) {
				builder.setCsConditionName(csConditionName);
			}
			final PbOptional<PbStore> primarySideOptionsStore = store
					.getStore(Stores.PRIMARY_SIDE_OPTIONS.getAddress());
			// A missing side options store keeps the default side options from newInstance.
			if (primarySideOptionsStore.isPresent()) {
				builder.setPrimarySideOptions(SippxSideOptions.restore(primarySideOptionsStore.get()));
			}
			final PbOptional<PbStore> secondarySideOptionsStore = store
					.getStore(Stores.SECONDARY_SIDE_OPTIONS.getAddress());
			if (secondarySideOptionsStore.isPresent()) {
				builder.setSecondarySideOptions(SippxSideOptions.restore(secondarySideOptionsStore.get()));
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		public static Builder fromXzwo(final SippxOptions xzwoOptions) {
			final Builder builder = Builder.newInstance();
			builder.setMode(xzwoOptions.getMode()).setCsConditionName(xzwoOptions.getCsConditionName())
					.setPrimarySideOptions(xzwoOptions.getPrimarySideOptions())
					.setSecondarySideOptions(xzwoOptions.getSecondarySideOptions())
					.setUnknownOptions(xzwoOptions.getUnknownOptions());
			return builder;
		}

		// Member variables and private constructors.

		private PbDefaultable<SippxMode> mode;
		private PbOptional<CsObjectRecordName> csConditionName;
		private SippxSideOptions primarySideOptions;
		private SippxSideOptions secondarySideOptions;
		private PbStore unknownOptions;

		private Builder() {
			this.mode = PbDefaultable.getDefault();
			this.csConditionName = PbOptional.empty();
			this.primarySideOptions = SippxSideOptions.getDefaultInstance();
			this.secondarySideOptions = SippxSideOptions.getDefaultInstance();			
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(final RequestRouterOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.mode = source.mode;
			this.csConditionName = source.csConditionName;
			this.primarySideOptions = source.primarySideOptions;
			this.secondarySideOptions = source.secondarySideOptions;
			this.unknownOptions = source.unknownOptions;
		}

		// Accessors.

		/**
		 * Returns the operating mode of the SIP request router. A defaultable option.
		 * 
		 * @return The operating mode of the SIP request router.
		 */
		public PbDefaultable<SippxMode> getMode() {
			return this.mode;
		}

		/**
		 * See {@link RequestRouterOptions#getMode()}.
		 * 
		 * @param mode
		 *            The operating mode of the SIP request router.
		 * @return This builder.
		 */
		public Builder setMode(final PbDefaultable<SippxMode> mode) {
			// This checks the current field, not the argument, so a null argument is stored
			// without complaint. The same pattern holds in the other setters except
			// setUnknownOptions.
			PbArguments.checkNotNull(this.mode, "this.mode");
			this.mode = mode;
			return this;
		}

		/**
		 * Calls {@link #setMode(PbDefaultable)} with <code>PbDefaultable.of(mode)</code> as argument.
		 * 
		 * @param mode
		 *            The operating mode of the SIP request router.
		 * @return This builder.
		 */
		public Builder setMode(final SippxMode mode) {
			return this.setMode(PbDefaultable.of(mode));
		}

		public PbOptional<CsObjectRecordName> getCsConditionName() {
			return this.csConditionName;
		}

		public Builder setCsConditionName(final PbOptional<CsObjectRecordName> csConditionName) {
			PbArguments.checkNotNull(this.csConditionName, "this.csConditionName");
			this.csConditionName = csConditionName;
			return this;
		}

		/**
		 * Calls {@link #setCsConditionName(PbOptional)} with <code>PbOptional.of(csConditionName)</code>
		 * as argument.
		 * 
		 * @param csConditionName
		 *            The name of the CS condition.
		 * @return This builder.
		 */
		public Builder setCsConditionName(final CsObjectRecordName csConditionName) {
			return this.setCsConditionName(PbOptional.of(csConditionName));
		}
		
		/**
		 * Returns the side options of the primary side.
		 * 
		 * @return The side options of the primary side.
		 */
		public SippxSideOptions getPrimarySideOptions() {
			return this.primarySideOptions;
		}

		/**
		 * See {@link RequestRouterOptions#getPrimarySideOptions()}.
		 * 
		 * @param primarySideOptions
		 *            The side options of the primary side.
		 * @return This builder.
		 */
		public Builder setPrimarySideOptions(final SippxSideOptions primarySideOptions) {
			PbArguments.checkNotNull(this.primarySideOptions, "this.primarySideOptions");
			this.primarySideOptions = primarySideOptions;
			return this;
		}

	
		/**
		 * Returns the side options of the secondary side.
		 * 
		 * @return The side options of the secondary side.
		 */
		public SippxSideOptions getSecondarySideOptions() {
			return this.secondarySideOptions;
		}

		/**
		 * See {@link RequestRouterOptions#getSecondarySideOptions()}.
		 * 
		 * @param secondarySideOptions
		 *            The side options of the secondary side.
		 * @return This builder.
		 */
		public Builder setSecondarySideOptions(final SippxSideOptions secondarySideOptions) {
			PbArguments.checkNotNull(this.secondarySideOptions, "this.secondarySideOptions");
			this.secondarySideOptions = secondarySideOptions;
			return this;
		}		
		
		/**
		 * Returns the original option store. The returned store does not contain the structures represented by the
		 * methods of this builder. It may be empty.
		 * 
		 * @return The original option store.
		 */
		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		/**
		 * See {@link RequestRouterOptions#getUnknownOptions()}.
		 * 
		 * @param unknownOptions
		 *            The original option store.
		 * @return This builder.
		 */
		public Builder setUnknownOptions(final PbStore unknownOptions) {
			// Unlike the other setters, this one checks the argument itself.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}
		
		// Other methods.

		public RequestRouterOptions build() {
			return new RequestRouterOptions(this);
		}

		public PbStore store(final PbStoreOptions storeOptions) {
			return this.build().store(storeOptions);
		}

		/**
		 * Hash and equality are those of the built options, so two builders with equal fields are
		 * equal.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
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
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

	}

	// Store fields.

	public enum Values implements PbStoreField {

		// Field declarations.

		MODE("mode"),
		CS_CONDITION_NAME("csConditionName");

		// Members.
		
		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	// Addresses of the nested store fields; restore removes these from the unknown options as
	// well.
	public enum Stores implements PbStoreField {

		// Field declarations.

		PRIMARY_SIDE_OPTIONS("primarySideOptions"),
		SECONDARY_SIDE_OPTIONS("secondarySideOptions");

		// Members.
		
		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}
