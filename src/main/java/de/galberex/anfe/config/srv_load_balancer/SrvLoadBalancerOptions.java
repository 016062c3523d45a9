/*
 * Holds the settings of an SRV load balancer as an immutable value and converts them to and from a
 * PbStore. Instances are made only through the nested Builder, either from setters or from
 * Builder.restore. restore copies the incoming store, deletes every address named in the Values
 * and Stores enums to keep the leftovers as unknown options, then parses each known entry. store
 * writes explicit values, writes defaulted ones only when defaults are requested, and merges the
 * unknown options back. Defaults for target transport and rebuild interval come from SrvlbOptions,
 * while the target template default is assembled once in the static initializer.
 */
package de.galberex.anfe.config.srv_load_balancer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.siprt.plain.SiprtPlainFlag;
import de.galberex.xzwo.sipsn.SipsnStatusCode;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999;
import de.galberex.xzwo.sipsn.SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap;
import de.galberex.xzwo.srvlb.SrvlbOptions;

public final class SrvLoadBalancerOptions {

	/**
	 * Template used whenever targetTemplateOptions is still default, both when writing with
	 * defaults included and for callers of getTargetTemplateOptionsDefault; its status map holds
	 * exactly two entries, REQUEST_TIMEOUT and SERVICE_UNAVAILABLE.
	 */
	private static final SrvLoadBalancerTargetTemplateOptions TARGET_TEMPLATE_OPTIONS_DEFAULT;

	/**
	 * Options built from an empty builder: every optional name empty, every defaultable in its
	 * default state, and an empty unknown-options store.
	 */
	private static final SrvLoadBalancerOptions DEFAULT_INSTANCE;

	static {
		final SrvLoadBalancerTargetTemplateOptions.Builder targetTemplateOptionsBuilder = SrvLoadBalancerTargetTemplateOptions.Builder.newInstance();
		// Default templates carry both the OPTIONS and OPTIONS_LOAD flags.
		targetTemplateOptionsBuilder.setFlags(SiprtPlainFlag.OPTIONS, SiprtPlainFlag.OPTIONS_LOAD);

		/* Request timeout and service unavailable mark the target as down and trigger failover. */
		final PbFlagSet<SiprtPlainErrorFlag> errorFlags = PbFlagSet.of(SiprtPlainErrorFlag.FAILOVER,
				new SiprtPlainErrorFlag[] { SiprtPlainErrorFlag.DOWN });
		final SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder statusCodeErrorFlagsBuilder = SipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder.newInstance();
		// One flag set instance serves both status codes; each code is wrapped with
		// SipsnStatusCodeFrom400To999.newInstance because that is the key type of the map.
		statusCodeErrorFlagsBuilder.put(SipsnStatusCodeFrom400To999.newInstance(SipsnStatusCode.REQUEST_TIMEOUT), errorFlags);
		statusCodeErrorFlagsBuilder.put(SipsnStatusCodeFrom400To999.newInstance(SipsnStatusCode.SERVICE_UNAVAILABLE), errorFlags);
		targetTemplateOptionsBuilder.setStatusCodeErrorFlags(statusCodeErrorFlagsBuilder.build());

		TARGET_TEMPLATE_OPTIONS_DEFAULT = targetTemplateOptionsBuilder.build();

		// Needs nothing from the template default, since the constructor only copies the builder's
		// fields.
		DEFAULT_INSTANCE = new SrvLoadBalancerOptions(Builder.newInstance());
	}

	/**
	 * Returns the shared instance, which equals Builder.newInstance().build().
	 */
	public static SrvLoadBalancerOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Interprets the {@link Store} {@code store} as instance of
	 * {@link SrvLoadBalancerOptions}.
	 *
	 * @param store
	 *            a not {@code null} reference to a {@link Store} instance to
	 *            interpret.
	 *
	 * @return the interpreted {@link SrvLoadBalancerOptions} instance according
	 *         to {@code store}.
	 */
	public static SrvLoadBalancerOptions restore(final PbStore store) {
		// Parsing happens in Builder.restore; this only builds its result.
		return Builder.restore(store).build();
	}

	/**
	 * Substituted in store when targetTransport is default and defaults are included.
	 */
	public static SipbnTransport getTargetTransportDefault() {
		return SrvlbOptions.getTargetTransportDefault();
	}

	public static SrvLoadBalancerTargetTemplateOptions getTargetTemplateOptionsDefault() {
		return TARGET_TEMPLATE_OPTIONS_DEFAULT;
	}

	/**
	 * Substituted in store when rebuildInterval is default and defaults are included; it is
	 * written as a plain long.
	 */
	public static PbLongPositive getRebuildIntervalDefault() {
		return SrvlbOptions.getRebuildIntervalDefault();
	}

    /**
     * Empty means the entry is left out of the store output entirely, whatever the store options
     * say.
     */
    private final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName;

    private final PbOptional<CsObjectRecordName> sipTransportName;

    private final PbOptional<IdnaDomainName> targetIdn;

	/**
	 * Default state is kept apart from an explicit value, so an explicitly set transport is always
	 * written even if it equals the default.
	 */
	private final PbDefaultable<SipbnTransport> targetTransport;

	private final PbDefaultable<SrvLoadBalancerTargetTemplateOptions> targetTemplateOptions;

	private final PbDefaultable<PbLongPositive> rebuildInterval;

	/**
	 * Entries from a restored store whose addresses match no Values or Stores constant, kept so
	 * they survive a restore and store round trip.
	 */
	private final PbStore unknownOptions;

	/**
	 * Copies references only; builder setters reject null, so every field here is non-null.
	 */
	private SrvLoadBalancerOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

        xzwoSiprtRoutesName = builder.xzwoSiprtRoutesName;
        sipTransportName = builder.sipTransportName;
        targetIdn = builder.targetIdn;
		targetTransport = builder.targetTransport;
		targetTemplateOptions = builder.targetTemplateOptions;
		rebuildInterval = builder.rebuildInterval;
		unknownOptions = builder.unknownOptions;
	}

    public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
        return xzwoSiprtRoutesName;
    }

    public PbOptional<CsObjectRecordName> getSipTransportName() {
        return sipTransportName;
    }

    public PbOptional<IdnaDomainName> getTargetIdn() {
        return targetIdn;
    }

	public PbDefaultable<SipbnTransport> getTargetTransport() {
		return targetTransport;
	}

	public PbDefaultable<SrvLoadBalancerTargetTemplateOptions> getTargetTemplateOptions() {
		return targetTemplateOptions;
	}

	public PbDefaultable<PbLongPositive> getRebuildInterval() {
		return rebuildInterval;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	/**
	 * Writes the three optional names when present, then the three defaultables, then merges
	 * unknown options. For example, with rebuildInterval left default, the output has no
	 * rebuildInterval entry unless storeOptions.isIncludeDefaults() is true, in which case the
	 * SrvlbOptions default is written.
	 */
	public PbStore store(final PbStoreOptions storeOptions) {
		PbArguments.checkNotNull(storeOptions, "storeOptions");

		final PbStore.Builder builder = PbStore.Builder.newInstance();

        if (xzwoSiprtRoutesName.isPresent()) {
            builder.setValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress(), xzwoSiprtRoutesName.get());
        }

        if (sipTransportName.isPresent()) {
            builder.setValue(Values.SIP_TRANSPORT_NAME.getAddress(), sipTransportName.get());
        }

        if (targetIdn.isPresent()) {
            builder.setValue(Values.TARGET_IDN.getAddress(), targetIdn.get());
        }

		// orDefault only takes effect when the value is default, so it matters only on the
		// include-defaults branch.
		if (!targetTransport.isDefault() || storeOptions.isIncludeDefaults()) {
			builder.setValue(Values.TARGET_TRANPOSRT.getAddress(), targetTransport.orDefault(getTargetTransportDefault()));
		}

		if (!targetTemplateOptions.isDefault() || storeOptions.isIncludeDefaults()) {
			// The template is written as a nested store, and the same storeOptions are passed down
			// so the include-defaults choice also governs its contents.
			builder.setStore(Stores.TARGET_TEMPLATE_OPTIONS.getAddress(), targetTemplateOptions.orDefault(getTargetTemplateOptionsDefault()).store(storeOptions));
		}

		if (!rebuildInterval.isDefault() || storeOptions.isIncludeDefaults()) {
			// Stored through setValueLong, matching the getValueLong read in Builder.restore.
			builder.setValueLong(Values.REBUILD_INTERVAL.getAddress(), rebuildInterval.orDefault(getRebuildIntervalDefault()).longValue());
		}

		// Merged after the known fields. Restore has already removed known addresses from
		// unknownOptions, so for restored options the two sets do not overlap.
		builder.merge(unknownOptions, true);

		return builder.build();
	}

	/**
	 * The builder starts from this instance's field references, so building it unchanged yields an
	 * equal instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where 0 means not yet computed; a combined hash that happens to be 0 is
	 * recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		if (hash != 0) {
			return hash;
		}

		final int prime = 31;
		int result = 1;

        // Fields are folded with multiplier 31 in a fixed order; equals compares the same seven
        // fields.
        result = prime * result + xzwoSiprtRoutesName.hashCode();
        result = prime * result + sipTransportName.hashCode();
        result = prime * result + targetIdn.hashCode();
		result = prime * result + targetTransport.hashCode();
		result = prime * result + targetTemplateOptions.hashCode();
		result = prime * result + rebuildInterval.hashCode();
		result = prime * result + unknownOptions.hashCode();

		return (hash = result);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SrvLoadBalancerOptions)) {
			return false;
		}
		final SrvLoadBalancerOptions other = (SrvLoadBalancerOptions) obj;
		// Shortcut that applies only when both hashes are already cached; differing cached hashes
		// prove the field values differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

        if (!xzwoSiprtRoutesName.equals(other.xzwoSiprtRoutesName)) {
            return false;
        }
        if (!sipTransportName.equals(other.sipTransportName)) {
            return false;
        }
        if (!targetIdn.equals(other.targetIdn)) {
            return false;
        }
		if (!targetTransport.equals(other.targetTransport)) {
			return false;
		}
		if (!targetTemplateOptions.equals(other.targetTemplateOptions)) {
			return false;
		}
		if (!rebuildInterval.equals(other.rebuildInterval)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Renders the store output built with PbStoreOptions.TO_STRING_INSTANCE.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

    /**
     * Mutable companion used to build or modify options. Setters reject null and return the
     * builder for chaining, and the typed overloads wrap their argument before delegating to the
     * PbOptional or PbDefaultable setter.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SrvLoadBalancerOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Starts from a full copy of the input; after the known addresses are deleted,
            // whatever remains becomes the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Driven by the enum constants, so a new constant is excluded from unknowns
            // automatically, but it still needs its own parsing step below to be read.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            /* Restore known options from store. */

            final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress()));
            // Only a present result is applied; otherwise the builder keeps its empty initial
            // value.
            if (xzwoSiprtRoutesName.isPresent()) {
                builder.setXzwoSiprtRoutesName(xzwoSiprtRoutesName);
            }

            final PbOptional<CsObjectRecordName> sipTransportName = CsObjectRecordName.fromString(store.getValue(Values.SIP_TRANSPORT_NAME.getAddress()));
            if (sipTransportName.isPresent()) {
                builder.setSipTransportName(sipTransportName);
            }

            final PbOptional<IdnaDomainName> targetIdn = IdnaDomainName.fromString(store.getValue(Values.TARGET_IDN.getAddress()));
            if (targetIdn.isPresent()) {
                builder.setTargetIdn(targetIdn);
            }

            // Set through the value overload, which wraps it in PbDefaultable.of. A restored
            // transport therefore counts as explicit and is written back by store even when it
            // equals the default.
            final PbOptional<SipbnTransport> targetTransport = SipbnTransport.fromString(store.getValue(Values.TARGET_TRANPOSRT.getAddress()));
			if (targetTransport.isPresent()) {
				builder.setTargetTransport(targetTransport.get());
			}

			final PbOptional<PbStore> targetTemplateOptionsStore = store.getStore(Stores.TARGET_TEMPLATE_OPTIONS.getAddress());
			// The nested store is parsed by SrvLoadBalancerTargetTemplateOptions.restore and, like
			// the transport, becomes an explicit value.
			if (targetTemplateOptionsStore.isPresent()) {
				builder.setTargetTemplateOptions(SrvLoadBalancerTargetTemplateOptions.restore(targetTemplateOptionsStore.get()));
			}
			// An absent result from fromLong leaves rebuildInterval in its default state.
			final PbOptional<PbLongPositive> rebuildInterval = PbLongPositive.fromLong(store.getValueLong(Values.REBUILD_INTERVAL.getAddress()));
			if (rebuildInterval.isPresent()) {
				builder.setRebuildInterval(rebuildInterval.get());
			}

            // Called last, after all known addresses were deleted from the copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<CsObjectRecordName> xzwoSiprtRoutesName;

        private PbOptional<CsObjectRecordName> sipTransportName;

        private PbOptional<IdnaDomainName> targetIdn;

		private PbDefaultable<SipbnTransport> targetTransport;

		private PbDefaultable<SrvLoadBalancerTargetTemplateOptions> targetTemplateOptions;

		private PbDefaultable<PbLongPositive> rebuildInterval;

		private PbStore unknownOptions;

		/**
		 * Initial state that DEFAULT_INSTANCE and Builder.restore both start from.
		 */
		private Builder() {
            xzwoSiprtRoutesName = PbOptional.empty();
            sipTransportName = PbOptional.empty();
            targetIdn = PbOptional.empty();
            targetTransport = PbDefaultable.getDefault();
			targetTemplateOptions = PbDefaultable.getDefault();
			rebuildInterval = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Shares the source's field references.
		 */
		private Builder(final SrvLoadBalancerOptions source) {
			PbArguments.checkNotNull(source, "source");

            xzwoSiprtRoutesName = source.xzwoSiprtRoutesName;
            sipTransportName = source.sipTransportName;
            targetIdn = source.targetIdn;
			targetTransport = source.targetTransport;
			targetTemplateOptions = source.targetTemplateOptions;
			rebuildInterval = source.rebuildInterval;
			unknownOptions = source.unknownOptions;
		}

        public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName() {
            return xzwoSiprtRoutesName;
        }

        public Builder setXzwoSiprtRoutesName(final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName) {
            PbArguments.checkNotNull(xzwoSiprtRoutesName, "xzwoSiprtRoutesName");

            this.xzwoSiprtRoutesName = xzwoSiprtRoutesName;

            return this;
        }

        public Builder setXzwoSiprtRoutesName(final CsObjectRecordName xzwoSiprtRoutesName) {
            return setXzwoSiprtRoutesName(PbOptional.of(xzwoSiprtRoutesName));
        }

        /**
         * The string goes through CsObjectRecordName.newInstance, then the value overload.
         */
        public Builder setXzwoSiprtRoutesName(final String xzwoSiprtRoutesName) {
            return setXzwoSiprtRoutesName(CsObjectRecordName.newInstance(xzwoSiprtRoutesName));
        }

        public PbOptional<CsObjectRecordName> getSipTransportName() {
            return sipTransportName;
        }

        public Builder setSipTransportName(final PbOptional<CsObjectRecordName> sipTransportName) {
            PbArguments.checkNotNull(sipTransportName, "sipTransportName");

            this.sipTransportName = sipTransportName;

            return this;
        }

        public Builder setSipTransportName(final CsObjectRecordName sipTransportName) {
            return setSipTransportName(PbOptional.of(sipTransportName));
        }

        /**
         * The string goes through CsObjectRecordName.newInstance, then the value overload.
         */
        public Builder setSipTransportName(final String sipTransportName) {
            return setSipTransportName(CsObjectRecordName.newInstance(sipTransportName));
        }

        public PbOptional<IdnaDomainName> getTargetIdn() {
            return targetIdn;
        }

        public Builder setTargetIdn(final PbOptional<IdnaDomainName> targetIdn) {
            PbArguments.checkNotNull(targetIdn, "targetIdn");

            this.targetIdn = targetIdn;

            return this;
        }

        public Builder setTargetIdn(final IdnaDomainName targetIdn) {
            return setTargetIdn(PbOptional.of(targetIdn));
        }

        public PbDefaultable<SipbnTransport> getTargetTransport() {
            return targetTransport;
        }

        /**
         * Passing PbDefaultable.getDefault() here returns the field to its default state.
         */
        public Builder setTargetTransport(final PbDefaultable<SipbnTransport> targetTransport) {
            PbArguments.checkNotNull(targetTransport, "targetTransport");

            this.targetTransport = targetTransport;

            return this;
        }

        public Builder setTargetTransport(final SipbnTransport targetTransport) {
            return setTargetTransport(PbDefaultable.of(targetTransport));
        }

        public PbDefaultable<SrvLoadBalancerTargetTemplateOptions> getTargetTemplateOptions() {
            return targetTemplateOptions;
        }

        public Builder setTargetTemplateOptions(final PbDefaultable<SrvLoadBalancerTargetTemplateOptions> targetTemplateOptions) {
            PbArguments.checkNotNull(targetTemplateOptions, "targetTemplateOptions");

            this.targetTemplateOptions = targetTemplateOptions;

            return this;
        }

        public Builder setTargetTemplateOptions(final SrvLoadBalancerTargetTemplateOptions targetTemplateOptions) {
            return setTargetTemplateOptions(PbDefaultable.of(targetTemplateOptions));
        }

        public PbDefaultable<PbLongPositive> getRebuildInterval() {
            return rebuildInterval;
        }

        public Builder setRebuildInterval(final PbDefaultable<PbLongPositive> rebuildInterval) {
            PbArguments.checkNotNull(rebuildInterval, "rebuildInterval");

            this.rebuildInterval = rebuildInterval;

            return this;
        }

        public Builder setRebuildInterval(final PbLongPositive rebuildInterval) {
            return setRebuildInterval(PbDefaultable.of(rebuildInterval));
        }

        /**
         * The long goes through PbLongPositive.valueOf before being wrapped as an explicit value.
         */
        public Builder setRebuildInterval(final long rebuildInterval) {
            return setRebuildInterval(PbLongPositive.valueOf(rebuildInterval));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Takes a snapshot: later setter calls change the builder's fields but not the references
         * already copied into the built instance.
         */
        public SrvLoadBalancerOptions build() {
            return new SrvLoadBalancerOptions(this);
        }

        /**
         * Builds a fresh instance on each call and delegates to its store.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance on each call, so the builder's hash follows its current
            // contents.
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

            // Two builders are equal when the options they would build at this moment are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Scalar entries of the store, written with setValue or setValueLong; each constant's string
     * is its store address.
     */
    public enum Values implements PbStoreField {

        XZWO_SIPRT_ROUTES_NAME("xzwoSiprtRoutesName"),
        SIP_TRANSPORT_NAME("sipTransportName"),
        TARGET_IDN("targetIdn"),
        TARGET_TRANPOSRT("targetTransport"),
        REBUILD_INTERVAL("rebuildInterval"),
        ;

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Address created once per constant when the enum is initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Entries that hold a nested store, read with getStore and written with setStore.
     */
    public enum Stores implements PbStoreField {

        TARGET_TEMPLATE_OPTIONS("targetTemplateOptions");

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
