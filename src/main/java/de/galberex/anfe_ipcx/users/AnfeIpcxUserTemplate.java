/*
 * Holds an immutable set of optional user attributes and converts it to and from a PbStore. These
 * attributes are login flags, names, local credentials, a password-change setting, LDAP entries
 * and role ids. A Builder gathers values, build() hands the builder to the constructor, and
 * newBuilder() starts a Builder from an existing template for edits. store() writes only the
 * attributes that are present, each at the address given by the private Values or Stores enum.
 * Builder.restore() reads those same addresses back and leaves missing ones empty. Both directions
 * depend on the two enums as a shared key table, so store() and restore() must use the same entry
 * for each attribute.
 */
package de.galberex.anfe_ipcx.users;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbToStoreConvertible;

/**
 * A template for an ANFE IPCx user.
 */
public class AnfeIpcxUserTemplate implements PbToStoreConvertible {

	/**
	 * Built from a fresh Builder, so every attribute is empty and storing it yields a store with
	 * no entries.
	 */
	private static final AnfeIpcxUserTemplate DEFAULT_INSTANCE = new AnfeIpcxUserTemplate(Builder.newInstance());

	/**
	 * Each attribute is a PbOptional rather than a nullable value, and empty means not set. The
	 * Builder starts every field as PbOptional.empty(), and each setter passes its argument
	 * through checkNotNull before assigning it.
	 */
	private final PbOptional<Boolean> loginLocally;
	private final PbOptional<Boolean> ldapLogin;
	private final PbOptional<String> displayName;
	private final PbOptional<String> emailAddress;
	private final PbOptional<Boolean> enabled;
	private final PbOptional<String> localUsername;
	private final PbOptional<String> localPassword;
	private final PbOptional<AnfeIpcxPasswordChange> passwordChange;
	private final PbOptional<AnfeIpcxLdapUserList> ldapAuthentications;
	private final PbOptional<PbStringSet> roleIds;

	/**
	 * Lazily cached result of hashCode(), where 0 means not yet computed. A template whose hash
	 * really works out to 0 therefore recomputes it on every call. Only hashCode() writes this
	 * field.
	 */
	private int hash;

	public static AnfeIpcxUserTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore(store).build(); attributes absent from the store stay empty.
	 */
	public static AnfeIpcxUserTemplate restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Takes the builder's current PbOptional references. Later setter calls on the builder replace
	 * the builder's own fields and leave this instance unchanged.
	 */
	public AnfeIpcxUserTemplate(Builder builder) {
		checkNotNull(builder, "builder");
		this.loginLocally = builder.loginLocally;
		this.ldapLogin = builder.ldapLogin;
		this.displayName = builder.displayName;
		this.emailAddress = builder.emailAddress;
		this.enabled = builder.enabled;
		this.localUsername = builder.localUsername;
		this.localPassword = builder.localPassword;
		this.passwordChange = builder.passwordChange;
		this.ldapAuthentications = builder.ldapAuthentications;
		this.roleIds = builder.roleIds;
	}

	public PbOptional<Boolean> getLoginLocally() {
		return loginLocally;
	}

	public PbOptional<Boolean> getLdapLogin() {
		return ldapLogin;
	}

	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	public PbOptional<String> getEmailAddress() {
		return emailAddress;
	}

	public PbOptional<Boolean> getEnabled() {
		return enabled;
	}

	public PbOptional<String> getLocalUsername() {
		return localUsername;
	}

	public PbOptional<String> getLocalPassword() {
		return localPassword;
	}

	public PbOptional<AnfeIpcxPasswordChange> getPasswordChange() {
		return passwordChange;
	}

	public PbOptional<AnfeIpcxLdapUserList> getLdapAuthentications() {
		return ldapAuthentications;
	}

	public PbOptional<PbStringSet> getRoleIds() {
		return roleIds;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		// Writes each present attribute at its address and skips absent ones instead of writing
		// blanks, which is how restore() tells unset apart from set. Booleans go through
		// setValueBool, strings through setValue, and the LDAP list and role-id set go in as
		// sub-stores produced by their own store().
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (loginLocally.isPresent()) {
			storeBuilder.setValueBool(Values.LOGIN_LOCALLY.getAddress(), loginLocally.get().booleanValue());
		}
		if (ldapLogin.isPresent()) {
			storeBuilder.setValueBool(Values.LDAP_LOGIN.getAddress(), ldapLogin.get().booleanValue());
		}
		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		if (emailAddress.isPresent()) {
			storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.get());
		}
		if (enabled.isPresent()) {
			storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled.get().booleanValue());
		}
		if (localUsername.isPresent()) {
			storeBuilder.setValue(Values.LOCAL_USERNAME.getAddress(), localUsername.get());
		}
		if (localPassword.isPresent()) {
			storeBuilder.setValue(Values.LOCAL_PASSWORD.getAddress(), localPassword.get());
		}
		if (passwordChange.isPresent()) {
			// The password change is saved as the text of its toString(); restore parses it back
			// with AnfeIpcxPasswordChange.fromString.
			storeBuilder.setValue(Values.PASSWORD_CHANGE.getAddress(), passwordChange.get().toString());
		}
		if (ldapAuthentications.isPresent()) {
			storeBuilder.setStore(Stores.LDAP_AUTHENTICATIONS.getAddress(), ldapAuthentications.get().store());
		}
		if (roleIds.isPresent()) {
			storeBuilder.setStore(Stores.ROLE_IDS.getAddress(), roleIds.get().store());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Reads the field once into a local so that the zero check and the return use the same
		// value.
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
			// Standard multiply-by-31 fold over the ten attributes in declaration order. For
			// example, two attributes hashing to 5 and 7 would give 31*(31*1+5)+7 = 1123.
			hash = prime * hash + loginLocally.hashCode();
			hash = prime * hash + ldapLogin.hashCode();
			hash = prime * hash + displayName.hashCode();
			hash = prime * hash + emailAddress.hashCode();
			hash = prime * hash + enabled.hashCode();
			hash = prime * hash + localUsername.hashCode();
			hash = prime * hash + localPassword.hashCode();
			hash = prime * hash + passwordChange.hashCode();
			hash = prime * hash + ldapAuthentications.hashCode();
			hash = prime * hash + roleIds.hashCode();
			this.hash = hash;
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxUserTemplate)) {
			return false;
		}
		AnfeIpcxUserTemplate other = (AnfeIpcxUserTemplate) obj;
		// Quick reject: if both hashes are already cached and differ, some attribute must differ.
		// If either hash is 0 (not yet computed), the check falls through to the field comparison.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		// Compares all ten attributes with PbOptional.equals, in the same order as hashCode,
		// returning false at the first mismatch.
		if (!loginLocally.equals(other.loginLocally)) {
			return false;
		}
		if (!ldapLogin.equals(other.ldapLogin)) {
			return false;
		}
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		if (!emailAddress.equals(other.emailAddress)) {
			return false;
		}
		if (!enabled.equals(other.enabled)) {
			return false;
		}
		if (!localUsername.equals(other.localUsername)) {
			return false;
		}
		if (!localPassword.equals(other.localPassword)) {
			return false;
		}
		if (!passwordChange.equals(other.passwordChange)) {
			return false;
		}
		if (!ldapAuthentications.equals(other.ldapAuthentications)) {
			return false;
		}
		if (!roleIds.equals(other.roleIds)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store built with TO_STRING_INSTANCE, so it lists only present
		// attributes under their store addresses.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxUserTemplate source) {
			return new Builder(source);
		}

		/**
		 * Reads each address with the accessor matching how store() wrote it (getValueBool,
		 * getValue or getStore). It sets only the present ones, so the builder's empty defaults
		 * stand for missing entries.
		 */
		public static Builder restore(PbStore store) {
			checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<Boolean> loginLocally = store.getValueBool(Values.LOGIN_LOCALLY.getAddress());
			if (loginLocally.isPresent()) {
				builder.setLoginLocally(loginLocally.get());
			}
			PbOptional<Boolean> ldapLogin = store.getValueBool(Values.LDAP_LOGIN.getAddress());
			if (ldapLogin.isPresent()) {
				builder.setLdapLogin(ldapLogin.get());
			}
			PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			PbOptional<String> emailAddress = store.getValue(Values.EMAIL_ADDRESS.getAddress());
			if (emailAddress.isPresent()) {
				builder.setEmailAddress(emailAddress.get());
			}
			PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if (enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}
			PbOptional<String> localUsername = store.getValue(Values.LOCAL_USERNAME.getAddress());
			if (localUsername.isPresent()) {
				builder.setLocalUsername(localUsername.get());
			}
			PbOptional<String> localPassword = store.getValue(Values.LOCAL_PASSWORD.getAddress());
			if (localPassword.isPresent()) {
				builder.setLocalPassword(localPassword.get());
			}
			// fromString receives the optional string directly, even when the entry is absent, and
			// only its result's presence decides whether the setter runs.
			PbOptional<AnfeIpcxPasswordChange> passwordChange = AnfeIpcxPasswordChange.fromString(store.getValue(Values.PASSWORD_CHANGE.getAddress()));
			if (passwordChange.isPresent()) {
				builder.setPasswordChange(passwordChange.get());
			}
			// Nested entries are rebuilt from their sub-store by the element type's own restore
			// before being set.
			PbOptional<PbStore> ldapAuthenticationsStore = store.getStore(Stores.LDAP_AUTHENTICATIONS.getAddress());
			if (ldapAuthenticationsStore.isPresent()) {
				builder.setLdapAuthentications(AnfeIpcxLdapUserList.restore(ldapAuthenticationsStore.get()));
			}
			PbOptional<PbStore> roleIdsStore = store.getStore(Stores.ROLE_IDS.getAddress());
			if (roleIdsStore.isPresent()) {
				builder.setRoleIds(PbStringSet.restore(roleIdsStore.get()));
			}
			return builder;
		}

		/**
		 * Defaults to empty so that a new builder builds the same template as
		 * getDefaultInstance().
		 */
		private PbOptional<Boolean> loginLocally = PbOptional.empty();
		private PbOptional<Boolean> ldapLogin = PbOptional.empty();
		private PbOptional<String> displayName = PbOptional.empty();
		private PbOptional<String> emailAddress = PbOptional.empty();
		private PbOptional<Boolean> enabled = PbOptional.empty();
		private PbOptional<String> localUsername = PbOptional.empty();
		private PbOptional<String> localPassword = PbOptional.empty();
		private PbOptional<AnfeIpcxPasswordChange> passwordChange = PbOptional.empty();
		private PbOptional<AnfeIpcxLdapUserList> ldapAuthentications = PbOptional.empty();
		private PbOptional<PbStringSet> roleIds = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Copies the ten references so the builder starts with the source's values. The setters
		 * replace references, so editing the builder never changes the source.
		 */
		private Builder(AnfeIpcxUserTemplate source) {
			checkNotNull(source, "source");
			this.loginLocally = source.loginLocally;
			this.ldapLogin = source.ldapLogin;
			this.displayName = source.displayName;
			this.emailAddress = source.emailAddress;
			this.enabled = source.enabled;
			this.localUsername = source.localUsername;
			this.localPassword = source.localPassword;
			this.passwordChange = source.passwordChange;
			this.ldapAuthentications = source.ldapAuthentications;
			this.roleIds = source.roleIds;
		}

		public PbOptional<Boolean> getLoginLocally() {
			return loginLocally;
		}

		/**
		 * Passing PbOptional.empty() clears the attribute; a null optional goes to checkNotNull.
		 */
		public Builder setLoginLocally(PbOptional<Boolean> loginLocally) {
			checkNotNull(loginLocally, "loginLocally");
			this.loginLocally = loginLocally;
			return this;
		}

		public Builder setLoginLocally(Boolean loginLocally) {
			// Wraps the value with PbOptional.of and delegates to the optional overload, so both
			// setter forms share its null check. The other plain-value setters below follow the
			// same pattern.
			return setLoginLocally(PbOptional.of(loginLocally));
		}

		public PbOptional<Boolean> getLdapLogin() {
			return ldapLogin;
		}

		public Builder setLdapLogin(PbOptional<Boolean> ldapLogin) {
			checkNotNull(ldapLogin, "ldapLogin");
			this.ldapLogin = ldapLogin;
			return this;
		}

		public Builder setLdapLogin(Boolean ldapLogin) {
			return setLdapLogin(PbOptional.of(ldapLogin));
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}

		public Builder setDisplayName(PbOptional<String> displayName) {
			checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<String> getEmailAddress() {
			return emailAddress;
		}

		public Builder setEmailAddress(PbOptional<String> emailAddress) {
			checkNotNull(emailAddress, "emailAddress");
			this.emailAddress = emailAddress;
			return this;
		}

		public Builder setEmailAddress(String emailAddress) {
			return setEmailAddress(PbOptional.of(emailAddress));
		}

		public PbOptional<Boolean> getEnabled() {
			return enabled;
		}

		public Builder setEnabled(PbOptional<Boolean> enabled) {
			checkNotNull(enabled, "enabled");
			this.enabled = enabled;
			return this;
		}

		public Builder setEnabled(Boolean enabled) {
			return setEnabled(PbOptional.of(enabled));
		}

		public PbOptional<String> getLocalUsername() {
			return localUsername;
		}

		public Builder setLocalUsername(PbOptional<String> localUsername) {
			checkNotNull(localUsername, "localUsername");
			this.localUsername = localUsername;
			return this;
		}

		public Builder setLocalUsername(String localUsername) {
			return setLocalUsername(PbOptional.of(localUsername));
		}

		public PbOptional<String> getLocalPassword() {
			return localPassword;
		}

		public Builder setLocalPassword(PbOptional<String> localPassword) {
			checkNotNull(localPassword, "localPassword");
			this.localPassword = localPassword;
			return this;
		}

		public Builder setLocalPassword(String localPassword) {
			return setLocalPassword(PbOptional.of(localPassword));
		}

		public PbOptional<AnfeIpcxPasswordChange> getPasswordChange() {
			return passwordChange;
		}

		public Builder setPasswordChange(PbOptional<AnfeIpcxPasswordChange> passwordChange) {
			checkNotNull(passwordChange, "passwordChange");
			this.passwordChange = passwordChange;
			return this;
		}

		public Builder setPasswordChange(AnfeIpcxPasswordChange passwordChange) {
			return setPasswordChange(PbOptional.of(passwordChange));
		}

		public PbOptional<AnfeIpcxLdapUserList> getLdapAuthentications() {
			return ldapAuthentications;
		}

		public Builder setLdapAuthentications(PbOptional<AnfeIpcxLdapUserList> ldapAuthentications) {
			checkNotNull(ldapAuthentications, "ldapAuthentications");
			this.ldapAuthentications = ldapAuthentications;
			return this;
		}

		public Builder setLdapAuthentications(AnfeIpcxLdapUserList ldapAuthentications) {
			return setLdapAuthentications(PbOptional.of(ldapAuthentications));
		}

		public PbOptional<PbStringSet> getRoleIds() {
			return roleIds;
		}

		public Builder setRoleIds(PbOptional<PbStringSet> roleIds) {
			checkNotNull(roleIds ,"roleIds");
			this.roleIds = roleIds;
			return this;
		}

		public Builder setRoleIds(PbStringSet roleIds) {
			return setRoleIds(PbOptional.of(roleIds));
		}

		/**
		 * Each call creates a new template from the current fields. The builder stays usable and
		 * can be built again after further changes.
		 */
		public AnfeIpcxUserTemplate build() {
			return new AnfeIpcxUserTemplate(this);
		}

		public PbStore store(PbStoreOptions options) {
			// Builds a template first, so the stored form is exactly what build() would store now.
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Hashes the template this builder would build right now, so the value changes
			// whenever a setter is called. A builder used as a hash key must not be modified while
			// it is in the map or set.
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
			// Two builders are equal when the templates they would build are equal, that is, when
			// all ten attributes match.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of plain values: three booleans, four strings and the password-change text.
	 */
	private static enum Values implements PbStoreField {

		LOGIN_LOCALLY("loginLocally"),
		LDAP_LOGIN("ldapLogin"),
		DISPLAY_NAME("displayName"),
		EMAIL_ADDRESS("emailAddress"),
		ENABLED("enabled"),
		LOCAL_USERNAME("localUsername"),
		LOCAL_PASSWORD("localPassword"),
		PASSWORD_CHANGE("passwordChange");

		private final PbStoreAddress address;

		/**
		 * Converts the name once, at enum initialisation, into a PbStoreAddress that every store
		 * and restore call reuses.
		 */
		private Values(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of nested sub-stores, written with setStore and read with getStore.
	 */
	private static enum Stores implements PbStoreField {

		ROLE_IDS("roleIds"),
		LDAP_AUTHENTICATIONS("ldapAuthentications");

		private final PbStoreAddress address;

		private Stores(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
