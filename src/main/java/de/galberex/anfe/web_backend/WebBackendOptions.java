/*
 * Holds twenty option parts as final fields, with a mutable Builder to assemble them and a
 * conversion to and from a PbStore. Builder.restore starts from a builder filled with defaults and
 * replaces only the parts whose sub-store is present; build then copies the builder's references
 * into a new instance. store visits the same twenty parts and writes each one under the address
 * from the private Stores enum, so store and restore go through the same keys. hashCode is
 * computed once and cached in the only non-final field, and equals uses that cache to reject early
 * before comparing the parts one by one. The Builder's own store, hashCode, equals and toString
 * build a fresh instance on each call and delegate to it.
 */
package de.galberex.anfe.web_backend;

import de.galberex.acme.AcmeTable;
import de.galberex.anfe.anynode_config_upload.ConfigUploadConfig;
import de.galberex.anfe.backend.LocalBackendPreferences;
import de.galberex.anfe.backend.RemoteBackendPreferencesMap;
import de.galberex.anfe.community.CommunityUrlOptions;
import de.galberex.anfe.experimental.ExperimentalConfig;
import de.galberex.anfe.login_policy.LoginPolicy;
import de.galberex.anfe.main_page.MainPageConfig;
import de.galberex.anfe.ms_teams_sba.basic_config.MsTeamsSbaBasicConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.diagnostics.MsTeamsSbaDiagnosticsServiceOptions;
import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaSecureAndGeneralConfigServiceOptions;
import de.galberex.anfe.ms_teams_sba.users.MsTeamsSbaUsersServiceOptions;
import de.galberex.anfe.password_policy.PasswordPoliciesOptions;
import de.galberex.anfe.planned_migrations.PlannedMigrationsOptions;
import de.galberex.anfe.proxy_server.ProxyServerOptions;
import de.galberex.anfe.soundfile.SoundfileUploadConfig;
import de.galberex.anfe.tracing.AnynodefeTracingServiceOptions;
import de.galberex.anfe.user_management.UserManagementOptions;
import de.galberex.anfe.web_application_server.WebApplicationServerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Class that contains all options of the web back end: one part for each service the
 * {@code WebBackend} creates from it. The whole value is what the host stores as the frontend
 * configuration; each part is written under its own sub-store.
 */
public final class WebBackendOptions implements PbToStoreConvertible {
    /**
     * Returns a {@code WebBackendOptions} instance with default settings.
     *
     * @return Default instance.
     */
    public static WebBackendOptions getDefaultInstance() {
        // Returns the same shared object on every call. It is built once during class
        // initialisation from Builder.newInstance(), so its parts are the defaults and empty
        // tables that the builder's no-argument constructor sets.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a {@code WebBackendOptions} instance from the given store. A part missing from the
     * store keeps its default.
     *
     * @param input
     *            Store to restore from. Must not be {@code null}.
     * @param restoreOptions
     *            Options how to restore. Must not be {@code null}.
     * @return Restored instance. Never {@code null}.
     */
    public static WebBackendOptions restore(final PbStore input, final PbRestoreOptions restoreOptions) {
        // Delegates to Builder.restore and builds once. Both null checks happen there, so a null
        // argument fails before any part is read.
        return Builder.restore(input, restoreOptions).build();
    }

    /**
     * Takes the builder's part references as they are and runs no per-part null checks. It relies
     * on the builder having started from defaults and on every builder setter rejecting null, so
     * no field here is ever null. The hash cache starts at zero, which means not yet computed.
     */
    private WebBackendOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.trace = builder.trace;
        this.community = builder.community;
        this.localBackend = builder.localBackend;
        this.backends = builder.backends;
        this.userManagement = builder.userManagement;
        this.webServer = builder.webServer;
        this.passwordPolicies = builder.passwordPolicies;
        this.loginPolicy = builder.loginPolicy;
        this.proxyServer = builder.proxyServer;
        this.configUpload = builder.configUpload;
        this.experimental = builder.experimental;
        this.mainPage = builder.mainPage;
        this.msTeamsSbaBasic = builder.msTeamsSbaBasic;
        this.msTeamsSbaDiagnostics = builder.msTeamsSbaDiagnostics;
        this.msTeamsSbaSecureAndGeneral = builder.msTeamsSbaSecureAndGeneral;
        this.msTeamsSbaUsers = builder.msTeamsSbaUsers;
        this.plannedMigrations = builder.plannedMigrations;
        this.soundfileUploadConfig = builder.soundfileUploadConfig;
        this.acmeServices = builder.acmeServices;
        this.ca = builder.ca;
    }

    /**
     * Each getter returns the stored reference directly, and none of them returns null, because
     * the builder never holds a null part.
     */
    public AnynodefeTracingServiceOptions getTrace() {
        return this.trace;
    }

    public CommunityUrlOptions getCommunity() {
        return this.community;
    }

    public LocalBackendPreferences getLocalBackend() {
        return this.localBackend;
    }

    /**
     * Without a stored backends part, this is the empty map from
     * RemoteBackendPreferencesMap.getEmptyInstance, not null.
     */
    public RemoteBackendPreferencesMap getBackends() {
        return this.backends;
    }

    public UserManagementOptions getUserManagement() {
        return this.userManagement;
    }

    public WebApplicationServerOptions getWebServer() {
        return this.webServer;
    }

    public PasswordPoliciesOptions getPasswordPolicies() {
        return this.passwordPolicies;
    }

    public LoginPolicy getLoginPolicy() {
        return this.loginPolicy;
    }

    public ProxyServerOptions getProxyServer() {
        return this.proxyServer;
    }

    public ConfigUploadConfig getConfigUpload() {
        return this.configUpload;
    }

    public ExperimentalConfig getExperimental() {
        return this.experimental;
    }

    public MainPageConfig getMainPage() {
        return this.mainPage;
    }

    public MsTeamsSbaBasicConfigServiceOptions getMsTeamsSbaBasic() {
        return this.msTeamsSbaBasic;
    }

    public MsTeamsSbaDiagnosticsServiceOptions getMsTeamsSbaDiagnostics() {
        return this.msTeamsSbaDiagnostics;
    }

    public MsTeamsSbaSecureAndGeneralConfigServiceOptions getMsTeamsSbaSecureAndGeneral() {
        return this.msTeamsSbaSecureAndGeneral;
    }

    public MsTeamsSbaUsersServiceOptions getMsTeamsSbaUsers() {
        return this.msTeamsSbaUsers;
    }

    public PlannedMigrationsOptions getPlannedMigrations() {
        return this.plannedMigrations;
    }

    public SoundfileUploadConfig getSoundfileUploadConfig() {
        return this.soundfileUploadConfig;
    }

    /**
     * Without a stored acmeServices part, this is the empty table from AcmeTable.getEmptyInstance.
     */
    public AcmeTable getAcmeServices() {
        return this.acmeServices;
    }

    public WebBackendCaOptions getCa() {
        return this.ca;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        // Checked first so that a null options fails before any part is written.
        PbArguments.checkNotNull(options, "options");

        // Read once and reused for every part that takes a single flag rather than the whole
        // options object.
        final boolean includeDefaults = options.isIncludeDefaults();
        final boolean includePrivateData = options.isIncludePrivateData();
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        // Each part writes its own sub-store in the form it supports; the parts that know only
        // includeDefaults or includePrivateData get the matching flag of options.
        builder.setStore(Stores.TRACE.getAddress(), this.trace.store(includeDefaults));
        builder.setStore(Stores.COMMUNITY.getAddress(), this.community.store(includeDefaults));
        builder.setStore(Stores.LOCAL_BACKEND.getAddress(), this.localBackend.store(includeDefaults));
        builder.setStore(Stores.BACKENDS.getAddress(), this.backends.store(includeDefaults));
        // User management is the only part that receives both flags as separate arguments.
        builder.setStore(Stores.USER_MANAGEMENT.getAddress(), this.userManagement.store(includeDefaults, includePrivateData));
        // The web server, ACME and CA parts receive the whole options object, so they can see
        // every setting it carries, not just the two flags read above.
        builder.setStore(Stores.WEB_SERVER.getAddress(), this.webServer.store(options));
        builder.setStore(Stores.PASSWORD_POLICIES.getAddress(), this.passwordPolicies.store(includeDefaults));
        builder.setStore(Stores.LOGIN_POLICY.getAddress(), this.loginPolicy.store(includeDefaults));
        // The proxy server part is given only includePrivateData; no includeDefaults value reaches
        // it from this call.
        builder.setStore(Stores.PROXY_SERVER.getAddress(), this.proxyServer.store(includePrivateData));
        builder.setStore(Stores.CONFIG_UPLOAD.getAddress(), this.configUpload.store(includeDefaults));
        // Experimental is called with no argument, so neither flag reaches it; the same holds
        // below for diagnostics, users and planned migrations.
        builder.setStore(Stores.EXPERIMENTAL.getAddress(), this.experimental.store());
        builder.setStore(Stores.MAIN_PAGE.getAddress(), this.mainPage.store(includeDefaults));
        builder.setStore(Stores.MS_TEAMS_SBA_BASIC.getAddress(), this.msTeamsSbaBasic.store(includePrivateData));
        builder.setStore(Stores.MS_TEAMS_SBA_DIAGNOSTICS.getAddress(), this.msTeamsSbaDiagnostics.store());
        builder.setStore(Stores.MS_TEAMS_SBA_SECURE_AND_GENERAL.getAddress(), this.msTeamsSbaSecureAndGeneral.store(includePrivateData));
        builder.setStore(Stores.MS_TEAMS_SBA_USERS.getAddress(), this.msTeamsSbaUsers.store());
        builder.setStore(Stores.PLANNED_MIGRATIONS.getAddress(), this.plannedMigrations.store());
        builder.setStore(Stores.SOUNDFILE_UPLOAD_CONFIG.getAddress(), this.soundfileUploadConfig.store(includeDefaults));
        builder.setStore(Stores.ACME_SERVICES.getAddress(), this.acmeServices.store(options));
        builder.setStore(Stores.CA.getAddress(), this.ca.store(options));

        // All twenty sub-stores are set on each call whatever the flags; only their contents can
        // depend on them.
        return builder.build();
    }

    /**
     * Creates a new {@code Builder} instance containing all settings of this options instance.
     *
     * @return New {@code Builder} instance. Never {@code null}.
     */
    public Builder newBuilder() {
        // The builder starts with the same part references as this instance. Later setter calls
        // replace references in the builder only, and this instance keeps its final fields
        // unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Cached lazily; zero means not yet computed.
        int result = this.hash;

        // If the combined value happens to be exactly zero, the cache never fills and the parts
        // are hashed again on each call. The returned number is still the same each time.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Each step multiplies the running value by 31 and adds the next part's hash, with int
            // overflow wrapping silently. For example, if trace hashes to 2 and community to 5,
            // the first two steps give 31*1+2 = 33 and then 31*33+5 = 1028.
            result = (prime * result) + this.trace.hashCode();
            result = (prime * result) + this.community.hashCode();
            result = (prime * result) + this.localBackend.hashCode();
            result = (prime * result) + this.backends.hashCode();
            result = (prime * result) + this.userManagement.hashCode();
            result = (prime * result) + this.webServer.hashCode();
            result = (prime * result) + this.passwordPolicies.hashCode();
            result = (prime * result) + this.loginPolicy.hashCode();
            result = (prime * result) + this.proxyServer.hashCode();
            result = (prime * result) + this.configUpload.hashCode();
            result = (prime * result) + this.experimental.hashCode();
            result = (prime * result) + this.mainPage.hashCode();
            result = (prime * result) + this.msTeamsSbaBasic.hashCode();
            result = (prime * result) + this.msTeamsSbaDiagnostics.hashCode();
            result = (prime * result) + this.msTeamsSbaSecureAndGeneral.hashCode();
            result = (prime * result) + this.msTeamsSbaUsers.hashCode();
            result = (prime * result) + this.plannedMigrations.hashCode();
            result = (prime * result) + this.soundfileUploadConfig.hashCode();
            result = (prime * result) + this.acmeServices.hashCode();
            // Any part added to equals must be added here too, or two equal instances could get
            // different hashes.
            result = (prime * result) + this.ca.hashCode();

            // Stored only after the full sum, so another thread sees either zero or the finished
            // value. At worst a concurrent caller computes the same number again.
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false here.
        if (!(obj instanceof WebBackendOptions)) {
            return false;
        }
        final WebBackendOptions other = (WebBackendOptions) obj;

        // Cached hashes are compared only when both are already computed.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            // Example: cached hashes 7 and 9 end here as unequal without touching any part. If
            // either side is still zero, this check is skipped and the full comparison below runs;
            // equals never computes a hash itself.
            return false;
        }

        // Parts are compared in the same order as in hashCode and store, and the first differing
        // part ends the comparison.
        if (!this.trace.equals(other.trace)) {
            return false;
        }
        if (!this.community.equals(other.community)) {
            return false;
        }
        if (!this.localBackend.equals(other.localBackend)) {
            return false;
        }
        if (!this.backends.equals(other.backends)) {
            return false;
        }
        if (!this.userManagement.equals(other.userManagement)) {
            return false;
        }
        if (!this.webServer.equals(other.webServer)) {
            return false;
        }
        if (!this.passwordPolicies.equals(other.passwordPolicies)) {
            return false;
        }
        if (!this.loginPolicy.equals(other.loginPolicy)) {
            return false;
        }
        if (!this.proxyServer.equals(other.proxyServer)) {
            return false;
        }
        if (!this.configUpload.equals(other.configUpload)) {
            return false;
        }
        if (!this.experimental.equals(other.experimental)) {
            return false;
        }
        if (!this.mainPage.equals(other.mainPage)) {
            return false;
        }
        if (!this.msTeamsSbaBasic.equals(other.msTeamsSbaBasic)) {
            return false;
        }
        if (!this.msTeamsSbaDiagnostics.equals(other.msTeamsSbaDiagnostics)) {
            return false;
        }
        if (!this.msTeamsSbaSecureAndGeneral.equals(other.msTeamsSbaSecureAndGeneral)) {
            return false;
        }
        if (!this.msTeamsSbaUsers.equals(other.msTeamsSbaUsers)) {
            return false;
        }
        if (!this.plannedMigrations.equals(other.plannedMigrations)) {
            return false;
        }
        if (!this.soundfileUploadConfig.equals(other.soundfileUploadConfig)) {
            return false;
        }
        if (!this.acmeServices.equals(other.acmeServices)) {
            return false;
        }
        if (!this.ca.equals(other.ca)) {
            return false;
        }
        // Reached only when all twenty parts are equal.
        return true;
    }

    @Override
    public String toString() {
        // The text is the stored form produced under PbStoreOptions.TO_STRING_INSTANCE. Which
        // defaults or private values appear therefore depends on that constant's flags and on how
        // each part stores itself.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder for {@code WebBackendOptions}.
     */
    public static final class Builder implements PbToStoreConvertible {
        /**
         * Creates a new {@code Builder} instance containing the default settings.
         *
         * @return New {@code Builder} instance. Never {@code null}.
         */
        public static Builder newInstance() {
            // Each call returns a separate builder, so changing one affects neither other builders
            // nor the shared default instance.
            return new Builder();
        }

        /**
         * Creates a new {@code Builder} instance containing all settings from the given source.
         *
         * @param source
         *            Source instance. Must not be {@code null}.
         * @return New {@code Builder} instance. Never {@code null}.
         */
        public static Builder copyOf(final WebBackendOptions source) {
            // A null source is rejected in the private constructor, under the name source.
            return new Builder(source);
        }

        /**
         * Restores a {@code Builder} instance from the given store. A part missing from the store
         * keeps its default.
         *
         * @param input
         *            Store to restore from. Must not be {@code null}.
         * @param restoreOptions
         *            Options how to restore. Must not be {@code null}.
         * @return Restored instance. Never {@code null}.
         */
        public static Builder restore(final PbStore input, final PbRestoreOptions restoreOptions) {
            // Both arguments are checked before any lookup. The input argument is reported under
            // the name store.
            PbArguments.checkNotNull(input, "store");
            PbArguments.checkNotNull(restoreOptions, "restoreOptions");

            // Starting from newInstance is how an absent part ends up at its default; each branch
            // below only overwrites. For example, an input holding only trace and ca sub-stores
            // yields a builder with those two restored and the other eighteen at their defaults or
            // empty tables.
            final Builder builder = Builder.newInstance();
            // Reused for every lookup; it holds only the result of the latest getStore call.
            PbOptional<PbStore> s;

            s = input.getStore(Stores.TRACE.getAddress());
            if (s.isPresent()) {
                builder.setTrace(AnynodefeTracingServiceOptions.restore(s.get()));
            }
            s = input.getStore(Stores.COMMUNITY.getAddress());
            if (s.isPresent()) {
                builder.setCommunity(CommunityUrlOptions.restore(s.get()));
            }
            s = input.getStore(Stores.LOCAL_BACKEND.getAddress());
            if (s.isPresent()) {
                builder.setLocalBackend(LocalBackendPreferences.restore(s.get()));
            }
            s = input.getStore(Stores.BACKENDS.getAddress());
            if (s.isPresent()) {
                builder.setBackends(RemoteBackendPreferencesMap.restore(s.get()));
            }
            s = input.getStore(Stores.USER_MANAGEMENT.getAddress());
            if (s.isPresent()) {
                builder.setUserManagement(UserManagementOptions.restore(s.get()));
            }
            s = input.getStore(Stores.WEB_SERVER.getAddress());
            if (s.isPresent()) {
                // Only the web server, ACME and CA parts take restoreOptions. These are the same
                // three parts that store passes the whole options object to.
                builder.setWebServer(WebApplicationServerOptions.restore(s.get(), restoreOptions));
            }
            s = input.getStore(Stores.PASSWORD_POLICIES.getAddress());
            if (s.isPresent()) {
                builder.setPasswordPolicies(PasswordPoliciesOptions.restore(s.get()));
            }
            s = input.getStore(Stores.LOGIN_POLICY.getAddress());
            if (s.isPresent()) {
                builder.setLoginPolicy(LoginPolicy.restore(s.get()));
            }
            s = input.getStore(Stores.PROXY_SERVER.getAddress());
            if (s.isPresent()) {
                builder.setProxyServer(ProxyServerOptions.restore(s.get()));
            }
            s = input.getStore(Stores.CONFIG_UPLOAD.getAddress());
            if (s.isPresent()) {
                builder.setConfigUpload(ConfigUploadConfig.restore(s.get()));
            }
            s = input.getStore(Stores.EXPERIMENTAL.getAddress());
            if (s.isPresent()) {
                builder.setExperimental(ExperimentalConfig.restore(s.get()));
            }
            s = input.getStore(Stores.MAIN_PAGE.getAddress());
            if (s.isPresent()) {
                builder.setMainPage(MainPageConfig.restore(s.get()));
            }
            s = input.getStore(Stores.MS_TEAMS_SBA_BASIC.getAddress());
            if (s.isPresent()) {
                builder.setMsTeamsSbaBasic(MsTeamsSbaBasicConfigServiceOptions.restore(s.get()));
            }
            s = input.getStore(Stores.MS_TEAMS_SBA_DIAGNOSTICS.getAddress());
            if (s.isPresent()) {
                builder.setMsTeamsSbaDiagnostics(MsTeamsSbaDiagnosticsServiceOptions.restore(s.get()));
            }
            s = input.getStore(Stores.MS_TEAMS_SBA_SECURE_AND_GENERAL.getAddress());
            if (s.isPresent()) {
                builder.setMsTeamsSbaSecureAndGeneral(MsTeamsSbaSecureAndGeneralConfigServiceOptions.restore(s.get()));
            }
            s = input.getStore(Stores.MS_TEAMS_SBA_USERS.getAddress());
            if (s.isPresent()) {
                builder.setMsTeamsSbaUsers(MsTeamsSbaUsersServiceOptions.restore(s.get()));
            }
            s = input.getStore(Stores.PLANNED_MIGRATIONS.getAddress());
            if (s.isPresent()) {
                builder.setPlannedMigrations(PlannedMigrationsOptions.restore(s.get()));
            }
            s = input.getStore(Stores.SOUNDFILE_UPLOAD_CONFIG.getAddress());
            if (s.isPresent()) {
                builder.setSoundfileUploadConfig(SoundfileUploadConfig.restore(s.get()));
            }
            s = input.getStore(Stores.ACME_SERVICES.getAddress());
            if (s.isPresent()) {
                builder.setAcmeServices(AcmeTable.restore(s.get(), restoreOptions));
            }
            s = input.getStore(Stores.CA.getAddress());
            if (s.isPresent()) {
                builder.setCa(WebBackendCaOptions.restore(s.get(), restoreOptions));
            }

            // Returned unbuilt so that callers can adjust parts before calling build;
            // WebBackendOptions.restore builds it at once.
            return builder;
        }

        /**
         * Mutable counterparts of the instance fields. Each holds a non-null value from
         * construction on, since both constructors fill all twenty and every setter rejects null.
         */
        private AnynodefeTracingServiceOptions trace;
        private CommunityUrlOptions community;
        private LocalBackendPreferences localBackend;
        private RemoteBackendPreferencesMap backends;
        private UserManagementOptions userManagement;
        private WebApplicationServerOptions webServer;
        private PasswordPoliciesOptions passwordPolicies;
        private LoginPolicy loginPolicy;
        private ProxyServerOptions proxyServer;
        private ConfigUploadConfig configUpload;
        private ExperimentalConfig experimental;
        private MainPageConfig mainPage;
        private MsTeamsSbaBasicConfigServiceOptions msTeamsSbaBasic;
        private MsTeamsSbaDiagnosticsServiceOptions msTeamsSbaDiagnostics;
        private MsTeamsSbaSecureAndGeneralConfigServiceOptions msTeamsSbaSecureAndGeneral;
        private MsTeamsSbaUsersServiceOptions msTeamsSbaUsers;
        private PlannedMigrationsOptions plannedMigrations;
        private SoundfileUploadConfig soundfileUploadConfig;
        private AcmeTable acmeServices;
        private WebBackendCaOptions ca;

        /**
         * Most parts start from getDefaultInstance, but backends and acmeServices start from
         * getEmptyInstance. A fresh builder therefore holds an empty map and an empty table for
         * those two.
         */
        private Builder() {
            this.trace = AnynodefeTracingServiceOptions.getDefaultInstance();
            this.community = CommunityUrlOptions.getDefaultInstance();
            this.localBackend = LocalBackendPreferences.getDefaultInstance();
            this.backends = RemoteBackendPreferencesMap.getEmptyInstance();
            this.userManagement = UserManagementOptions.getDefaultInstance();
            this.webServer = WebApplicationServerOptions.getDefaultInstance();
            this.passwordPolicies = PasswordPoliciesOptions.getDefaultInstance();
            this.loginPolicy = LoginPolicy.getDefaultInstance();
            this.proxyServer = ProxyServerOptions.getDefaultInstance();
            this.configUpload = ConfigUploadConfig.getDefaultInstance();
            this.experimental = ExperimentalConfig.getDefaultInstance();
            this.mainPage = MainPageConfig.getDefaultInstance();
            this.msTeamsSbaBasic = MsTeamsSbaBasicConfigServiceOptions.getDefaultInstance();
            this.msTeamsSbaDiagnostics = MsTeamsSbaDiagnosticsServiceOptions.getDefaultInstance();
            this.msTeamsSbaSecureAndGeneral = MsTeamsSbaSecureAndGeneralConfigServiceOptions.getDefaultInstance();
            this.msTeamsSbaUsers = MsTeamsSbaUsersServiceOptions.getDefaultInstance();
            this.plannedMigrations = PlannedMigrationsOptions.getDefaultInstance();
            this.soundfileUploadConfig = SoundfileUploadConfig.getDefaultInstance();
            this.acmeServices = AcmeTable.getEmptyInstance();
            this.ca = WebBackendCaOptions.getDefaultInstance();
        }

        /**
         * Copies references only and duplicates no part, so the builder and the source share part
         * objects until a setter replaces one.
         */
        private Builder(final WebBackendOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.trace = source.trace;
            this.community = source.community;
            this.localBackend = source.localBackend;
            this.backends = source.backends;
            this.userManagement = source.userManagement;
            this.webServer = source.webServer;
            this.passwordPolicies = source.passwordPolicies;
            this.loginPolicy = source.loginPolicy;
            this.proxyServer = source.proxyServer;
            this.configUpload = source.configUpload;
            this.experimental = source.experimental;
            this.mainPage = source.mainPage;
            this.msTeamsSbaBasic = source.msTeamsSbaBasic;
            this.msTeamsSbaDiagnostics = source.msTeamsSbaDiagnostics;
            this.msTeamsSbaSecureAndGeneral = source.msTeamsSbaSecureAndGeneral;
            this.msTeamsSbaUsers = source.msTeamsSbaUsers;
            this.plannedMigrations = source.plannedMigrations;
            this.soundfileUploadConfig = source.soundfileUploadConfig;
            this.acmeServices = source.acmeServices;
            this.ca = source.ca;
        }

        public AnynodefeTracingServiceOptions getTrace() {
            return this.trace;
        }

        public Builder setTrace(final AnynodefeTracingServiceOptions value) {
            // Null is rejected under the part's name so that the built instance can dereference
            // every field without checks; every setter below follows the same rule.
            PbArguments.checkNotNull(value, "trace");

            this.trace = value;

            // Returns this so that calls can be chained, for example
            // newInstance().setTrace(t).setCa(c).build().
            return this;
        }

        public CommunityUrlOptions getCommunity() {
            return this.community;
        }

        public Builder setCommunity(final CommunityUrlOptions value) {
            PbArguments.checkNotNull(value, "community");

            this.community = value;

            return this;
        }

        public LocalBackendPreferences getLocalBackend() {
            return this.localBackend;
        }

        public Builder setLocalBackend(final LocalBackendPreferences value) {
            PbArguments.checkNotNull(value, "localBackend");

            this.localBackend = value;

            return this;
        }

        public RemoteBackendPreferencesMap getBackends() {
            return this.backends;
        }

        public Builder setBackends(final RemoteBackendPreferencesMap value) {
            PbArguments.checkNotNull(value, "backends");

            // Replaces the whole map; entries already in the builder are not merged with the new
            // value.
            this.backends = value;

            return this;
        }

        public UserManagementOptions getUserManagement() {
            return this.userManagement;
        }

        public Builder setUserManagement(final UserManagementOptions value) {
            PbArguments.checkNotNull(value, "userManagement");

            this.userManagement = value;

            return this;
        }

        public WebApplicationServerOptions getWebServer() {
            return this.webServer;
        }

        public Builder setWebServer(final WebApplicationServerOptions value) {
            PbArguments.checkNotNull(value, "webServer");

            this.webServer = value;

            return this;
        }

        public PasswordPoliciesOptions getPasswordPolicies() {
            return this.passwordPolicies;
        }

        public Builder setPasswordPolicies(final PasswordPoliciesOptions value) {
            PbArguments.checkNotNull(value, "passwordPolicies");

            this.passwordPolicies = value;

            return this;
        }

        public LoginPolicy getLoginPolicy() {
            return this.loginPolicy;
        }

        public Builder setLoginPolicy(final LoginPolicy value) {
            PbArguments.checkNotNull(value, "loginPolicy");

            this.loginPolicy = value;

            return this;
        }

        public ProxyServerOptions getProxyServer() {
            return this.proxyServer;
        }

        public Builder setProxyServer(final ProxyServerOptions value) {
            PbArguments.checkNotNull(value, "proxyServer");

            this.proxyServer = value;

            return this;
        }

        public ConfigUploadConfig getConfigUpload() {
            return this.configUpload;
        }

        public Builder setConfigUpload(final ConfigUploadConfig value) {
            PbArguments.checkNotNull(value, "configUpload");

            this.configUpload = value;

            return this;
        }

        public ExperimentalConfig getExperimental() {
            return this.experimental;
        }

        public Builder setExperimental(final ExperimentalConfig value) {
            PbArguments.checkNotNull(value, "experimental");

            this.experimental = value;

            return this;
        }

        public MainPageConfig getMainPage() {
            return this.mainPage;
        }

        public Builder setMainPage(final MainPageConfig value) {
            PbArguments.checkNotNull(value, "mainPage");

            this.mainPage = value;

            return this;
        }

        public MsTeamsSbaBasicConfigServiceOptions getMsTeamsSbaBasic() {
            return this.msTeamsSbaBasic;
        }

        public Builder setMsTeamsSbaBasic(final MsTeamsSbaBasicConfigServiceOptions value) {
            PbArguments.checkNotNull(value, "msTeamsSbaBasic");

            this.msTeamsSbaBasic = value;

            return this;
        }

        public MsTeamsSbaDiagnosticsServiceOptions getMsTeamsSbaDiagnostics() {
            return this.msTeamsSbaDiagnostics;
        }

        public Builder setMsTeamsSbaDiagnostics(final MsTeamsSbaDiagnosticsServiceOptions value) {
            PbArguments.checkNotNull(value, "msTeamsSbaDiagnostics");

            this.msTeamsSbaDiagnostics = value;

            return this;
        }

        public MsTeamsSbaSecureAndGeneralConfigServiceOptions getMsTeamsSbaSecureAndGeneral() {
            return this.msTeamsSbaSecureAndGeneral;
        }

        public Builder setMsTeamsSbaSecureAndGeneral(final MsTeamsSbaSecureAndGeneralConfigServiceOptions value) {
            PbArguments.checkNotNull(value, "msTeamsSbaSecureAndGeneral");

            this.msTeamsSbaSecureAndGeneral = value;

            return this;
        }

        public MsTeamsSbaUsersServiceOptions getMsTeamsSbaUsers() {
            return this.msTeamsSbaUsers;
        }

        public Builder setMsTeamsSbaUsers(final MsTeamsSbaUsersServiceOptions value) {
            PbArguments.checkNotNull(value, "msTeamsSbaUsers");

            this.msTeamsSbaUsers = value;

            return this;
        }

        public PlannedMigrationsOptions getPlannedMigrations() {
            return this.plannedMigrations;
        }

        public Builder setPlannedMigrations(final PlannedMigrationsOptions value) {
            PbArguments.checkNotNull(value, "plannedMigrations");

            this.plannedMigrations = value;

            return this;
        }

        public SoundfileUploadConfig getSoundfileUploadConfig() {
            return this.soundfileUploadConfig;
        }

        public Builder setSoundfileUploadConfig(final SoundfileUploadConfig value) {
            PbArguments.checkNotNull(value, "soundfileUploadConfig");

            this.soundfileUploadConfig = value;

            return this;
        }

        public AcmeTable getAcmeServices() {
            return this.acmeServices;
        }

        public Builder setAcmeServices(final AcmeTable value) {
            PbArguments.checkNotNull(value, "acmeServices");

            // As with backends, the whole table is replaced rather than merged.
            this.acmeServices = value;

            return this;
        }

        public WebBackendCaOptions getCa() {
            return this.ca;
        }

        public Builder setCa(final WebBackendCaOptions value) {
            PbArguments.checkNotNull(value, "ca");

            this.ca = value;

            return this;
        }

        /**
         * Creates a new {@code WebBackendOptions} instance according to the settings of the current builder.
         *
         * @return New {@code WebBackendOptions} instance. Never {@code null}.
         */
        public WebBackendOptions build() {
            // Each call makes a new instance with an uncached hash. The builder stays usable, and
            // later setter calls do not reach instances built earlier.
            return new WebBackendOptions(this);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            // Builds a throwaway instance on each call, so storing a builder costs a full build
            // first.
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // The result follows the current settings, so a builder's hash changes after a setter
            // call. A builder placed in a hash-based collection and then changed can no longer be
            // found there.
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

            // Two builders are equal exactly when the instances they would build now are equal. A
            // builder is never equal to a WebBackendOptions, because the type check above rejects
            // it.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the instance the current settings would build.
            return build().toString();
        }
    }

    /**
     * These names are the keys in the stored frontend configuration; renaming one stops older
     * configurations from restoring that part.
     */
    private enum Stores implements PbStoreField {
        /**
         * Each constant's string becomes the sub-store key that both store and Builder.restore
         * use. The constants are listed in the same order in which those methods visit the parts.
         */
        TRACE("trace"),
        COMMUNITY("community"),
        LOCAL_BACKEND("localBackend"),
        BACKENDS("backends"),
        USER_MANAGEMENT("userManagement"),
        WEB_SERVER("webServer"),
        PASSWORD_POLICIES("passwordPolicies"),
        LOGIN_POLICY("loginPolicy"),
        PROXY_SERVER("proxyServer"),
        CONFIG_UPLOAD("configUpload"),
        EXPERIMENTAL("experimental"),
        MAIN_PAGE("mainPage"),
        MS_TEAMS_SBA_BASIC("msTeamsSbaBasic"),
        MS_TEAMS_SBA_DIAGNOSTICS("msTeamsSbaDiagnostics"),
        MS_TEAMS_SBA_SECURE_AND_GENERAL("msTeamsSbaSecureAndGeneral"),
        MS_TEAMS_SBA_USERS("msTeamsSbaUsers"),
        PLANNED_MIGRATIONS("plannedMigrations"),
        SOUNDFILE_UPLOAD_CONFIG("soundfileUploadConfig"),
        ACME_SERVICES("acmeServices"),
        CA("ca");

        /**
         * Created once per constant when the enum is initialised.
         */
        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Created once here, so getAddress returns the same address object on every call
            // instead of creating a new one.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Declared after the enum and other statics it needs at run time.
     */
    private static final WebBackendOptions DEFAULT_INSTANCE = new WebBackendOptions(Builder.newInstance());

    /**
     * Set only in the constructor and never null; store, hashCode and equals use them without null
     * checks.
     */
    private final AnynodefeTracingServiceOptions trace;
    private final CommunityUrlOptions community;
    private final LocalBackendPreferences localBackend;
    private final RemoteBackendPreferencesMap backends;
    private final UserManagementOptions userManagement;
    private final WebApplicationServerOptions webServer;
    private final PasswordPoliciesOptions passwordPolicies;
    private final LoginPolicy loginPolicy;
    private final ProxyServerOptions proxyServer;
    private final ConfigUploadConfig configUpload;
    private final ExperimentalConfig experimental;
    private final MainPageConfig mainPage;
    private final MsTeamsSbaBasicConfigServiceOptions msTeamsSbaBasic;
    private final MsTeamsSbaDiagnosticsServiceOptions msTeamsSbaDiagnostics;
    private final MsTeamsSbaSecureAndGeneralConfigServiceOptions msTeamsSbaSecureAndGeneral;
    private final MsTeamsSbaUsersServiceOptions msTeamsSbaUsers;
    private final PlannedMigrationsOptions plannedMigrations;
    private final SoundfileUploadConfig soundfileUploadConfig;
    private final AcmeTable acmeServices;
    private final WebBackendCaOptions ca;

    /**
     * The only mutable field. It is not final because hashCode fills it lazily, and equals reads
     * it only for the early mismatch test.
     */
    private int hash;
}
