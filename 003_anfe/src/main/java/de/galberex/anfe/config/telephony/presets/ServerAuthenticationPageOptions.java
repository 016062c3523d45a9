/*
 * Holds an immutable set of options for a server authentication page: two sets of
 * SipInterconnectionType (visible-for and apply-for), an activated flag and SIP auth credentials.
 * Instances are created only by the nested Builder. The Builder starts from defaults, from a copy
 * of an existing instance, or from a Store read by restore. store writes the four values under
 * fixed keys, with the credentials nested as a child store, and restore reads them back key by
 * key. equals, hashCode and toString all derive from the four fields, and the hash is cached on
 * first use.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.IdEnumSets;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.sipauth.SipauthCredentials;

public final class ServerAuthenticationPageOptions {
	public static ServerAuthenticationPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	/**
	 * Fields missing from the store keep the builder defaults, so an empty store yields an
	 * instance equal to getDefaultInstance().
	 */
	public static ServerAuthenticationPageOptions restore(Store store) {
		return Builder.restore(store).build();
	}
	private ServerAuthenticationPageOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		visibleForSipInterconnections = builder.visibleForSipInterconnections;
		applyForSipInterconnections = builder.applyForSipInterconnections;
		activated = builder.activated;
		credentials = builder.credentials;
	}
	public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
		return visibleForSipInterconnections;
	}
	public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
		return applyForSipInterconnections;
	}
	public boolean isActivated() {
		return activated;
	}
	public SipauthCredentials getCredentials() {
		return credentials;
	}
	public Store store(StoreOptions storeOptions) {
		Store.Builder storeBuilder = Store.Builder.newInstance();
		storeBuilder.setValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress(), IdEnumSets.toString(visibleForSipInterconnections));
		storeBuilder.setValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress(), IdEnumSets.toString(applyForSipInterconnections));
		storeBuilder.setValueBool(Values.ACTIVATED.getAddress(), activated);
		// Credentials are written as a nested store built with the same storeOptions, not as a
		// single value.
		storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.store(storeOptions));
		return storeBuilder.build();
	}
	/**
	 * Only activated and credentials are passed to the node wizard options; neither
	 * interconnection set is carried over.
	 */
	public de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.ServerAuthenticationPageOptions.Builder.newInstance().setActivated(activated).setCredentials(credentials).build();
	}
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	@Override
	public int hashCode() {
		// A hash of 0 means not yet computed, so a real hash of 0 is recomputed on every call. All
		// inputs are final fields, so every thread that computes it gets the same value.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + visibleForSipInterconnections.hashCode();
			result = prime * result + applyForSipInterconnections.hashCode();
			result = prime * result + Booleans.hashCode(activated);
			result = prime * result + credentials.hashCode();
			hash = result;
		}
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ServerAuthenticationPageOptions)) {
			return false;
		}
		ServerAuthenticationPageOptions other = (ServerAuthenticationPageOptions)obj;
		// Differing cached hashes prove inequality, but this shortcut applies only once both sides
		// have computed their hash; otherwise the field comparisons below decide.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!visibleForSipInterconnections.equals(other.visibleForSipInterconnections)) {
			return false;
		}
		if (!applyForSipInterconnections.equals(other.applyForSipInterconnections)) {
			return false;
		}
		if (activated != other.activated) {
			return false;
		}
		if (!credentials.equals(other.credentials)) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		// Reuses the store serialization with the to-string options, so the text shows the same
		// keys as the stored form.
		return store(StoreOptions.TO_STRING_INSTANCE).toString();
	}
	/**
	 * Built from a fresh Builder, so it carries the builder defaults: both sets hold only
	 * REGISTRAR, activated is true and credentials are the default credentials.
	 */
	private static final ServerAuthenticationPageOptions DEFAULT_INSTANCE = new ServerAuthenticationPageOptions(Builder.newInstance());
	private final ImmutableSet<SipInterconnectionType> visibleForSipInterconnections;
	private final ImmutableSet<SipInterconnectionType> applyForSipInterconnections;
	private final boolean activated;
	private final SipauthCredentials credentials;
	/**
	 * Filled lazily by hashCode and 0 until then; this is the only non-final field.
	 */
	private int hash;
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		public static Builder copyOf(ServerAuthenticationPageOptions source) {
			return new Builder(source);
		}
		/**
		 * Reads each key independently, and an absent key leaves that field at its default. For
		 * example, a store holding only activated=false restores REGISTRAR for both sets, default
		 * credentials and activated false.
		 */
		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			Optional<String> visibleForSipInterconnectionsStr = store.getValue(Values.VISIBLE_FOR_SIP_INTERCONNECTIONS.getAddress());
			if (visibleForSipInterconnectionsStr.isPresent()) {
				// The stored string is parsed back to a set of SipInterconnectionType through
				// IdEnumSets, mirroring the IdEnumSets.toString call in store.
				builder.setVisibleForSipInterconnections(IdEnumSets.parseEnums(visibleForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
			}
			Optional<String> applyForSipInterconnectionsStr = store.getValue(Values.APPLY_FOR_SIP_INTERCONNECTIONS.getAddress());
			if (applyForSipInterconnectionsStr.isPresent()) {
				builder.setApplyForSipInterconnections(IdEnumSets.parseEnums(applyForSipInterconnectionsStr, SipInterconnectionType.values(), SipInterconnectionType.class));
			}
			Optional<Boolean> activated = store.getValueBool(Values.ACTIVATED.getAddress());
			if (activated.isPresent()) {
				builder.setActivated(activated.get());
			}
			Optional<Store> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
			if (credentialsStore.isPresent()) {
				builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
			}
			return builder;
		}
		/**
		 * Defaults used by newInstance and, for any absent key, by restore.
		 */
		private ImmutableSet<SipInterconnectionType> visibleForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRAR);
		private ImmutableSet<SipInterconnectionType> applyForSipInterconnections = Sets.immutableEnumSet(SipInterconnectionType.REGISTRAR);
		private boolean activated = true;
		private SipauthCredentials credentials = SipauthCredentials.getDefaultInstance();
		private Builder() {
		}
		/**
		 * Copies references only; the sets are immutable and the credentials object is taken as
		 * is, so the builder shares these values with source.
		 */
		private Builder(ServerAuthenticationPageOptions source) {
			Arguments.checkNotNull(source, "source");
			visibleForSipInterconnections = source.visibleForSipInterconnections;
			applyForSipInterconnections = source.applyForSipInterconnections;
			activated = source.activated;
			credentials = source.credentials;
		}
		public ImmutableSet<SipInterconnectionType> getVisibleForSipInterconnections() {
			return visibleForSipInterconnections;
		}
		public Builder setVisibleForSipInterconnections(ImmutableSet<SipInterconnectionType> visibleForSipInterconnections) {
			Arguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
			this.visibleForSipInterconnections = visibleForSipInterconnections;
			return this;
		}
		/**
		 * All set overloads funnel into the ImmutableSet setter. Sets.immutableEnumSet collapses
		 * duplicates, so passing REGISTRAR twice yields a one-element set, and an empty iterable
		 * yields an empty set.
		 */
		public Builder setVisibleForSipInterconnections(Iterable<SipInterconnectionType> visibleForSipInterconnections) {
			Arguments.checkNotNull(visibleForSipInterconnections, "visibleForSipInterconnections");
			return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections));
		}
		/**
		 * Requires at least one value, and the varargs array itself must be non-null.
		 */
		public Builder setVisibleForSipInterconnections(SipInterconnectionType visibleForSipInterconnections0, SipInterconnectionType... otherVisibleForSipInterconnections) {
			Arguments.checkNotNull(visibleForSipInterconnections0, "visibleForSipInterconnections0");
			Arguments.checkNotNull(otherVisibleForSipInterconnections, "otherVisibleForSipInterconnections");
			return setVisibleForSipInterconnections(Sets.immutableEnumSet(visibleForSipInterconnections0, otherVisibleForSipInterconnections));
		}
		public ImmutableSet<SipInterconnectionType> getApplyForSipInterconnections() {
			return applyForSipInterconnections;
		}
		public Builder setApplyForSipInterconnections(ImmutableSet<SipInterconnectionType> applyForSipInterconnections) {
			Arguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
			this.applyForSipInterconnections = applyForSipInterconnections;
			return this;
		}
		public Builder setApplyForSipInterconnections(Iterable<SipInterconnectionType> applyForSipInterconnections) {
			Arguments.checkNotNull(applyForSipInterconnections, "applyForSipInterconnections");
			return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections));
		}
		public Builder setApplyForSipInterconnections(SipInterconnectionType applyForSipInterconnections0, SipInterconnectionType... otherApplyForSipInterconnections) {
			Arguments.checkNotNull(applyForSipInterconnections0, "applyForSipInterconnections0");
			Arguments.checkNotNull(otherApplyForSipInterconnections, "otherApplyForSipInterconnections");
			return setApplyForSipInterconnections(Sets.immutableEnumSet(applyForSipInterconnections0, otherApplyForSipInterconnections));
		}
		public boolean isActivated() {
			return activated;
		}
		public Builder setActivated(boolean activated) {
			this.activated = activated;
			return this;
		}
		public SipauthCredentials getCredentials() {
			return credentials;
		}
		public Builder setCredentials(SipauthCredentials credentials) {
			Arguments.checkNotNull(credentials, "credentials");
			this.credentials = credentials;
			return this;
		}
		/**
		 * The builder stays usable after build; each call takes a snapshot of the current fields
		 * into a new instance.
		 */
		public ServerAuthenticationPageOptions build() {
			return new ServerAuthenticationPageOptions(this);
		}
		public Store store(StoreOptions storeOptions) {
			return build().store(storeOptions);
		}
		/**
		 * Builder hash and equality build a new instance on each call and compare its values. Two
		 * builders with the same current settings are therefore equal, and the result changes
		 * after any setter call.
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
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}
		@Override
		public String toString() {
			return build().toString();
		}
	}
	/**
	 * Keys for the scalar values in the store. Changing a key string changes where the value is
	 * written and read, so a store written under the old key restores that field to its default.
	 */
	private static enum Values implements StoreField {
		VISIBLE_FOR_SIP_INTERCONNECTIONS("visibleForSipInterconnections"),
		APPLY_FOR_SIP_INTERCONNECTIONS("applyForSipInterconnections"),
		ACTIVATED("activated"),
		;
		private final StoreAddress address;
		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
	/**
	 * Key for the nested credentials store, read and written with getStore and setStore rather
	 * than as a value.
	 */
	private static enum Stores implements StoreField {
		CREDENTIALS("credentials"),
		;
		private final StoreAddress address;
		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}
