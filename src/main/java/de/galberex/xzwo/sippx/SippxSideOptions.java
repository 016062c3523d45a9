/*
 * Holds the settings for one side of the proxy: an ingress-disable flag, an optional SipST stack
 * record name, a route list, and store entries that were not recognised. Like SippxOptions,
 * instances come only from the nested Builder, store writes them into a PbStore under the Values
 * and Stores addresses, and Builder.restore reads that form back. Entries left over after the
 * known addresses are stripped are kept as unknownOptions and merged back by store. Unlike the
 * parent, store takes no store options and always writes the flag.
 */
package de.galberex.xzwo.sippx;

import com.google.common.primitives.Booleans;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SippxSideOptions {

    /**
     * Fresh-builder values: ingress enabled (flag false), no stack name, empty route list, empty
     * unknown store.
     */
    private static final SippxSideOptions DEFAULT_INSTANCE = new SippxSideOptions(Builder.newInstance());

    public static SippxSideOptions getDefaultInstance() {
	return DEFAULT_INSTANCE;
    }

    public static SippxSideOptions restore(PbStore store) {
	return Builder.restore(store).build();
    }

    /**
     * Disable ingress
     */
    private final boolean disableIngress;

    /**
     * SipST stack object
     */
    private final PbOptional<CsObjectRecordName> sipstStackName;

    /**
     * Routes
     */
    private final SippxSideRouteList routes;

    /**
     * Store entries that matched no known address during restore; merged back by store.
     */
    private final PbStore unknownOptions;

    // state
    private int hash;

    private SippxSideOptions(Builder builder) {
	PbArguments.checkNotNull(builder, "builder");

	disableIngress = builder.disableIngress;
	sipstStackName = builder.sipstStackName;
	routes = builder.routes;
	unknownOptions = builder.unknownOptions;
    }

    public boolean isDisableIngress() {
	return disableIngress;
    }

    public PbOptional<CsObjectRecordName> getSipstStackName() {
	return sipstStackName;
    }

    public SippxSideRouteList getRoutes() {
	return routes;
    }

    public PbStore getUnknownOptions() {
	return unknownOptions;
    }

    /**
     * disableIngress is always written, even when false, and routes is always written as a nested
     * store, even when empty. The stack name is written only when present. The default instance
     * therefore produces disableIngress=false plus an empty routes store.
     */
    public PbStore store() {
	PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

	storeBuilder.setValueBool(Values.DISABLE_INGRESS.getAddress(), disableIngress);

	if (sipstStackName.isPresent()) {
	    storeBuilder.setValue(Values.SIPST_STACK_NAME.getAddress(), sipstStackName.get());
	}

	storeBuilder.setStore(Stores.ROUTES.getAddress(), routes.store());

	storeBuilder.merge(unknownOptions, true);

	return storeBuilder.build();
    }

    public Builder newBuilder() {
	return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
	int result = hash;
	if (result == 0) {
	    final int prime = 31;
	    result = 1;
	    // Guava's Booleans.hashCode gives the same values as Boolean.hashCode, 1231 for true and
	    // 1237 for false.
	    result = prime * result + Booleans.hashCode(disableIngress);
	    result = prime * result + sipstStackName.hashCode();
	    result = prime * result + routes.hashCode();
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

	if (!(obj instanceof SippxSideOptions)) {
	    return false;
	}
	SippxSideOptions other = (SippxSideOptions) obj;
	// Compares cached hashes only when both are already computed; a mismatch proves inequality
	// without comparing the fields.
	if (hash != 0 && other.hash != 0 && hash != other.hash) {
	    return false;
	}
	if (disableIngress != other.disableIngress) {
	    return false;
	}
	if (!sipstStackName.equals(other.sipstStackName)) {
	    return false;
	}
	if (!routes.equals(other.routes)) {
	    return false;
	}
	if (!unknownOptions.equals(other.unknownOptions)) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	return store().toString();
    }

    public static final class Builder {

	public static Builder newInstance() {
	    return new Builder();
	}

	public static Builder copyOf(SippxSideOptions source) {
	    return new Builder(source);
	}

	/**
	 * First copies the input and deletes all known addresses so the remainder becomes
	 * unknownOptions. Then it reads each known field from the original store, keeping the builder
	 * default when an entry is absent.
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
		// An absent flag leaves disableIngress at false, the Java default for the builder field.
		PbOptional<Boolean> disableIngress = store.getValueBool(Values.DISABLE_INGRESS.getAddress());
		if (disableIngress.isPresent()) {
		    builder.setDisableIngress(disableIngress.get());
		}

		PbOptional<CsObjectRecordName> sipstStackName = CsObjectRecordName
			.fromString(store.getValue(Values.SIPST_STACK_NAME.getAddress()));
		if (sipstStackName.isPresent()) {
		    builder.setSipstStackName(sipstStackName);
		}
	    }

	    // Stores
	    {
		// A missing routes store leaves SippxSideRouteList.getEmptyInstance() in place.
		PbOptional<PbStore> routesStore = store.getStore(Stores.ROUTES.getAddress());
		if (routesStore.isPresent()) {
		    builder.setRoutes(SippxSideRouteList.restore(routesStore.get()));
		}
	    }

	    builder.setUnknownOptions(unknownOptionsBuilder.build());

	    return builder;
	}

	/**
	 * Field initialisers here set the defaults that DEFAULT_INSTANCE captures.
	 */
	private boolean disableIngress;
	private PbOptional<CsObjectRecordName> sipstStackName = PbOptional.empty();
	private SippxSideRouteList routes = SippxSideRouteList.getEmptyInstance();
	private PbStore unknownOptions = PbStore.getEmptyInstance();

	private Builder() {

	}

	/**
	 * Copies references, so newBuilder starts equal to its source and later setter calls leave the
	 * source unchanged.
	 */
	private Builder(SippxSideOptions source) {
	    PbArguments.checkNotNull(source, "source");

	    disableIngress = source.disableIngress;
	    sipstStackName = source.sipstStackName;
	    routes = source.routes;
	    unknownOptions = source.unknownOptions;
	}

	public boolean isDisableIngress() {
	    return disableIngress;
	}

	public Builder setDisableIngress(boolean disableIngress) {
	    PbArguments.checkNotNull(this.disableIngress, "this.disableIngress");
	    this.disableIngress = disableIngress;
	    return this;
	}

	public PbOptional<CsObjectRecordName> getSipstStackName() {
	    return sipstStackName;
	}

	/**
	 * PbOptional.empty() clears the stack name so that store omits it.
	 */
	public Builder setSipstStackName(PbOptional<CsObjectRecordName> sipstStackName) {
	    PbArguments.checkNotNull(this.sipstStackName, "this.sipstStackName");
	    this.sipstStackName = sipstStackName;
	    return this;
	}

	public Builder setSipstStackName(CsObjectRecordName sipstStackName) {
	    return setSipstStackName(PbOptional.of(sipstStackName));
	}

	public SippxSideRouteList getRoutes() {
	    return routes;
	}

	/**
	 * Rejects null; the route list is always present, empty by default.
	 */
	public Builder setRoutes(SippxSideRouteList routes) {
	    PbArguments.checkNotNull(routes, "routes");
	    this.routes = routes;
	    return this;
	}

	public PbStore getUnknownOptions() {
	    return unknownOptions;
	}

	public Builder setUnknownOptions(PbStore unknownOptions) {
	    PbArguments.checkNotNull(unknownOptions, "unknownOptions");
	    this.unknownOptions = unknownOptions;
	    return this;
	}

	/**
	 * Each call makes a new instance from the current field references; objects built earlier keep
	 * their values.
	 */
	public SippxSideOptions build() {
	    return new SippxSideOptions(this);
	}

	public PbStore store() {
	    return build().store();
	}

	/**
	 * Builders are equal and hash alike exactly when the options they would build are equal.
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
     * Scalar entry addresses, removed from the unknown entries during restore; a new constant
     * needs matching read code in restore and write code in store.
     */
    public static enum Values implements PbStoreField {
	DISABLE_INGRESS("disableIngress"),
	SIPST_STACK_NAME("sipstStackName");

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
     * Nested store addresses, stripped in restore the same way as Values.
     */
    public static enum Stores implements PbStoreField {
	ROUTES("routes");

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
