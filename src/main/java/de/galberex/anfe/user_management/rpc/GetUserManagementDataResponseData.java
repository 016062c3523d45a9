/*
 * Holds an immutable bundle of user records, roles, password, login and web server session
 * policies, LDAP authority options and a canEdit flag. Instances are made only by Builder.build,
 * which copies the builder's current field references. store writes every field to a PbStore under
 * the keys in the Stores and Values enums. restore reads those keys back through Builder.restore,
 * and any key it does not find keeps the builder default. The hash is computed lazily and cached,
 * and equals uses it as a shortcut.
 */
package de.galberex.anfe.user_management.rpc;

import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.password_policy.PasswordPolicy;
import de.galberex.anfe.user_management.RoleTable;
import de.galberex.anfe.user_management.ldap.LdapAuthorityOptionsTable;
import de.galberex.anfe.web_server_session_policy.WebServerSessionPolicy;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class GetUserManagementDataResponseData {

  /**
   * Built from a fresh builder, so it holds empty records, roles and LDAP options, the default
   * policies and canEdit false. One instance is shared by all callers.
   */
  private static final GetUserManagementDataResponseData DEFAULT_INSTANCE = new GetUserManagementDataResponseData(
      Builder.newInstance());

  public static GetUserManagementDataResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Fields absent from the store keep their builder defaults. For example, a store holding only
   * canEdit=true restores to the default instance with canEdit flipped.
   */
  public static GetUserManagementDataResponseData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final UserRecordList userRecords;
  private final RoleTable roles;
  private final PasswordPolicy passwordPolicy;
  private final LoginPolicy loginPolicy;
  private final WebServerSessionPolicy webServerSessionPolicy;
  private final LdapAuthorityOptionsTable ldapAuthorityOptions;
  private final boolean canEdit;
  /**
   * Not final: 0 means not yet computed, and hashCode fills it in on first use. If the real hash
   * is 0, it is simply recomputed on every call.
   */
  private int hash;

  /**
   * No null checks are needed here, because builder fields start non-null and every object setter
   * rejects null. Later builder changes do not reach this instance, since the references are
   * copied now.
   */
  private GetUserManagementDataResponseData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.userRecords = builder.userRecords;
    this.roles = builder.roles;
    this.passwordPolicy = builder.passwordPolicy;
    this.loginPolicy = builder.loginPolicy;
    this.webServerSessionPolicy = builder.webServerSessionPolicy;
    this.ldapAuthorityOptions = builder.ldapAuthorityOptions;
    this.canEdit = builder.canEdit;
  }

  public UserRecordList getUserRecords() {
    return userRecords;
  }

  public RoleTable getRoles() {
    return roles;
  }

  public PasswordPolicy getPasswordPolicy() {
    return passwordPolicy;
  }

  public LoginPolicy getLoginPolicy() {
    return loginPolicy;
  }

  public WebServerSessionPolicy getWebServerSessionPolicy() {
    return webServerSessionPolicy;
  }

  public LdapAuthorityOptionsTable getLdapAuthorityOptions() {
    return ldapAuthorityOptions;
  }

  public boolean isCanEdit() {
    return canEdit;
  }

  /**
   * includeDefaults goes to the three policies and includePrivateData to the user records and LDAP
   * options. Roles take neither flag. All six sub-stores and canEdit are always written, canEdit
   * even when false.
   */
  public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.USER_RECORDS.getAddress(), userRecords.store(includePrivateData));
    storeBuilder.setStore(Stores.ROLES.getAddress(), roles.store());
    storeBuilder.setStore(Stores.PASSWORD_POLICY.getAddress(), passwordPolicy.store(includeDefaults));
    storeBuilder.setStore(Stores.LOGIN_POLICY.getAddress(), loginPolicy.store(includeDefaults));
    storeBuilder.setStore(Stores.WEB_SERVER_SESSION_POLICY.getAddress(), webServerSessionPolicy.store(includeDefaults));
    storeBuilder.setStore(Stores.LDAP_AUTHORITY_OPTIONS.getAddress(), ldapAuthorityOptions.store(includePrivateData));
    storeBuilder.setValueBool(Values.CAN_EDIT.getAddress(), canEdit);
    return storeBuilder.build();
  }

  /**
   * Starts a builder from this instance's values, so a changed copy can be built without touching
   * this one.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Starts at 1 and folds each field in as 31*result+fieldHash. For two fields with hashes 2 and
    // 3 this gives (31*1+2)*31+3 = 1026. The result is cached only after all fields are mixed in.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + userRecords.hashCode();
      result = prime * result + roles.hashCode();
      result = prime * result + passwordPolicy.hashCode();
      result = prime * result + loginPolicy.hashCode();
      result = prime * result + webServerSessionPolicy.hashCode();
      result = prime * result + ldapAuthorityOptions.hashCode();
      result = prime * result + Booleans.hashCode(canEdit);
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GetUserManagementDataResponseData)) {
      return false;
    }
    final GetUserManagementDataResponseData other = (GetUserManagementDataResponseData) obj;
    // Two cached hashes that differ prove inequality. If either hash is still 0, nothing is
    // computed here and the field comparison decides.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (! userRecords.equals(other.userRecords)) {
      return false;
    }
    if (! roles.equals(other.roles)) {
      return false;
    }
    if (! passwordPolicy.equals(other.passwordPolicy)) {
      return false;
    }
    if (! loginPolicy.equals(other.loginPolicy)) {
      return false;
    }
    if (! webServerSessionPolicy.equals(other.webServerSessionPolicy)) {
      return false;
    }
    if (! ldapAuthorityOptions.equals(other.ldapAuthorityOptions)) {
      return false;
    }
    if (canEdit!=(other.canEdit)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Renders the store built with both includeDefaults and includePrivateData set to false.
    return store(false, false).toString();
  }

  /**
   * A mutable builder with no locking. Every object field is non-null from construction on, and
   * build can be called any number of times, each call making a new snapshot.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final GetUserManagementDataResponseData source) {
      return new Builder(source);
    }

    /**
     * Reads only the known keys. Each sub-store found is restored by its own type's restore and
     * set through the checked setter, while missing keys leave the defaults from newInstance.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<PbStore> userRecordsStore = store.getStore(Stores.USER_RECORDS.getAddress());
      if (userRecordsStore.isPresent()) {
        builder.setUserRecords(UserRecordList.restore(userRecordsStore.get()));
      }
      final PbOptional<PbStore> rolesStore = store.getStore(Stores.ROLES.getAddress());
      if (rolesStore.isPresent()) {
        builder.setRoles(RoleTable.restore(rolesStore.get()));
      }
      final PbOptional<PbStore> passwordPolicyStore = store.getStore(Stores.PASSWORD_POLICY.getAddress());
      if (passwordPolicyStore.isPresent()) {
        builder.setPasswordPolicy(PasswordPolicy.restore(passwordPolicyStore.get()));
      }
      final PbOptional<PbStore> loginPolicyStore = store.getStore(Stores.LOGIN_POLICY.getAddress());
      if (loginPolicyStore.isPresent()) {
        builder.setLoginPolicy(LoginPolicy.restore(loginPolicyStore.get()));
      }
      final PbOptional<PbStore> webServerSessionPolicyStore = store.getStore(Stores.WEB_SERVER_SESSION_POLICY.getAddress());
      if (webServerSessionPolicyStore.isPresent()) {
        builder.setWebServerSessionPolicy(WebServerSessionPolicy.restore(webServerSessionPolicyStore.get()));
      }
      final PbOptional<PbStore> ldapAuthorityOptionsStore = store.getStore(Stores.LDAP_AUTHORITY_OPTIONS.getAddress());
      if (ldapAuthorityOptionsStore.isPresent()) {
        builder.setLdapAuthorityOptions(LdapAuthorityOptionsTable.restore(ldapAuthorityOptionsStore.get()));
      }
      final PbOptional<Boolean> canEdit = store.getValueBool(Values.CAN_EDIT.getAddress());
      if (canEdit.isPresent()) {
        builder.setCanEdit(canEdit.get());
      }
      return builder;
    }

    private UserRecordList userRecords;
    private RoleTable roles;
    private PasswordPolicy passwordPolicy;
    private LoginPolicy loginPolicy;
    private WebServerSessionPolicy webServerSessionPolicy;
    private LdapAuthorityOptionsTable ldapAuthorityOptions;
    private boolean canEdit;

    /**
     * These defaults define what a missing field means both for DEFAULT_INSTANCE and for restore.
     */
    private Builder() {
      this.userRecords = UserRecordList.getEmptyInstance();
      this.roles = RoleTable.getEmptyInstance();
      this.passwordPolicy = PasswordPolicy.getDefaultInstance();
      this.loginPolicy = LoginPolicy.getDefaultInstance();
      this.webServerSessionPolicy = WebServerSessionPolicy.getDefaultInstance();
      this.ldapAuthorityOptions = LdapAuthorityOptionsTable.getEmptyInstance();
      canEdit = false;
    }

    /**
     * Shares the source's field objects rather than copying them, which is fine as long as those
     * objects are not changed afterwards.
     */
    private Builder(final GetUserManagementDataResponseData source) {
      PbArguments.checkNotNull(source, "source");
      this.userRecords = source.userRecords;
      this.roles = source.roles;
      this.passwordPolicy = source.passwordPolicy;
      this.loginPolicy = source.loginPolicy;
      this.webServerSessionPolicy = source.webServerSessionPolicy;
      this.ldapAuthorityOptions = source.ldapAuthorityOptions;
      this.canEdit = source.canEdit;
    }

    public UserRecordList getUserRecords() {
      return userRecords;
    }

    /**
     * Rejects null so that build never sees a null field. Returns this for chaining, like the
     * other setters.
     */
    public Builder setUserRecords(final UserRecordList userRecords) {
      PbArguments.checkNotNull(userRecords, "userRecords");
      this.userRecords = userRecords;
      return this;
    }

    public RoleTable getRoles() {
      return roles;
    }

    public Builder setRoles(final RoleTable roles) {
      PbArguments.checkNotNull(roles, "roles");
      this.roles = roles;
      return this;
    }

    public PasswordPolicy getPasswordPolicy() {
      return passwordPolicy;
    }

    public Builder setPasswordPolicy(final PasswordPolicy passwordPolicy) {
      PbArguments.checkNotNull(passwordPolicy, "passwordPolicy");
      this.passwordPolicy = passwordPolicy;
      return this;
    }

    public LoginPolicy getLoginPolicy() {
      return loginPolicy;
    }

    public Builder setLoginPolicy(final LoginPolicy loginPolicy) {
      PbArguments.checkNotNull(loginPolicy, "loginPolicy");
      this.loginPolicy = loginPolicy;
      return this;
    }

    public WebServerSessionPolicy getWebServerSessionPolicy() {
      return webServerSessionPolicy;
    }

    public Builder setWebServerSessionPolicy(final WebServerSessionPolicy webServerSessionPolicy) {
      PbArguments.checkNotNull(webServerSessionPolicy, "webServerSessionPolicy");
      this.webServerSessionPolicy = webServerSessionPolicy;
      return this;
    }

    public LdapAuthorityOptionsTable getLdapAuthorityOptions() {
      return ldapAuthorityOptions;
    }

    public Builder setLdapAuthorityOptions(final LdapAuthorityOptionsTable ldapAuthorityOptions) {
      PbArguments.checkNotNull(ldapAuthorityOptions, "ldapAuthorityOptions");
      this.ldapAuthorityOptions = ldapAuthorityOptions;
      return this;
    }

    public boolean isCanEdit() {
      return canEdit;
    }

    /**
     * A primitive, so there is nothing to null-check.
     */
    public Builder setCanEdit(final boolean canEdit) {
      this.canEdit = canEdit;
      return this;
    }

    public GetUserManagementDataResponseData build() {
      return new GetUserManagementDataResponseData(this);
    }

    /**
     * Builds a throwaway instance on every call, so the output always matches the builder's
     * current state.
     */
    public final PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
      return build().store(includeDefaults, includePrivateData);
    }

    @Override
    public final int hashCode() {
      // Each call builds a new instance whose hash cache starts at 0, so the hash is recomputed
      // every time. It agrees with equals, because both go through build.
      return build().hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (! (obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      // Two builders are equal when their built instances are equal. A builder is never equal to a
      // GetUserManagementDataResponseData.
      return build().equals(other.build());
    }

    @Override
    public final String toString() {
      return build().toString();
    }

  }

  /**
   * Keys for the scalar values in the store. Each name is turned into a PbStoreAddress once, when
   * the constant is created.
   */
  private enum Values implements PbStoreField {

    CAN_EDIT("canEdit"),;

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
   * Keys for the nested sub-stores. store and restore both use these addresses, so renaming one
   * changes the wire format in both directions.
   */
  private enum Stores implements PbStoreField {

    USER_RECORDS("userRecords"),
    ROLES("roles"),
    PASSWORD_POLICY("passwordPolicy"),
    LOGIN_POLICY("loginPolicy"),
    WEB_SERVER_SESSION_POLICY("webServerSessionPolicy"),
    LDAP_AUTHORITY_OPTIONS("ldapAuthorityOptions"),
    ;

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
