/*
 * Holds the fixed settings of a page for an asserted fallback SIP address: visibility, activation,
 * the user-info text with its auto-adjustment mode and editable flag, an optional description, and
 * an optional host with its editable flag. Every instance is made by the nested Builder, which
 * starts from defaults; restore and newBuilder both go through it. store() writes the fields into
 * a PbStore under the keys of the Values enum, and Builder.restore reads those keys back, keeping
 * builder defaults for missing entries. getAssertedAddress builds a SIP IRI from host and user
 * info.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnSipIriUser;
import de.galberex.xzwo.sipsn.SipsnHost;

public final class AssertedFallbackAddressPageOptions {
	/**
	 * Store keys. Each constant turns its key string into a PbStoreAddress once, when the enum is
	 * set up. store() and Builder.restore use the same constants, so the written layout and the
	 * read layout match.
	 */
	private enum Values implements PbStoreField {
		VISIBLE("visible"), 
		ACTIVATED("activated"),
		USER_INFO_AUTO_ADJUSTMENT("userInfoAutoAdjustment"), 
		USER_INFO_EDITABLE("userInfoEditable"), 
		USER_INFO("userInfo"),
		USER_INFO_DESCRIPTION("userInfoDescription"), 
		HOST_AUTO_ADJUSTMENT("hostAutoAdjustment"),
		HOST_EDITABLE("hostEditable"), 
		HOST("host"), 
		DISPLAY_NAME_EDITABLE("displayNameEditable"), 
		DISPLAY_NAME("displayName");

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
	 * Built from a fresh builder, so it carries the builder defaults: not visible, not activated,
	 * NONE adjustment, editable empty user info, no description, host not editable and absent.
	 */
	private static final AssertedFallbackAddressPageOptions DEFAULT_INSTANCE = new AssertedFallbackAddressPageOptions(Builder.newInstance());
	
	public static AssertedFallbackAddressPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static AssertedFallbackAddressPageOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final boolean visible;
	private final boolean activated;
	private final AssertedAddressUserInfoAutoAdjustment userInfoAutoAdjustment;
	private final boolean userInfoEditable;
	private final String userInfo;
	private final PbOptional<String> userInfoDescription;
	private final boolean hostEditable;
	private final PbOptional<SipsnHost> host;
	
	/**
	 * Cached result of hashCode, where 0 means not yet computed. A value whose real hash is 0 is
	 * recomputed on every call. Caching is valid because every other field is final.
	 */
	private int hash;
	
	private AssertedFallbackAddressPageOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.visible = builder.visible;
		this.activated = builder.activated;
		this.userInfoAutoAdjustment = builder.userInfoAutoAdjustment;
		this.userInfoEditable = builder.userInfoEditable;
		this.userInfo = builder.userInfo;
		this.userInfoDescription = builder.userInfoDescription;
		this.hostEditable = builder.hostEditable;
		this.host = builder.host;
	}

	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * An address exists only when the page is activated and a host is set. If either is missing,
	 * the result is empty even when user info is filled in. User info is passed to
	 * SipbnSipIriUser.fromString even when it is the empty string. The IRI always uses the SIP
	 * scheme.
	 */
	public PbOptional<SipbnAddress> getAssertedAddress() {
		if (activated && host.isPresent()) {
			return PbOptional.of(SipbnAddress.newInstance(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, host.get()).setUser(SipbnSipIriUser.fromString(userInfo)).encodeToIri()));
		} else {
			return PbOptional.empty();
		}
	}
	
	public boolean isActivated() {
		return activated;
	}

	public AssertedAddressUserInfoAutoAdjustment getUserInfoAutoAdjustment() {
		return userInfoAutoAdjustment;
	}

	public boolean isUserInfoEditable() {
		return userInfoEditable;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public PbOptional<String> getUserInfoDescription() {
		return userInfoDescription;
	}

	public boolean isHostEditable() {
		return hostEditable;
	}

	public PbOptional<SipsnHost> getHost() {
		return host;
	}
	
	/**
	 * Booleans and the adjustment mode are always written. Empty user info, an absent description
	 * and an absent host are left out, and restore then falls back to the builder defaults, which
	 * are the same values. So a round trip through store and restore gives an equal object for
	 * those cases.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
		storeBuilder.setValue(Values.USER_INFO_AUTO_ADJUSTMENT.getAddress(), userInfoAutoAdjustment);
		storeBuilder.setValueBool(Values.USER_INFO_EDITABLE.getAddress(), userInfoEditable);
		if (!userInfo.isEmpty()) {
			storeBuilder.setValue(Values.USER_INFO.getAddress(), userInfo);	
		}		
		if (userInfoDescription.isPresent()) {
			storeBuilder.setValue(Values.USER_INFO_DESCRIPTION.getAddress(), userInfoDescription.get());
		}
		storeBuilder.setValueBool(Values.HOST_EDITABLE.getAddress(), hostEditable);
		if (host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get());
		}
		return storeBuilder.build();
	}
	
	/**
	 * Returns a new instance of this same class that carries only activated, userInfo and host.
	 * Every other field takes the builder default. For example, visible becomes false and
	 * userInfoEditable becomes true, whatever this instance holds.
	 */
	public de.galberex.anfe.config.telephony.presets.AssertedFallbackAddressPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.AssertedFallbackAddressPageOptions.Builder.newInstance()
		.setActivated(activated)
		.setUserInfo(userInfo)
		.setHost(host)
		.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * Combines all eight fields in declaration order with multiplier 31, starting from 1, and
	 * stores the result in hash for later calls.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + Booleans.hashCode(activated);
			result = prime * result + userInfoAutoAdjustment.hashCode();
			result = prime * result + Booleans.hashCode(userInfoEditable);
			result = prime * result + userInfo.hashCode();
			result = prime * result + userInfoDescription.hashCode();
			result = prime * result + Booleans.hashCode(hostEditable);
			result = prime * result + host.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AssertedFallbackAddressPageOptions)) {
			return false;
		}
		AssertedFallbackAddressPageOptions other = (AssertedFallbackAddressPageOptions) obj;
		// Shortcut that applies only when both hashes are already cached: differing hashes prove
		// inequality. A cached 0 skips the test, and the full comparison below decides.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (visible != other.visible) {
			return false;
		}
		if (activated != other.activated) {
			return false;
		}
		if (!userInfoAutoAdjustment.equals(other.userInfoAutoAdjustment)) {
			return false;
		}
		if (userInfoEditable != other.userInfoEditable) {
			return false;
		}
		if (!userInfo.equals(other.userInfo)) {
			return false;
		}
		if (!userInfoDescription.equals(other.userInfoDescription)) {
			return false;
		}
		if (hostEditable != other.hostEditable) {
			return false;
		}
		if (!host.equals(other.host)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	public static final class Builder {
		/**
		 * Each call gives an independent builder holding the defaults listed on its fields.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AssertedFallbackAddressPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Each key is read on its own, so any subset of keys may be present. Adjustment mode and
		 * host are stored as strings and parsed with fromString. Whenever a lookup or a parse
		 * yields empty, the builder keeps its default for that field.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			final PbOptional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
			if (activated.isPresent()) {
				builder.setActivated(activated.get());
			}
			final PbOptional<AssertedAddressUserInfoAutoAdjustment> userInfoAutoAdjustment = AssertedAddressUserInfoAutoAdjustment.fromString(store.getValue(Values.USER_INFO_AUTO_ADJUSTMENT.getAddress()));
			if (userInfoAutoAdjustment.isPresent()) {
				builder.setUserInfoAutoAdjustment(userInfoAutoAdjustment.get());
			}
			final PbOptional<Boolean> userInfoEditable = store.getValueBool(Values.USER_INFO_EDITABLE.getAddress());
			if (userInfoEditable.isPresent()) {
				builder.setUserInfoEditable(userInfoEditable.get());
			}
			final PbOptional<String> userInfo = store.getValue(Values.USER_INFO.getAddress());
			if (userInfo.isPresent()) {
				builder.setUserInfo(userInfo.get());
			}
			final PbOptional<String> userInfoDescription = store.getValue(Values.USER_INFO_DESCRIPTION.getAddress());
			if (userInfoDescription.isPresent()) {
				// Hands over the optional itself, which picks the PbOptional overload of the
				// setter.
				builder.setUserInfoDescription(userInfoDescription);
			}
			final PbOptional<Boolean> hostEditable = store.getValueBool(Values.HOST_EDITABLE.getAddress());
			if (hostEditable.isPresent()) {
				builder.setHostEditable(hostEditable.get());
			}
			final PbOptional<SipsnHost> host = SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
			if (host.isPresent()) {
				builder.setHost(host);
			}
			return builder;
		}

		/**
		 * Defaults used by newInstance and DEFAULT_INSTANCE. The copy constructor replaces them
		 * all.
		 */
		private boolean visible;
		private boolean activated;
		private AssertedAddressUserInfoAutoAdjustment userInfoAutoAdjustment = AssertedAddressUserInfoAutoAdjustment.NONE;
		/**
		 * User info starts out editable, while host editing starts out disabled.
		 */
		private boolean userInfoEditable = true;
		private String userInfo = "";
		private PbOptional<String> userInfoDescription = PbOptional.empty();
		private boolean hostEditable;
		private PbOptional<SipsnHost> host = PbOptional.empty();
		
		private Builder() {
		}
		
		/**
		 * Copies every field reference from the source, so the new builder yields an equal object
		 * until a setter is called.
		 */
		private Builder(AssertedFallbackAddressPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.visible = source.visible;
			this.activated = source.activated;
			this.userInfoAutoAdjustment = source.userInfoAutoAdjustment;
			this.userInfoEditable = source.userInfoEditable;
			this.userInfo = source.userInfo;
			this.userInfoDescription = source.userInfoDescription;
			this.hostEditable = source.hostEditable;
			this.host = source.host;
		}

		public boolean isVisible() {
			return visible;
		}

		public AssertedFallbackAddressPageOptions.Builder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

		public boolean isActivated() {
			return activated;
		}

		public AssertedFallbackAddressPageOptions.Builder setActivated(boolean activated) {
			this.activated = activated;
			return this;
		}

		public AssertedAddressUserInfoAutoAdjustment getUserInfoAutoAdjustment() {
			return userInfoAutoAdjustment;
		}

		/**
		 * Rejects null so the built object can call hashCode and equals on this field without a
		 * check.
		 */
		public AssertedFallbackAddressPageOptions.Builder setUserInfoAutoAdjustment(AssertedAddressUserInfoAutoAdjustment userInfoAutoAdjustment) {
			PbArguments.checkNotNull(userInfoAutoAdjustment, "userInfoAutoAdjustment");
			this.userInfoAutoAdjustment = userInfoAutoAdjustment;
			return this;
		}

		public boolean isUserInfoEditable() {
			return userInfoEditable;
		}

		public AssertedFallbackAddressPageOptions.Builder setUserInfoEditable(boolean userInfoEditable) {
			this.userInfoEditable = userInfoEditable;
			return this;
		}

		public String getUserInfo() {
			return userInfo;
		}

		/**
		 * Null is refused, which lets store() call isEmpty and hashCode() call hashCode on
		 * userInfo without a null test.
		 */
		public AssertedFallbackAddressPageOptions.Builder setUserInfo(String userInfo) {
			PbArguments.checkNotNull(userInfo, "userInfo");
			this.userInfo = userInfo;
			return this;
		}

		public PbOptional<String> getUserInfoDescription() {
			return userInfoDescription;
		}

		public AssertedFallbackAddressPageOptions.Builder setUserInfoDescription(PbOptional<String> userInfoDescription) {
			PbArguments.checkNotNull(userInfoDescription, "userInfoDescription");
			this.userInfoDescription = userInfoDescription;
			return this;
		}

		/**
		 * Convenience form that wraps the text with PbOptional.of and delegates to the optional
		 * setter.
		 */
		public AssertedFallbackAddressPageOptions.Builder setUserInfoDescription(String userInfoDescription) {
			return setUserInfoDescription(PbOptional.of(userInfoDescription));
		}

		public boolean isHostEditable() {
			return hostEditable;
		}

		public AssertedFallbackAddressPageOptions.Builder setHostEditable(boolean hostEditable) {
			this.hostEditable = hostEditable;
			return this;
		}

		public PbOptional<SipsnHost> getHost() {
			return host;
		}

		/**
		 * Pass an empty optional to clear the host. The other overloads can only set one.
		 */
		public AssertedFallbackAddressPageOptions.Builder setHost(PbOptional<SipsnHost> host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		public AssertedFallbackAddressPageOptions.Builder setHost(SipsnHost host) {
			return setHost(PbOptional.of(host));
		}

		/**
		 * Builds the host with SipsnHost.newInstance, then goes through the SipsnHost overload,
		 * which wraps it in an optional.
		 */
		public AssertedFallbackAddressPageOptions.Builder setHost(String host) {
			return setHost(SipsnHost.newInstance(host));
		}

		/**
		 * The builder stays usable after build. Each call copies the current field values into a
		 * new immutable instance.
		 */
		public AssertedFallbackAddressPageOptions build() {
			return new AssertedFallbackAddressPageOptions(this);
		}

		/**
		 * Builds a fresh instance on every call and stores that.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Hash and equality are those of the object the builder would build right now. Both change
		 * as setters are called, so a builder kept in a hash-based collection can no longer be
		 * found after it is modified.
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
			if (!(obj instanceof AssertedFallbackAddressPageOptions.Builder)) {
				return false;
			}
			AssertedFallbackAddressPageOptions.Builder other = (AssertedFallbackAddressPageOptions.Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Builds on every call and prints the stored form, so output matches the built object's
		 * toString.
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}
}
