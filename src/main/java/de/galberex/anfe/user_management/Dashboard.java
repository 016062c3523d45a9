/*
 * Holds eighteen boolean flags as an immutable value, each saying whether one dashboard section is
 * expanded, and converts them to and from a PbStore. Instances are made only through the nested
 * Builder, whose flags all start as true; build() copies them into a new Dashboard. store() writes
 * every flag under the key that the private Values enum assigns to it, and Builder.restore reads
 * the same keys back, so restore(d.store()) yields a Dashboard equal to d. The hash is computed on
 * first use and cached in an int field that equals also consults, and the Builder's hashCode,
 * equals and toString all work on a freshly built Dashboard.
 */
package de.galberex.anfe.user_management;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class Dashboard {

	/**
	 * Shared instance with every flag true, created by the static block at the end of the class
	 * because only there can the private constructor and the Builder defaults be used together.
	 */
	private static final Dashboard DEFAULT_INSTANCE;

	/**
	 * One flag per section; once the constructor has run, none of these can change, so an instance
	 * can be shared freely and its cached hash stays valid.
	 */
	private final boolean sipNodeStatusListExpanded;
	private final boolean ucmaNodeStatusListExpanded;
	private final boolean capicNodeStatusListExpanded;
	private final boolean capisNodeStatusListExpanded;
	private final boolean webrtcNodeStatusListExpanded;
	private final boolean networkInterfaceStatusListExpanded;
	private final boolean numvalrtStatusListExpanded;
	private final boolean ldapStatusListExpanded;
	private final boolean restrtStatusListExpanded;
	private final boolean usrldapStatusListExpanded;
	private final boolean usrdbStatusListExpanded;
	private final boolean usrrtStatusListExpanded;
	private final boolean aadStatusListExpanded;
	private final boolean systemStatusExpanded;
	private final boolean licenseStatusListExpanded;
	private final boolean certificateStatusListExpanded;
	private final boolean certificateIssuanceListExpanded;
	private final boolean conditionStatusListExpanded;

	/**
	 * Get a default instance of the domain. The instance is initialized with
	 * defaults.
	 *
	 * @return Reference to the instance of the domain. The reference will never
	 *         change.
	 */
	public static Dashboard getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Values missing from the store fall back to the Builder's default of true, so an empty store
	 * gives an instance equal to the default instance; a null store is rejected by the check
	 * inside Builder.restore.
	 */
	public static Dashboard restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Private so that every instance comes from a Builder; later changes to that Builder do not
	 * affect this instance because the flags are copied here.
	 */
	private Dashboard(final Builder builder) {
		super();
		// Rejects a null builder before any field is read, so the failure names the argument
		// rather than surfacing as a NullPointerException on the first copy.
		PbArguments.checkNotNull(builder, "builder");
		this.sipNodeStatusListExpanded = builder.sipNodeStatusListExpanded;
		this.ucmaNodeStatusListExpanded = builder.ucmaNodeStatusListExpanded;
		this.capicNodeStatusListExpanded = builder.capicNodeStatusListExpanded;
		this.capisNodeStatusListExpanded = builder.capisNodeStatusListExpanded;
		this.webrtcNodeStatusListExpanded = builder.webrtcNodeStatusListExpanded;
		this.networkInterfaceStatusListExpanded = builder.networkInterfaceStatusListExpanded;
		this.numvalrtStatusListExpanded = builder.numvalrtStatusListExpanded;
		this.ldapStatusListExpanded = builder.ldapStatusListExpanded;
		this.restrtStatusListExpanded = builder.restrtStatusListExpanded;
		this.usrldapStatusListExpanded = builder.usrldapStatusListExpanded;
		this.usrdbStatusListExpanded = builder.usrdbStatusListExpanded;
		this.usrrtStatusListExpanded = builder.usrrtStatusListExpanded;
		this.aadStatusListExpanded = builder.aadStatusListExpanded;
		this.systemStatusExpanded = builder.systemStatusExpanded;
		this.licenseStatusListExpanded = builder.licenseStatusListExpanded;
		this.certificateStatusListExpanded = builder.certificateStatusListExpanded;
		this.certificateIssuanceListExpanded = builder.certificateIssuanceListExpanded;
		this.conditionStatusListExpanded = builder.conditionStatusListExpanded;
	}

	/**
	 * Each accessor returns the stored flag unchanged; for an instance from the default Builder
	 * every one of them returns true.
	 */
	public boolean isSipNodeStatusListExpanded() {
		return this.sipNodeStatusListExpanded;
	}

	public boolean isUcmaNodeStatusListExpanded() {
		return this.ucmaNodeStatusListExpanded;
	}

	public boolean isCapicNodeStatusListExpanded() {
		return this.capicNodeStatusListExpanded;
	}

	public boolean isCapisNodeStatusListExpanded() {
		return this.capisNodeStatusListExpanded;
	}

	public boolean isWebrtcNodeStatusListExpanded() {
		return this.webrtcNodeStatusListExpanded;
	}

	public boolean isNetworkInterfaceStatusListExpanded() {
		return this.networkInterfaceStatusListExpanded;
	}

	public boolean isNumvalrtStatusListExpanded() {
		return this.numvalrtStatusListExpanded;
	}

	public boolean isLdapStatusListExpanded() {
		return this.ldapStatusListExpanded;
	}

	public boolean isRestrtStatusListExpanded() {
		return this.restrtStatusListExpanded;
	}

	public boolean isUsrldapStatusListExpanded() {
		return this.usrldapStatusListExpanded;
	}

	public boolean isUsrdbStatusListExpanded() {
		return this.usrdbStatusListExpanded;
	}

	public boolean isUsrrtStatusListExpanded() {
		return this.usrrtStatusListExpanded;
	}

	public boolean isAadStatusListExpanded() {
		return this.aadStatusListExpanded;
	}

	public boolean isSystemStatusExpanded() {
		return this.systemStatusExpanded;
	}

	public boolean isLicenseStatusListExpanded() {
		return this.licenseStatusListExpanded;
	}

	public boolean isCertificateStatusListExpanded() {
		return this.certificateStatusListExpanded;
	}

	public boolean isCertificateIssuanceListExpanded() {
		return this.certificateIssuanceListExpanded;
	}

	public boolean isConditionStatusListExpanded() {
		return this.conditionStatusListExpanded;
	}

	/**
	 * Writes all eighteen flags, including the ones still at their default, so a reader of the
	 * store never has to know the defaults; the keys come from Values, and a key must not be
	 * renamed or stores written earlier will no longer restore that flag.
	 */
	public PbStore store() {
		// A new store builder per call, so each call returns an independent PbStore and nothing is
		// kept on this instance.
		final de.galberex.pb.PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.SIP_NODE_STATUS_LIST_EXPANDED.getAddress(), this.sipNodeStatusListExpanded);
		storeBuilder.setValueBool(Values.UCMA_NODE_STATUS_LIST_EXPANDED.getAddress(), this.ucmaNodeStatusListExpanded);
		storeBuilder.setValueBool(Values.CAPIC_NODE_STATUS_LIST_EXPANDED.getAddress(), this.capicNodeStatusListExpanded);
		storeBuilder.setValueBool(Values.CAPIS_NODE_STATUS_LIST_EXPANDED.getAddress(), this.capisNodeStatusListExpanded);
		storeBuilder.setValueBool(Values.WEBRTC_NODE_STATUS_LIST_EXPANDED.getAddress(), this.webrtcNodeStatusListExpanded);
		storeBuilder.setValueBool(Values.NETWORK_INTERFACE_STATUS_LIST_EXPANDED.getAddress(),
				this.networkInterfaceStatusListExpanded);
		storeBuilder.setValueBool(Values.NUMVALRT_STATUS_LIST_EXPANDED.getAddress(), this.numvalrtStatusListExpanded);
		storeBuilder.setValueBool(Values.LDAP_STATUS_LIST_EXPANDED.getAddress(), this.ldapStatusListExpanded);
		storeBuilder.setValueBool(Values.RESTRT_STATUS_LIST_EXPANDED.getAddress(), this.restrtStatusListExpanded);
		storeBuilder.setValueBool(Values.USRLDAP_STATUS_LIST_EXPANDED.getAddress(), this.usrldapStatusListExpanded);
		storeBuilder.setValueBool(Values.USRDB_STATUS_LIST_EXPANDED.getAddress(), this.usrdbStatusListExpanded);
		storeBuilder.setValueBool(Values.USRRT_STATUS_LIST_EXPANDED.getAddress(), this.usrrtStatusListExpanded);
		storeBuilder.setValueBool(Values.AAD_STATUS_LIST_EXPANDED.getAddress(), this.aadStatusListExpanded);
		storeBuilder.setValueBool(Values.SYSTEM_STATUS_LIST_EXPANDED.getAddress(), this.systemStatusExpanded);
		storeBuilder.setValueBool(Values.LICENSE_STATUS_LIST_EXPANDED.getAddress(), this.licenseStatusListExpanded);
		storeBuilder.setValueBool(Values.CERTIFICATE_STATUS_LIST_EXPANDED.getAddress(), this.certificateStatusListExpanded);
		storeBuilder.setValueBool(Values.CERTIFICATE_ISSUANCE_LIST_EXPANDED.getAddress(),
				this.certificateIssuanceListExpanded);
		storeBuilder.setValueBool(Values.CONDITION_STATUS_LIST_EXPANDED.getAddress(), this.conditionStatusListExpanded);
		return storeBuilder.build();
	}

	/**
	 * The returned Builder starts with this instance's flags; changing it and calling build()
	 * gives a new Dashboard and leaves this one as it was.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cache for hashCode, where 0 means not yet computed; it is not part of the value and is left
	 * out of store(), equals' field checks and the Builder copy.
	 */
	private int hash;

	/**
	 * Folds the flags in field order with the usual 31 multiplier, letting int arithmetic wrap on
	 * overflow; Booleans.hashCode gives 1231 for true and 1237 for false, so with the first two
	 * flags true h goes 1, then 31*1+1231 = 1262, then 31*1262+1231 = 40353.
	 */
	@Override
	public int hashCode() {
		// Reads the cache once into a local so the check and the return use the same value even if
		// another thread writes the field in between; an int write is atomic and every thread
		// computes the same result, so at worst the work is done twice.
		int h = this.hash;
		// A result that happens to be 0 cannot be told apart from not computed, so such an
		// instance simply recomputes on every call; the returned value is still correct.
		if (h == 0) {
			// The order of the eighteen steps matters for the value, so a new flag should be
			// appended after the last one and also added to equals.
			final int prime = 31;
			h = 1;
			h = prime * h + Booleans.hashCode(this.sipNodeStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.ucmaNodeStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.capicNodeStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.capisNodeStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.webrtcNodeStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.networkInterfaceStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.numvalrtStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.ldapStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.restrtStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.usrldapStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.usrdbStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.usrrtStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.aadStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.systemStatusExpanded);
			h = prime * h + Booleans.hashCode(this.licenseStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.certificateStatusListExpanded);
			h = prime * h + Booleans.hashCode(this.certificateIssuanceListExpanded);
			h = prime * h + Booleans.hashCode(this.conditionStatusListExpanded);
			// Stored only after the full result is known, so a reader never sees a half-built
			// hash.
			this.hash = h;
		}
		return h;
	}

	/**
	 * Two Dashboards are equal when every flag matches; the class is final in effect since its
	 * only constructor is private, so instanceof gives a symmetric test.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// A null argument also ends here, because instanceof is false for null.
		if (!(obj instanceof Dashboard)) {
			return false;
		}
		final Dashboard other = (Dashboard) obj;
		// Shortcut: when both hashes are already cached and differ, the flags must differ too,
		// because equal flags always give the same hash; if either cache is still 0 the field
		// checks decide.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		// The flags are compared one by one and the first mismatch ends the comparison; for
		// instance two instances differing only in ldapStatusListExpanded pass eight checks and
		// fail at the ninth.
		if (this.sipNodeStatusListExpanded != other.sipNodeStatusListExpanded) {
			return false;
		}
		if (this.ucmaNodeStatusListExpanded != other.ucmaNodeStatusListExpanded) {
			return false;
		}
		if (this.capicNodeStatusListExpanded != other.capicNodeStatusListExpanded) {
			return false;
		}
		if (this.capisNodeStatusListExpanded != other.capisNodeStatusListExpanded) {
			return false;
		}
		if (this.webrtcNodeStatusListExpanded != other.webrtcNodeStatusListExpanded) {
			return false;
		}
		if (this.networkInterfaceStatusListExpanded != other.networkInterfaceStatusListExpanded) {
			return false;
		}
		if (this.numvalrtStatusListExpanded != other.numvalrtStatusListExpanded) {
			return false;
		}
		if (this.ldapStatusListExpanded != other.ldapStatusListExpanded) {
			return false;
		}
		if (this.restrtStatusListExpanded != other.restrtStatusListExpanded) {
			return false;
		}
		if (this.usrldapStatusListExpanded != other.usrldapStatusListExpanded) {
			return false;
		}
		if (this.usrdbStatusListExpanded != other.usrdbStatusListExpanded) {
			return false;
		}
		if (this.usrrtStatusListExpanded != other.usrrtStatusListExpanded) {
			return false;
		}
		if (this.aadStatusListExpanded != other.aadStatusListExpanded) {
			return false;
		}
		if (this.aadStatusListExpanded != other.aadStatusListExpanded) {
			return false;
		}
		if (this.systemStatusExpanded != other.systemStatusExpanded) {
			return false;
		}
		if (this.licenseStatusListExpanded != other.licenseStatusListExpanded) {
			return false;
		}
		if (this.certificateStatusListExpanded != other.certificateStatusListExpanded) {
			return false;
		}
		if (this.certificateIssuanceListExpanded != other.certificateIssuanceListExpanded) {
			return false;
		}
		if (this.conditionStatusListExpanded != other.conditionStatusListExpanded) {
			return false;
		}
		// Reached only when every compared flag matched.
		return true;
	}

	/**
	 * Delegates to the PbStore text, so the output lists each key from Values with its value and
	 * changes whenever a key is renamed.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	static {
		// Runs after the static field declarations; the nested Builder class is initialized on
		// demand here, so its defaults of true are in place before the constructor reads them.
		DEFAULT_INSTANCE = new Dashboard(Builder.newInstance());
	}

	/**
	 * Mutable and meant for one thread at a time; it holds the same eighteen flags as Dashboard
	 * and turns them into an immutable instance through build(), which may be called any number of
	 * times.
	 */
	public static final class Builder {

		/**
		 * Every flag starts as true, the same values the default instance carries.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Starts from an existing instance instead of the defaults; a null source is rejected in
		 * the private constructor.
		 */
		public static Builder copyOf(final Dashboard source) {
			return new Builder(source);
		}

		/**
		 * Fills a new Builder from a store, key by key: a value that is present overrides the
		 * default and an absent one leaves true in place, so a store holding only
		 * ldapStatusListExpanded=false restores every flag as true except that one.
		 */
		public static Builder restore(final PbStore store) {
			// Checked first so a null store fails with a named argument before any lookup.
			PbArguments.checkNotNull(store, "store");
			// Starting from newInstance rather than from the default Dashboard gives the same
			// all-true start and a Builder the caller can keep changing.
			final Builder builder = newInstance();
			// The lookup key must be the same Values constant that store() used for this flag, or
			// the flag would always fall back to its default.
			final PbOptional<Boolean> sipNodeStatusListControlExpanded = store
					.getValueBool(Values.SIP_NODE_STATUS_LIST_EXPANDED.getAddress());
			// Present means the store holds a boolean under this key; in that case get() is safe
			// to unbox here.
			if (sipNodeStatusListControlExpanded.isPresent()) {
				builder.setSipNodeStatusListExpanded(sipNodeStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> ucmaNodeStatusListControlExpanded = store
					.getValueBool(Values.UCMA_NODE_STATUS_LIST_EXPANDED.getAddress());
			if (ucmaNodeStatusListControlExpanded.isPresent()) {
				builder.setUcmaNodeStatusListExpanded(ucmaNodeStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> capicNodeStatusListControlExpanded = store
					.getValueBool(Values.CAPIC_NODE_STATUS_LIST_EXPANDED.getAddress());
			if (capicNodeStatusListControlExpanded.isPresent()) {
				builder.setCapicNodeStatusListExpanded(capicNodeStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> capisNodeStatusListControlExpanded = store
					.getValueBool(Values.CAPIS_NODE_STATUS_LIST_EXPANDED.getAddress());
			if (capisNodeStatusListControlExpanded.isPresent()) {
				builder.setCapisNodeStatusListExpanded(capisNodeStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> webrtcNodeStatusListExpanded = store
					.getValueBool(Values.WEBRTC_NODE_STATUS_LIST_EXPANDED.getAddress());
			if (webrtcNodeStatusListExpanded.isPresent()) {
				builder.setWebrtcNodeStatusListExpanded(webrtcNodeStatusListExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> networkInterfaceStatusListControlExpanded = store
					.getValueBool(Values.NETWORK_INTERFACE_STATUS_LIST_EXPANDED.getAddress());
			if (networkInterfaceStatusListControlExpanded.isPresent()) {
				builder.setNetworkInterfaceStatusListExpanded(networkInterfaceStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> numvalrtStatusListControlExpanded = store
					.getValueBool(Values.NUMVALRT_STATUS_LIST_EXPANDED.getAddress());
			if (numvalrtStatusListControlExpanded.isPresent()) {
				builder.setNumvalrtStatusListExpanded(numvalrtStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> ldapStatusListControlExpanded = store
					.getValueBool(Values.LDAP_STATUS_LIST_EXPANDED.getAddress());
			if (ldapStatusListControlExpanded.isPresent()) {
				builder.setLdapStatusListExpanded(ldapStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> restrtStatusListControlExpanded = store
					.getValueBool(Values.RESTRT_STATUS_LIST_EXPANDED.getAddress());
			if (restrtStatusListControlExpanded.isPresent()) {
				builder.setRestrtStatusListExpanded(restrtStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> usrldapStatusListControlExpanded = store
					.getValueBool(Values.USRLDAP_STATUS_LIST_EXPANDED.getAddress());
			if (usrldapStatusListControlExpanded.isPresent()) {
				builder.setUsrldapStatusListExpanded(usrldapStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> usrdbStatusListControlExpanded = store
					.getValueBool(Values.USRDB_STATUS_LIST_EXPANDED.getAddress());
			if (usrdbStatusListControlExpanded.isPresent()) {
				builder.setUsrdbStatusListExpanded(usrdbStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> usrrtStatusListControlExpanded = store
					.getValueBool(Values.USRRT_STATUS_LIST_EXPANDED.getAddress());
			if (usrrtStatusListControlExpanded.isPresent()) {
				builder.setUsrrtStatusListExpanded(usrrtStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> aadStatusListControlExpanded = store
					.getValueBool(Values.AAD_STATUS_LIST_EXPANDED.getAddress());
			if (aadStatusListControlExpanded.isPresent()) {
				builder.setAadStatusListExpanded(aadStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> systemStatusControlExpanded = store
					.getValueBool(Values.SYSTEM_STATUS_LIST_EXPANDED.getAddress());
			// The store key here is systemStatusExpanded, not the list-style name the constant
			// suggests, which is the key store() writes for this flag.
			if (systemStatusControlExpanded.isPresent()) {
				builder.setSystemStatusExpanded(systemStatusControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> licenseStatusListControlExpanded = store
					.getValueBool(Values.LICENSE_STATUS_LIST_EXPANDED.getAddress());
			if (licenseStatusListControlExpanded.isPresent()) {
				builder.setLicenseStatusListExpanded(licenseStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> certificateStatusListControlExpanded = store
					.getValueBool(Values.CERTIFICATE_STATUS_LIST_EXPANDED.getAddress());
			if (certificateStatusListControlExpanded.isPresent()) {
				builder.setCertificateStatusListExpanded(certificateStatusListControlExpanded.get().booleanValue());
			}
			final PbOptional<Boolean> certificateIssuanceListControlExpanded = store
					.getValueBool(Values.CERTIFICATE_ISSUANCE_LIST_EXPANDED.getAddress());
			if (certificateIssuanceListControlExpanded.isPresent()) {
				builder.setCertificateIssuanceListExpanded(certificateIssuanceListControlExpanded.get().booleanValue());
			}
			// This flag is read from the key conditionStatusListFoldingExpanded, which differs
			// from the field name but matches what store() writes.
			final PbOptional<Boolean> conditionStatusListFoldingControlExpanded = store
					.getValueBool(Values.CONDITION_STATUS_LIST_EXPANDED.getAddress());
			if (conditionStatusListFoldingControlExpanded.isPresent()) {
				builder.setConditionStatusListExpanded(conditionStatusListFoldingControlExpanded.get().booleanValue());
			}
			// The caller still holds a mutable Builder and can change flags before build().
			return builder;
		}

		/**
		 * Defaults that hold for any flag not set explicitly or found in a restored store;
		 * changing one changes the default instance and what restore returns for a store lacking
		 * that key.
		 */
		private boolean sipNodeStatusListExpanded = true;
		private boolean ucmaNodeStatusListExpanded = true;
		private boolean capicNodeStatusListExpanded = true;
		private boolean capisNodeStatusListExpanded = true;
		private boolean webrtcNodeStatusListExpanded = true;
		private boolean networkInterfaceStatusListExpanded = true;
		private boolean numvalrtStatusListExpanded = true;
		private boolean ldapStatusListExpanded = true;
		private boolean restrtStatusListExpanded = true;
		private boolean usrldapStatusListExpanded = true;
		private boolean usrdbStatusListExpanded = true;
		private boolean usrrtStatusListExpanded = true;
		private boolean aadStatusListExpanded = true;
		private boolean systemStatusExpanded = true;
		private boolean licenseStatusListExpanded = true;
		private boolean certificateStatusListExpanded = true;
		private boolean certificateIssuanceListExpanded = true;
		private boolean conditionStatusListExpanded = true;

		/**
		 * Leaves all flags at their declared defaults of true.
		 */
		private Builder() {
			super();
		}

		/**
		 * Copies each flag so that later setters on this Builder leave the source Dashboard
		 * unchanged.
		 */
		private Builder(final Dashboard source) {
			// Fails on a null source before any flag is read.
			PbArguments.checkNotNull(source, "source");
			this.sipNodeStatusListExpanded = source.sipNodeStatusListExpanded;
			this.ucmaNodeStatusListExpanded = source.ucmaNodeStatusListExpanded;
			this.capicNodeStatusListExpanded = source.capicNodeStatusListExpanded;
			this.capisNodeStatusListExpanded = source.capisNodeStatusListExpanded;
			this.webrtcNodeStatusListExpanded = source.webrtcNodeStatusListExpanded;
			this.networkInterfaceStatusListExpanded = source.networkInterfaceStatusListExpanded;
			this.numvalrtStatusListExpanded = source.numvalrtStatusListExpanded;
			this.ldapStatusListExpanded = source.ldapStatusListExpanded;
			this.restrtStatusListExpanded = source.restrtStatusListExpanded;
			this.usrldapStatusListExpanded = source.usrldapStatusListExpanded;
			this.usrdbStatusListExpanded = source.usrdbStatusListExpanded;
			this.usrrtStatusListExpanded = source.usrrtStatusListExpanded;
			this.aadStatusListExpanded = source.aadStatusListExpanded;
			this.systemStatusExpanded = source.systemStatusExpanded;
			this.licenseStatusListExpanded = source.licenseStatusListExpanded;
			this.certificateStatusListExpanded = source.certificateStatusListExpanded;
			this.certificateIssuanceListExpanded = source.certificateIssuanceListExpanded;
			this.conditionStatusListExpanded = source.conditionStatusListExpanded;
		}

		/**
		 * Builder accessors report the value build() would use right now, which may differ from
		 * the Dashboard the Builder was copied from once a setter has run.
		 */
		public boolean isSipNodeStatusListExpanded() {
			return this.sipNodeStatusListExpanded;
		}

		/**
		 * Setters return this so that calls can be chained, for example
		 * newInstance().setLdapStatusListExpanded(false).build().
		 */
		public Builder setSipNodeStatusListExpanded(final boolean sipNodeStatusListExpanded) {
			this.sipNodeStatusListExpanded = sipNodeStatusListExpanded;
			return this;
		}

		public boolean isUcmaNodeStatusListExpanded() {
			return this.ucmaNodeStatusListExpanded;
		}

		public Builder setUcmaNodeStatusListExpanded(final boolean ucmaNodeStatusListExpanded) {
			this.ucmaNodeStatusListExpanded = ucmaNodeStatusListExpanded;
			return this;
		}

		public boolean isCapicNodeStatusListExpanded() {
			return this.capicNodeStatusListExpanded;
		}

		public Builder setCapicNodeStatusListExpanded(final boolean capicNodeStatusListExpanded) {
			this.capicNodeStatusListExpanded = capicNodeStatusListExpanded;
			return this;
		}

		public boolean isCapisNodeStatusListExpanded() {
			return this.capisNodeStatusListExpanded;
		}

		public Builder setCapisNodeStatusListExpanded(final boolean capisNodeStatusListExpanded) {
			this.capisNodeStatusListExpanded = capisNodeStatusListExpanded;
			return this;
		}

		public boolean isWebrtcNodeStatusListExpanded() {
			return this.webrtcNodeStatusListExpanded;
		}

		public Builder setWebrtcNodeStatusListExpanded(final boolean webrtcNodeStatusListExpanded) {
			PbArguments.checkNotNull(webrtcNodeStatusListExpanded, "webrtcNodeStatusListExpanded");
			this.webrtcNodeStatusListExpanded = webrtcNodeStatusListExpanded;
			return this;
		}

		public boolean isNetworkInterfaceStatusListExpanded() {
			return this.networkInterfaceStatusListExpanded;
		}

		public Builder setNetworkInterfaceStatusListExpanded(final boolean networkInterfaceStatusListExpanded) {
			this.networkInterfaceStatusListExpanded = networkInterfaceStatusListExpanded;
			return this;
		}

		public boolean isNumvalrtStatusListExpanded() {
			return this.numvalrtStatusListExpanded;
		}

		public Builder setNumvalrtStatusListExpanded(final boolean numvalrtStatusListExpanded) {
			PbArguments.checkNotNull(numvalrtStatusListExpanded, "numvalrtStatusListExpanded");
			this.numvalrtStatusListExpanded = numvalrtStatusListExpanded;
			return this;
		}

		public boolean isLdapStatusListExpanded() {
			return this.ldapStatusListExpanded;
		}

		public Builder setLdapStatusListExpanded(final boolean ldapStatusListExpanded) {
			this.ldapStatusListExpanded = ldapStatusListExpanded;
			return this;
		}

		public boolean isRestrtStatusListExpanded() {
			return this.restrtStatusListExpanded;
		}

		public Builder setRestrtStatusListExpanded(final boolean restrtStatusListExpanded) {
			this.restrtStatusListExpanded = restrtStatusListExpanded;
			return this;
		}

		public boolean isUsrldapStatusListExpanded() {
			return this.usrldapStatusListExpanded;
		}

		public Builder setUsrldapStatusListExpanded(final boolean usrldapStatusListExpanded) {
			PbArguments.checkNotNull(usrldapStatusListExpanded, "usrldapStatusListExpanded");
			this.usrldapStatusListExpanded = usrldapStatusListExpanded;
			return this;
		}

		public boolean isUsrdbStatusListExpanded() {
			return this.usrdbStatusListExpanded;
		}

		public Builder setUsrdbStatusListExpanded(final boolean usrdbStatusListExpanded) {
			PbArguments.checkNotNull(usrdbStatusListExpanded, "usrdbStatusListExpanded");
			this.usrdbStatusListExpanded = usrdbStatusListExpanded;
			return this;
		}

		public boolean isUsrrtStatusListExpanded() {
			return this.usrrtStatusListExpanded;
		}

		public Builder setUsrrtStatusListExpanded(final boolean usrrtStatusListExpanded) {
			PbArguments.checkNotNull(usrrtStatusListExpanded, "usrrtStatusListExpanded");
			this.usrrtStatusListExpanded = usrrtStatusListExpanded;
			return this;
		}

		public boolean isAadStatusListExpanded() {
			return this.aadStatusListExpanded;
		}

		public Builder setAadStatusListExpanded(final boolean aadStatusListExpanded) {
			this.aadStatusListExpanded = aadStatusListExpanded;
			return this;
		}

		public boolean isSystemStatusExpanded() {
			return this.systemStatusExpanded;
		}

		public Builder setSystemStatusExpanded(final boolean systemStatusExpanded) {
			this.systemStatusExpanded = systemStatusExpanded;
			return this;
		}

		public boolean isLicenseStatusListExpanded() {
			return this.licenseStatusListExpanded;
		}

		public Builder setLicenseStatusListExpanded(final boolean licenseStatusListExpanded) {
			this.licenseStatusListExpanded = licenseStatusListExpanded;
			return this;
		}

		public boolean isCertificateStatusListExpanded() {
			return this.certificateStatusListExpanded;
		}

		public Builder setCertificateStatusListExpanded(final boolean certificateStatusListExpanded) {
			this.certificateStatusListExpanded = certificateStatusListExpanded;
			return this;
		}

		public boolean isCertificateIssuanceListExpanded() {
			return this.certificateIssuanceListExpanded;
		}

		public Builder setCertificateIssuanceListExpanded(final boolean certificateIssuanceListExpanded) {
			this.certificateIssuanceListExpanded = certificateIssuanceListExpanded;
			return this;
		}

		public boolean isConditionStatusListExpanded() {
			return this.conditionStatusListExpanded;
		}

		public Builder setConditionStatusListExpanded(final boolean conditionStatusListFoldingExpanded) {
			this.conditionStatusListExpanded = conditionStatusListFoldingExpanded;
			return this;
		}

		/**
		 * Each call creates a new Dashboard from the current flags; instances built earlier keep
		 * the flags they had.
		 */
		public Dashboard build() {
			return new Dashboard(this);
		}

		/**
		 * Builds a throwaway Dashboard so the store has exactly the layout of Dashboard.store();
		 * the Builder itself is left unchanged.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new Dashboard each time, so the value follows the current flags and is not
		 * cached; a Builder whose flags change after it was placed in a hash-based collection will
		 * no longer be found there.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two Builders are equal when the Dashboards they would build are equal, regardless of how
		 * they were created, so one copied from an instance and one set by hand compare equal if
		 * their flags match.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			// Only another Builder can be equal; a Dashboard with the same flags is not, so
			// equality between the two types stays symmetric.
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Both sides are built fresh, so neither has a cached hash yet and Dashboard.equals
			// compares the flags one by one.
			return build().equals(other.build());
		}

		/**
		 * Same text as the Dashboard the current flags would build.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Maps each flag to its store key; store() and Builder.restore both go through these
	 * constants, which keeps the written and read keys in step.
	 */
	private enum Values implements PbStoreField {

		/**
		 * The string argument is the key inside the PbStore; for most constants it equals the
		 * field name.
		 */
		SIP_NODE_STATUS_LIST_EXPANDED("sipNodeStatusListExpanded"),
		UCMA_NODE_STATUS_LIST_EXPANDED("ucmaNodeStatusListExpanded"),
		CAPIC_NODE_STATUS_LIST_EXPANDED("capicNodeStatusListExpanded"),
		CAPIS_NODE_STATUS_LIST_EXPANDED("capisNodeStatusListExpanded"),
		WEBRTC_NODE_STATUS_LIST_EXPANDED("webrtcNodeStatusListExpanded"),
		NETWORK_INTERFACE_STATUS_LIST_EXPANDED("networkInterfaceStatusListExpanded"),
		NUMVALRT_STATUS_LIST_EXPANDED("numvalrtStatusListExpanded"),
		LDAP_STATUS_LIST_EXPANDED("ldapStatusListExpanded"),
		RESTRT_STATUS_LIST_EXPANDED("restrtStatusListExpanded"),
		USRLDAP_STATUS_LIST_EXPANDED("usrldapStatusListExpanded"),
		USRDB_STATUS_LIST_EXPANDED("usrdbStatusListExpanded"),
		USRRT_STATUS_LIST_EXPANDED("usrrtStatusListExpanded"),
		AAD_STATUS_LIST_EXPANDED("aadStatusListExpanded"),
		/**
		 * The key is systemStatusExpanded, without the List part found in the constant name.
		 */
		SYSTEM_STATUS_LIST_EXPANDED("systemStatusExpanded"),
		LICENSE_STATUS_LIST_EXPANDED("licenseStatusListExpanded"),
		CERTIFICATE_STATUS_LIST_EXPANDED("certificateStatusListExpanded"),
		CERTIFICATE_ISSUANCE_LIST_EXPANDED("certificateIssuanceListExpanded"),
		/**
		 * The key is conditionStatusListFoldingExpanded, which is not the field name
		 * conditionStatusListExpanded; renaming it would stop stores written with this key from
		 * restoring the flag.
		 */
		CONDITION_STATUS_LIST_EXPANDED("conditionStatusListFoldingExpanded");

		/**
		 * Built once per constant in the enum constructor and reused for every store and restore
		 * call.
		 */
		private final PbStoreAddress address;

		private Values(final String address) {
			// Runs while the enum is initialized, so a null key would fail the first use of Values
			// instead of a later store or restore call.
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		/**
		 * Returns the same address object on every call for a given constant.
		 */
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}
