/*
 * Holds the top-level proxy options: a mode that may be left at its default, an optional condition
 * record name, one SippxSideOptions for each of the two sides, and store entries that were not
 * recognised. Instances are built only through the nested Builder, whose build passes itself to
 * the private constructor to copy each field. store turns the options into a PbStore under the
 * addresses listed in the private Values and Stores enums. Builder.restore reads such a store back
 * and keeps every remaining entry in unknownOptions, which store merges back in, so a
 * restore-then-store round trip carries foreign entries through. The hash is computed on first use
 * and cached in a non-final field.
 */
package de.galberex.xzwo.sippx;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public class SippxOptions {

    /**
     * Built from a fresh builder: default mode, no condition name, default options on both sides
     * and an empty unknown store.
     */
    private static final SippxOptions DEFAULT_INSTANCE = new SippxOptions(Builder.newInstance());
    /**
     * Substituted by store when mode is still the default and the caller asks for defaults to be
     * included.
     */
    private static final SippxMode DEFAULT_MODE = SippxMode.STATELESS;

    public static SippxOptions getDefaultInstance() {
	return DEFAULT_INSTANCE;
    }

    public static SippxMode getDefaultMode() {
	return DEFAULT_MODE;
    }

    public static SippxOptions restore(PbStore store) {
	return Builder.restore(store).build();
    }

    /**
     * Mode
     */
    private final PbDefaultable<SippxMode> mode;

    /**
     * When empty, store writes no csConditionName entry at all.
     */
    private final PbOptional<CsObjectRecordName> csConditionName;

    /**
     * Primary side options
     */
    private final SippxSideOptions primarySideOptions;

    /**
     * Secondary side options
     */
    private final SippxSideOptions secondarySideOptions;

    /**
     * Entries from a restored store that matched none of the Values or Stores addresses; empty
     * unless restore or setUnknownOptions supplied some.
     */
    private final PbStore unknownOptions;

    // state
    private int hash;

    private SippxOptions(Builder builder) {
	PbArguments.checkNotNull(builder, "builder");

	mode = builder.mode;
	csConditionName = builder.csConditionName;
	primarySideOptions = builder.primarySideOptions;
	secondarySideOptions = builder.secondarySideOptions;
	unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<SippxMode> getMode() {
	return mode;
    }

    public PbOptional<CsObjectRecordName> getCsConditionName() {
	return csConditionName;
    }

    public SippxSideOptions getPrimarySideOptions() {
	return primarySideOptions;
    }

    public SippxSideOptions getSecondarySideOptions() {
	return secondarySideOptions;
    }

    public PbStore getUnknownOptions() {
	return unknownOptions;
    }

    /**
     * Mode is written only if it was set explicitly or storeOptions asks for defaults, in which
     * case DEFAULT_MODE fills the gap. Both side stores are always written, even when they are the
     * default instances. With storeOptions that exclude defaults, the default instance yields only
     * the two nested side stores.
     */
    public PbStore store(PbStoreOptions storeOptions) {
	PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	if (!mode.isDefault() || storeOptions.isIncludeDefaults()) {
	    storeBuilder.setValue(Values.MODE.getAddress(), mode.orDefault(getDefaultMode()));
	}

	if (csConditionName.isPresent()) {
	    storeBuilder.setValue(Values.CS_CONDITION_NAME.getAddress(), csConditionName.get());
	}

	storeBuilder.setStore(Stores.PRIMARY_SIDE_OPTIONS.getAddress(), primarySideOptions.store());
	storeBuilder.setStore(Stores.SECONDARY_SIDE_OPTIONS.getAddress(), secondarySideOptions.store());

	// Unknown entries are merged last, after every known field. Because restore stripped the known
	// addresses from them, they normally do not overlap the fields written above.
	storeBuilder.merge(unknownOptions, true);

	return storeBuilder.build();
    }

    public Builder newBuilder() {
	return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
	// Reads the cache once; the fields that feed it are final, so the value computed here stays
	// valid.
	int result = hash;
	if (result == 0) {
	    final int prime = 31;
	    result = 1;
	    result = prime * result + mode.hashCode();
	    result = prime * result + csConditionName.hashCode();
	    result = prime * result + primarySideOptions.hashCode();
	    result = prime * result + secondarySideOptions.hashCode();
	    result = prime * result + unknownOptions.hashCode();
	    hash = result;
	}
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}

	if (!(obj instanceof SippxOptions)) {
	    return false;
	}
	SippxOptions other = (SippxOptions) obj;
	// This shortcut uses only hashes that are already cached on both objects and never computes
	// one. Differing cached hashes prove inequality without comparing the fields.
	if (hash != 0 && other.hash != 0 && hash != other.hash) {
	    return false;
	}
	if (!mode.equals(other.mode)) {
	    return false;
	}
	if (!csConditionName.equals(other.csConditionName)) {
	    return false;
	}
	if (!primarySideOptions.equals(other.primarySideOptions)) {
	    return false;
	}
	if (!secondarySideOptions.equals(other.secondarySideOptions)) {
	    return false;
	}
	if (!unknownOptions.equals(other.unknownOptions)) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

	public static Builder newInstance() {
	    return new Builder();
	}

	public static Builder copyOf(SippxOptions source) {
	    return new Builder(source);
	}

	/**
	 * Works in a fixed order. It copies the whole input store, deletes every known value and store
	 * address from the copy so that only unrecognised entries remain, then reads the known fields
	 * from the original. A field that is missing, or for which fromString yields nothing, keeps
	 * the builder default. Example: a store holding mode and an extra key "x" gives an explicit
	 * mode and unknownOptions containing only "x".
	 */
	public static Builder restore(PbStore store) {
	    PbArguments.checkNotNull(store, "store");

	    Builder builder = Builder.newInstance();
	    PbStore.Builder unknownOptionsBuilder = store.newBuilder();
	    {
		for (PbStoreField field : Values.values()) {
		    unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (PbStoreField field : Stores.values()) {
		    unknownOptionsBuilder.delStore(field.getAddress());
		}
	    }

	    // Values
	    {
		PbOptional<SippxMode> mode = SippxMode.fromString(store.getValue(Values.MODE.getAddress()));
		if (mode.isPresent()) {
		    builder.setMode(mode.get());
		}

		PbOptional<CsObjectRecordName> csConditionName = CsObjectRecordName
			.fromString(store.getValue(Values.CS_CONDITION_NAME.getAddress()));
		if (csConditionName.isPresent()) {
		    // The PbOptional overload is used because the parsed value is already wrapped.
		    builder.setCsConditionName(csConditionName);
		}
	    }

	    // Stores
	    {
		// A missing side store leaves that side at SippxSideOptions.getDefaultInstance(); a
		// present one is rebuilt recursively, including its own unknown entries.
		PbOptional<PbStore> primarySideOptionsStore = store
			.getStore(Stores.PRIMARY_SIDE_OPTIONS.getAddress());
		if (primarySideOptionsStore.isPresent()) {
		    builder.setPrimarySideOptions(SippxSideOptions.restore(primarySideOptionsStore.get()));
		}
		PbOptional<PbStore> secondarySideOptionsStore = store
			.getStore(Stores.SECONDARY_SIDE_OPTIONS.getAddress());
		if (secondarySideOptionsStore.isPresent()) {
		    builder.setSecondarySideOptions(SippxSideOptions.restore(secondarySideOptionsStore.get()));
		}
	    }

	    builder.setUnknownOptions(unknownOptionsBuilder.build());

	    return builder;
	}

	/**
	 * These initial values define a fresh builder and therefore DEFAULT_INSTANCE.
	 */
	private PbDefaultable<SippxMode> mode = PbDefaultable.getDefault();
	private PbOptional<CsObjectRecordName> csConditionName = PbOptional.empty();
	private SippxSideOptions primarySideOptions = SippxSideOptions.getDefaultInstance();
	private SippxSideOptions secondarySideOptions = SippxSideOptions.getDefaultInstance();
	private PbStore unknownOptions = PbStore.getEmptyInstance();

	private Builder() {
	}

	/**
	 * Copies field references, so a builder from newBuilder starts equal to its source and changes
	 * to it never touch the source.
	 */
	private Builder(SippxOptions source) {
	    PbArguments.checkNotNull(source, "source");

	    mode = source.mode;
	    csConditionName = source.csConditionName;
	    primarySideOptions = source.primarySideOptions;
	    secondarySideOptions = source.secondarySideOptions;
	    unknownOptions = source.unknownOptions;
	}

	public PbDefaultable<SippxMode> getMode() {
	    return mode;
	}

	/**
	 * Taking a PbDefaultable lets a caller put mode back into the same unset state the field
	 * starts in, PbDefaultable.getDefault().
	 */
	public Builder setMode(PbDefaultable<SippxMode> mode) {
	    PbArguments.checkNotNull(this.mode, "this.mode");
	    this.mode = mode;
	    return this;
	}

	public Builder setMode(SippxMode mode) {
	    return setMode(PbDefaultable.of(mode));
	}

	public PbOptional<CsObjectRecordName> getCsConditionName() {
	    return csConditionName;
	}

	/**
	 * Passing PbOptional.empty() clears the name, so store no longer writes it.
	 */
	public Builder setCsConditionName(PbOptional<CsObjectRecordName> csConditionName) {
	    PbArguments.checkNotNull(this.csConditionName, "this.csConditionName");
	    this.csConditionName = csConditionName;
	    return this;
	}

	public Builder setCsConditionName(CsObjectRecordName csConditionName) {
	    return setCsConditionName(PbOptional.of(csConditionName));
	}

	public SippxSideOptions getPrimarySideOptions() {
	    return primarySideOptions;
	}

	public Builder setPrimarySideOptions(SippxSideOptions primarySideOptions) {
	    PbArguments.checkNotNull(this.primarySideOptions, "this.primarySideOptions");
	    this.primarySideOptions = primarySideOptions;
	    return this;
	}

	public SippxSideOptions getSecondarySideOptions() {
	    return secondarySideOptions;
	}

	public Builder setSecondarySideOptions(SippxSideOptions secondarySideOptions) {
	    PbArguments.checkNotNull(this.secondarySideOptions, "this.secondarySideOptions");
	    this.secondarySideOptions = secondarySideOptions;
	    return this;
	}

	public PbStore getUnknownOptions() {
	    return unknownOptions;
	}

	/**
	 * Replaces the pass-through entries wholesale; restore calls this with the store remainder
	 * left after the known addresses are stripped.
	 */
	public Builder setUnknownOptions(PbStore unknownOptions) {
	    PbArguments.checkNotNull(unknownOptions, "unknownOptions");
	    this.unknownOptions = unknownOptions;
	    return this;
	}

	/**
	 * Each call makes a new SippxOptions from the current field references. Later setter calls
	 * reassign builder fields and do not affect objects built earlier.
	 */
	public SippxOptions build() {
	    return new SippxOptions(this);
	}

	public PbStore store(PbStoreOptions storeOptions) {
	    return build().store(storeOptions);
	}

	/**
	 * Builders compare and hash by the options they would build. Each call builds a new instance,
	 * so no hash is cached across calls.
	 */
	@Override
	public int hashCode() {
	    return build().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
		return true;
	    }
	    if (!(obj instanceof Builder)) {
		return false;
	    }
	    Builder other = (Builder) obj;
	    return build().equals(other.build());
	}

	@Override
	public String toString() {
	    return build().toString();
	}

    }

    /**
     * Addresses of scalar entries. restore strips every constant here from the unknown entries, so
     * a new constant also needs matching read code in restore and write code in store, or its
     * value is dropped.
     */
    private static enum Values implements PbStoreField {
	MODE("mode"),
	CS_CONDITION_NAME("csConditionName");

	private final PbStoreAddress address;

	private Values(String address) {
	    PbArguments.checkNotNull(address, "address");
	    this.address = PbStoreAddress.newInstance(address);
	}

	@Override
	public PbStoreAddress getAddress() {
	    return address;
	}

    }

    /**
     * Addresses of nested stores, handled in restore the same way as Values.
     */
    private static enum Stores implements PbStoreField {
	PRIMARY_SIDE_OPTIONS("primarySideOptions"),
	SECONDARY_SIDE_OPTIONS("secondarySideOptions");

	private final PbStoreAddress address;

	private Stores(String address) {
	    PbArguments.checkNotNull(address, "address");
	    this.address = PbStoreAddress.newInstance(address);
	}

	@Override
	public PbStoreAddress getAddress() {
	    return address;
	}

    }

}
