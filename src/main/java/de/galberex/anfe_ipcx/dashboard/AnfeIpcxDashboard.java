/*
 * Holds a snapshot of sixteen optional status sections for a dashboard and converts it to and from
 * a PbStore tree. Instances are made only through the nested Builder: its fields start empty, and
 * the constructor copies them into final fields, so a snapshot's sections cannot change after
 * construction. newBuilder starts a builder from an existing snapshot so that single sections can
 * be replaced. store writes each present section under the address given by the Stores enum, and
 * Builder.restore reads the same addresses back, leaving any missing address as an empty section.
 * hashCode is computed lazily and cached, equals compares every section, and the Builder's
 * equality, hash and text form each build a snapshot first and delegate to it.
 */
package de.galberex.anfe_ipcx.dashboard;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.anfe_ipcx.dashboard.azureActiveDirectories.AnfeIpcxAzureActiveDirectoryList;
import de.galberex.anfe_ipcx.dashboard.certificate_issuance.AnfeIpcxDashbardCertificateIssuanceStatusList;
import de.galberex.anfe_ipcx.dashboard.certificates.AnfeIpcxMonitorCertificateStatusList;
import de.galberex.anfe_ipcx.dashboard.conditions.AnfeIpcxDashboardConditionStatusList;
import de.galberex.anfe_ipcx.dashboard.directory_route_supervision.AnfeIpcxDirectoryRouteSupervisionList;
import de.galberex.anfe_ipcx.dashboard.ldap_connection.AnfeIpcxMonitorLdapStatusList;
import de.galberex.anfe_ipcx.dashboard.ldap_directory.AnfeIpcxDashboardLdapDirectoryList;
import de.galberex.anfe_ipcx.dashboard.license_usage.AnfeIpcxDashboardSystemStatus;
import de.galberex.anfe_ipcx.dashboard.licenses.AnfeIpcxDashboardLicenseStatusList;
import de.galberex.anfe_ipcx.dashboard.network_controller.AnfeIpcxDashboardNetworkControllerList;
import de.galberex.anfe_ipcx.dashboard.node.AnfeIpcxDashboardNodeStatusList;
import de.galberex.anfe_ipcx.dashboard.number_validation_route_supervision.AnfeIpcxNumberValidationRouteSupervisionList;
import de.galberex.anfe_ipcx.dashboard.request_router.AnfeIpcxDashboardRequestRouterStatusList;
import de.galberex.anfe_ipcx.dashboard.rest_route_supervision.AnfeIpcxRestRouteSupervisionList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboard implements PbToStoreConvertible {

  /**
   * Built from a fresh builder, so every section is empty. Storing it calls setStore for none of
   * the sixteen addresses, and equals finds it equal to any other snapshot whose sections are all
   * empty.
   */
  private static final AnfeIpcxDashboard DEFAULT_INSTANCE = new AnfeIpcxDashboard(Builder.newInstance());

  /**
   * Returns the same shared instance on every call; its sections are final fields, so callers
   * cannot change what it holds.
   */
  public static AnfeIpcxDashboard getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Shorthand for Builder.restore followed by build. A section whose address is missing from the
   * store comes back as an empty optional rather than causing a failure, and a null store is
   * rejected by the check in Builder.restore.
   */
  public static AnfeIpcxDashboard restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * No section field is ever null. The builder starts each field as empty and its optional-taking
   * setters reject null, and store, hashCode and equals rely on this by calling methods on these
   * fields without null checks. An empty optional means the section was not supplied.
   */
  private final PbOptional<AnfeIpcxDashboardNodeStatusList> sipNodes;
  private final PbOptional<AnfeIpcxDashboardNodeStatusList> sfbUcmaNodes;
  /**
   * sipNodes, sfbUcmaNodes and webrtcNodes share one element type. They are told apart only by
   * their field and their store address, so mixing up two of them compiles without complaint.
   */
  private final PbOptional<AnfeIpcxDashboardNodeStatusList> webrtcNodes;
  private final PbOptional<AnfeIpcxDashboardNetworkControllerList> networkControllers;
  private final PbOptional<AnfeIpcxMonitorLdapStatusList> ldapConnections;
  private final PbOptional<AnfeIpcxDashboardLdapDirectoryList> ldapDirectories;
  private final PbOptional<AnfeIpcxNumberValidationRouteSupervisionList> numberValidationRouteSupervision;
  private final PbOptional<AnfeIpcxMonitorCertificateStatusList> certificates;
  private final PbOptional<AnfeIpcxAzureActiveDirectoryList> azureActiveDirectories;
  private final PbOptional<AnfeIpcxRestRouteSupervisionList> restClientRouteSupervision;
  private final PbOptional<AnfeIpcxDashboardRequestRouterStatusList> requestRouters;
  private final PbOptional<AnfeIpcxDirectoryRouteSupervisionList> directoryRouteSupervisions;
  /**
   * Unlike its neighbours, licensesInUse holds a single status object rather than a list type.
   */
  private final PbOptional<AnfeIpcxDashboardSystemStatus> licensesInUse;
  private final PbOptional<AnfeIpcxDashboardLicenseStatusList> licensesInstalled;
  private final PbOptional<AnfeIpcxDashboardConditionStatusList> conditions;
  private final PbOptional<AnfeIpcxDashbardCertificateIssuanceStatusList> certificateIssuance;

  /**
   * Cached result of hashCode, with 0 meaning not yet computed. It is the only field written after
   * construction. Because 0 also marks the empty cache, a snapshot whose combined hash really is 0
   * recomputes it on every call.
   */
  private int hash;

  /**
   * Copies the builder's sixteen references as they stand at this moment. Builder setters replace
   * the builder's field instead of changing the optional it already holds, so setter calls made
   * after this point do not reach a snapshot that has already been built, and the same builder can
   * be built again.
   */
  public AnfeIpcxDashboard(Builder builder) {
    // A null builder is rejected before any of its fields is read.
    PbArguments.checkNotNull(builder, "builder");

    this.sipNodes = builder.sipNodes;
    this.sfbUcmaNodes = builder.sfbUcmaNodes;
    this.webrtcNodes = builder.webrtcNodes;
    this.networkControllers = builder.networkControllers;
    this.ldapConnections = builder.ldapConnections;
    this.ldapDirectories = builder.ldapDirectories;
    this.numberValidationRouteSupervision = builder.numberValidationRouteSupervision;
    this.certificates = builder.certificates;
    this.azureActiveDirectories = builder.azureActiveDirectories;
    this.restClientRouteSupervision = builder.restClientRouteSupervision;
    this.requestRouters = builder.requestRouters;
    this.directoryRouteSupervisions = builder.directoryRouteSupervisions;
    this.licensesInUse = builder.licensesInUse;
    this.licensesInstalled = builder.licensesInstalled;
    this.conditions = builder.conditions;
    this.certificateIssuance = builder.certificateIssuance;

  }

  /**
   * Each getter returns the stored optional itself. Callers test isPresent before calling get, in
   * the same way store does.
   */
  public PbOptional<AnfeIpcxDashboardNodeStatusList> getSipNodes() {
    return sipNodes;
  }

  public PbOptional<AnfeIpcxDashboardNodeStatusList> getSfbUcmaNodes() {
    return sfbUcmaNodes;
  }

  public PbOptional<AnfeIpcxDashboardNodeStatusList> getWebrtcNodes() {
    return webrtcNodes;
  }

  public PbOptional<AnfeIpcxDashboardNetworkControllerList> getNetworkControllers() {
    return networkControllers;
  }

  public PbOptional<AnfeIpcxMonitorLdapStatusList> getLdapConnections() {
    return ldapConnections;
  }

  public PbOptional<AnfeIpcxDashboardLdapDirectoryList> getLdapDirectories() {
    return ldapDirectories;
  }

  public PbOptional<AnfeIpcxNumberValidationRouteSupervisionList> getNumberValidationRouteSupervision() {
    return numberValidationRouteSupervision;
  }

  public PbOptional<AnfeIpcxMonitorCertificateStatusList> getCertificates() {
    return certificates;
  }

  public PbOptional<AnfeIpcxAzureActiveDirectoryList> getAzureActiveDirectories() {
    return azureActiveDirectories;
  }

  public PbOptional<AnfeIpcxRestRouteSupervisionList> getRestClientRouteSupervision() {
    return restClientRouteSupervision;
  }

  public PbOptional<AnfeIpcxDashboardRequestRouterStatusList> getRequestRouters() {
    return requestRouters;
  }

  public PbOptional<AnfeIpcxDirectoryRouteSupervisionList> getDirectoryRouteSupervisions() {
    return directoryRouteSupervisions;
  }

  public PbOptional<AnfeIpcxDashboardSystemStatus> getLicensesInUse() {
    return licensesInUse;
  }

  public PbOptional<AnfeIpcxDashboardLicenseStatusList> getLicensesInstalled() {
    return licensesInstalled;
  }

  public PbOptional<AnfeIpcxDashboardConditionStatusList> getConditions() {
    return conditions;
  }

  public PbOptional<AnfeIpcxDashbardCertificateIssuanceStatusList> getCertificateIssuance() {
    return certificateIssuance;
  }

  @Override
  public PbStore store(PbStoreOptions options) {
    // Uses AnfeIpcxDateTimeFormat.getDefault(). toString and Builder.store reach this overload, so
    // their output also uses the default format.
    return store(options, AnfeIpcxDateTimeFormat.getDefault());
  }

  /**
   * Starts from an empty store builder and adds one nested store for each present section; an
   * absent section adds nothing, so the output's addresses show exactly which sections were
   * supplied. For example, a snapshot with only sipNodes and conditions present yields a store
   * with just the "sipNodes" and "conditions" addresses.
   */
  public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat timeFormat) {
    // A new store builder is created on every call and nothing is cached, so each call yields a
    // fresh store.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (sipNodes.isPresent()) {
      // The address comes from the Stores constant that Builder.restore also reads, so the keys
      // written here and the keys read back there match as long as both sides use the same
      // constant.
      storeBuilder.setStore(Stores.SIP_NODES.getAddress(), sipNodes.get().store(options));
    }

    if (sfbUcmaNodes.isPresent()) {
      storeBuilder.setStore(Stores.SFB_UCMA_NODES.getAddress(), sfbUcmaNodes.get().store(options));
    }

    if (webrtcNodes.isPresent()) {
      storeBuilder.setStore(Stores.WEBRTC_NODES.getAddress(), webrtcNodes.get().store(options));
    }

    if (networkControllers.isPresent()) {
      storeBuilder.setStore(Stores.NETWORK_CONTROLLERS.getAddress(), networkControllers.get().store(options));
    }

    if (ldapConnections.isPresent()) {
      // The timeFormat is passed on only for ldapConnections, azureActiveDirectories and
      // licensesInstalled. Every other section stores itself with the options alone.
      storeBuilder.setStore(Stores.LDAP_CONNECTIONS.getAddress(), ldapConnections.get().store(options, timeFormat));
    }

    if (ldapDirectories.isPresent()) {
      storeBuilder.setStore(Stores.LDAP_DIRECTORIES.getAddress(), ldapDirectories.get().store(options));
    }

    if (numberValidationRouteSupervision.isPresent()) {
      storeBuilder.setStore(Stores.NUMBER_VALIDATION_ROUTE_SUPERVISION.getAddress(), numberValidationRouteSupervision.get().store(options));
    }

    if (certificates.isPresent()) {
      storeBuilder.setStore(Stores.CERTIFICATES.getAddress(), certificates.get().store(options));
    }

    if (azureActiveDirectories.isPresent()) {
      // Second of the three sections whose own store takes the time format.
      storeBuilder.setStore(Stores.AZURE_ACTIVE_DIRECTORIES.getAddress(), azureActiveDirectories.get().store(options, timeFormat));
    }

    if (restClientRouteSupervision.isPresent()) {
      storeBuilder.setStore(Stores.REST_CLIENT_ROUTE_SUPERVISION.getAddress(), restClientRouteSupervision.get().store(options));
    }

    if (requestRouters.isPresent()) {
      storeBuilder.setStore(Stores.REQUEST_ROUTERS.getAddress(), requestRouters.get().store(options));
    }

    if (directoryRouteSupervisions.isPresent()) {
      storeBuilder.setStore(Stores.DIRECTORY_ROUTE_SUPERVISIONS.getAddress(), directoryRouteSupervisions.get().store(options));
    }

    if (licensesInUse.isPresent()) {
      // licensesInUse is stored as one nested store for its single status object, not as a list.
      storeBuilder.setStore(Stores.LICENSES_IN_USE.getAddress(), licensesInUse.get().store(options));
    }

    if (licensesInstalled.isPresent()) {
      // Third and last section that receives the time format.
      storeBuilder.setStore(Stores.LICENSES_INSTALLED.getAddress(), licensesInstalled.get().store(options, timeFormat));
    }

    if (conditions.isPresent()) {
      storeBuilder.setStore(Stores.CONDITIONS.getAddress(), conditions.get().store(options));
    }

    if (certificateIssuance.isPresent()) {
      storeBuilder.setStore(Stores.CERTIFICATE_ISSUANCE.getAddress(), certificateIssuance.get().store(options));
    }

    return storeBuilder.build();
  }

  /**
   * Returns a builder holding the same section references. Changing one section on it and building
   * produces a new snapshot and leaves this one untouched.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The cached value is read once into a local, so the zero test and the return use the same
    // value even if another thread writes the cache in between.
    int result = this.hash;

    if (result == 0) {
      final int prime = 31;

      // Combines the sixteen section hashes in declaration order, starting from 1 and multiplying
      // by 31 before each add. With only two sections a and b this would give 31*(31*1+a)+b =
      // 961+31a+b, so order matters: swapping two same-typed sections such as sipNodes and
      // webrtcNodes changes the result. Intermediate values wrap around on int overflow, as Java
      // int arithmetic does.
      result = 1;
      result = prime * result + this.sipNodes.hashCode();
      result = prime * result + this.sfbUcmaNodes.hashCode();
      result = prime * result + this.webrtcNodes.hashCode();
      result = prime * result + this.networkControllers.hashCode();
      result = prime * result + this.ldapConnections.hashCode();
      result = prime * result + this.ldapDirectories.hashCode();
      result = prime * result + this.numberValidationRouteSupervision.hashCode();
      result = prime * result + this.certificates.hashCode();
      result = prime * result + this.azureActiveDirectories.hashCode();
      result = prime * result + this.restClientRouteSupervision.hashCode();
      result = prime * result + this.requestRouters.hashCode();
      result = prime * result + this.directoryRouteSupervisions.hashCode();
      result = prime * result + this.licensesInUse.hashCode();
      result = prime * result + this.licensesInstalled.hashCode();
      result = prime * result + this.conditions.hashCode();
      result = prime * result + this.certificateIssuance.hashCode();

      // The cache is written without synchronization. Threads that compute at the same time each
      // derive the value from the same final fields before writing it.
      this.hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // The instanceof test also rejects null. The class is not final, so the check accepts subclass
    // instances.
    if (!(obj instanceof AnfeIpcxDashboard)) {
      return false;
    }

    AnfeIpcxDashboard other = (AnfeIpcxDashboard) obj;

    // Takes a shortcut only when both hashes are already cached. Equal snapshots hash alike, so
    // different cached values prove inequality. If either side is still 0, the code falls through
    // to the full comparison; equals never computes a hash itself.
    if (this.hash != 0 && other.hash != 0) {
      if (this.hash != other.hash) {
        return false;
      }
    }

    // Sections are compared in the same order as they are hashed, and the first mismatch returns
    // false. Two snapshots are equal only if every section is absent on both or present with equal
    // values on both.
    if (!this.sipNodes.equals(other.sipNodes)) {
      return false;
    }

    if (!this.sfbUcmaNodes.equals(other.sfbUcmaNodes)) {
      return false;
    }

    if (!this.webrtcNodes.equals(other.webrtcNodes)) {
      return false;
    }

    if (!this.networkControllers.equals(other.networkControllers)) {
      return false;
    }

    if (!this.ldapConnections.equals(other.ldapConnections)) {
      return false;
    }

    if (!this.ldapDirectories.equals(other.ldapDirectories)) {
      return false;
    }

    if (!this.numberValidationRouteSupervision.equals(other.numberValidationRouteSupervision)) {
      return false;
    }

    if (!this.certificates.equals(other.certificates)) {
      return false;
    }

    if (!this.azureActiveDirectories.equals(other.azureActiveDirectories)) {
      return false;
    }

    if (!this.restClientRouteSupervision.equals(other.restClientRouteSupervision)) {
      return false;
    }

    if (!this.requestRouters.equals(other.requestRouters)) {
      return false;
    }

    if (!this.directoryRouteSupervisions.equals(other.directoryRouteSupervisions)) {
      return false;
    }

    if (!this.licensesInUse.equals(other.licensesInUse)) {
      return false;
    }

    if (!this.licensesInstalled.equals(other.licensesInstalled)) {
      return false;
    }

    if (!this.conditions.equals(other.conditions)) {
      return false;
    }

    if (!this.certificateIssuance.equals(other.certificateIssuance)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text is the store's text form, built with TO_STRING_INSTANCE options and the default
    // time format, so it lists only the sections that are present.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * Maps each section to its store address. Each string equals the matching field name, and these
   * strings are the keys in stored data. Renaming one makes restore miss any data written under
   * the old name, so that section silently comes back empty.
   */
  private static enum Stores implements PbStoreField {

    SIP_NODES("sipNodes"),
    SFB_UCMA_NODES("sfbUcmaNodes"),
    WEBRTC_NODES("webrtcNodes"),
    NETWORK_CONTROLLERS("networkControllers"),
    LDAP_CONNECTIONS("ldapConnections"),
    LDAP_DIRECTORIES("ldapDirectories"),
    NUMBER_VALIDATION_ROUTE_SUPERVISION("numberValidationRouteSupervision"),
    CERTIFICATES("certificates"),
    AZURE_ACTIVE_DIRECTORIES("azureActiveDirectories"),
    REST_CLIENT_ROUTE_SUPERVISION("restClientRouteSupervision"),
    REQUEST_ROUTERS("requestRouters"),
    DIRECTORY_ROUTE_SUPERVISIONS("directoryRouteSupervisions"),
    LICENSES_IN_USE("licensesInUse"),
    LICENSES_INSTALLED("licensesInstalled"),
    CONDITIONS("conditions"),
    /**
     * Adding a section means adding a constant here, a field in both classes, and matching steps
     * in store, restore, hashCode, equals and the builder's copying constructor. Any step left out
     * drops that section from that path.
     */
    CERTIFICATE_ISSUANCE("certificateIssuance");

    private final PbStoreAddress address;

    private Stores(String address) {
      // Every constant passes a literal, so this check only guards against a constant added later
      // with a null address.
      PbArguments.checkNotNull(address, "address");

      // The address object is built once when the enum is initialized and is reused by every store
      // and restore call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * A mutable, chainable accumulator: every setter returns this. build can be called any number of
   * times, and each call produces a new snapshot from the fields as they are at that moment.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Seeds the builder with the source's section references; a null source is rejected by the
     * private constructor.
     */
    public static Builder copyOf(AnfeIpcxDashboard source) {
      return new Builder(source);
    }

    /**
     * Starts from an empty builder and, for each of the sixteen addresses, restores the nested
     * section only if the store holds a sub-store there. Addresses not listed in Stores are never
     * looked up, so extra entries in the input are ignored. For example, a store holding only
     * "certificates" and "conditions" gives a builder with those two sections present and fourteen
     * empty. It returns the builder rather than a snapshot so callers can adjust sections before
     * building.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      PbOptional<PbStore> sipNodesStore = store.getStore(Stores.SIP_NODES.getAddress());
      if (sipNodesStore.isPresent()) {
        // Decoding is left to each nested type's own restore. Nothing here catches exceptions, so
        // a failure in any section propagates out and no builder is returned.
        builder.setSipNodes(AnfeIpcxDashboardNodeStatusList.restore(sipNodesStore.get()));
      }

      PbOptional<PbStore> sfbUcmaNodesStore = store.getStore(Stores.SFB_UCMA_NODES.getAddress());
      if (sfbUcmaNodesStore.isPresent()) {
        builder.setSfbUcmaNodes(AnfeIpcxDashboardNodeStatusList.restore(sfbUcmaNodesStore.get()));
      }

      PbOptional<PbStore> webrtcNodesStore = store.getStore(Stores.WEBRTC_NODES.getAddress());
      if (webrtcNodesStore.isPresent()) {
        builder.setWebrtcNodes(AnfeIpcxDashboardNodeStatusList.restore(webrtcNodesStore.get()));
      }

      PbOptional<PbStore> networkControllersStore = store.getStore(Stores.NETWORK_CONTROLLERS.getAddress());
      if (networkControllersStore.isPresent()) {
        builder.setNetworkControllers(AnfeIpcxDashboardNetworkControllerList.restore(networkControllersStore.get()));
      }

      PbOptional<PbStore> ldapConnectionsStore = store.getStore(Stores.LDAP_CONNECTIONS.getAddress());
      if (ldapConnectionsStore.isPresent()) {
        builder.setLdapConnections(AnfeIpcxMonitorLdapStatusList.restore(ldapConnectionsStore.get()));
      }

      PbOptional<PbStore> ldapDirectoriesStore = store.getStore(Stores.LDAP_DIRECTORIES.getAddress());
      if (ldapDirectoriesStore.isPresent()) {
        builder.setLdapDirectories(AnfeIpcxDashboardLdapDirectoryList.restore(ldapDirectoriesStore.get()));
      }

      PbOptional<PbStore> numberValidationRouteSupervisionStore = store.getStore(Stores.NUMBER_VALIDATION_ROUTE_SUPERVISION.getAddress());
      if (numberValidationRouteSupervisionStore.isPresent()) {
        builder.setNumberValidationRouteSupervision(AnfeIpcxNumberValidationRouteSupervisionList.restore(numberValidationRouteSupervisionStore.get()));
      }

      PbOptional<PbStore> certificatesStore = store.getStore(Stores.CERTIFICATES.getAddress());
      if (certificatesStore.isPresent()) {
        builder.setCertificates(AnfeIpcxMonitorCertificateStatusList.restore(certificatesStore.get()));
      }

      PbOptional<PbStore> azureActiveDirectoriesStore = store.getStore(Stores.AZURE_ACTIVE_DIRECTORIES.getAddress());
      if (azureActiveDirectoriesStore.isPresent()) {
        builder.setAzureActiveDirectories(AnfeIpcxAzureActiveDirectoryList.restore(azureActiveDirectoriesStore.get()));
      }

      PbOptional<PbStore> restClientRouteSupervisionStore = store.getStore(Stores.REST_CLIENT_ROUTE_SUPERVISION.getAddress());
      if (restClientRouteSupervisionStore.isPresent()) {
        builder.setRestClientRouteSupervision(AnfeIpcxRestRouteSupervisionList.restore(restClientRouteSupervisionStore.get()));
      }

      PbOptional<PbStore> requestRoutersStore = store.getStore(Stores.REQUEST_ROUTERS.getAddress());
      if (requestRoutersStore.isPresent()) {
        builder.setRequestRouters(AnfeIpcxDashboardRequestRouterStatusList.restore(requestRoutersStore.get()));
      }

      PbOptional<PbStore> directoryRouteSupervisionsStore = store.getStore(Stores.DIRECTORY_ROUTE_SUPERVISIONS.getAddress());
      if (directoryRouteSupervisionsStore.isPresent()) {
        builder.setDirectoryRouteSupervisions(AnfeIpcxDirectoryRouteSupervisionList.restore(directoryRouteSupervisionsStore.get()));
      }

      PbOptional<PbStore> licensesInUseStore = store.getStore(Stores.LICENSES_IN_USE.getAddress());
      if (licensesInUseStore.isPresent()) {
        // licensesInUse is restored as a single AnfeIpcxDashboardSystemStatus, mirroring how store
        // writes it.
        builder.setLicensesInUse(AnfeIpcxDashboardSystemStatus.restore(licensesInUseStore.get()));
      }

      PbOptional<PbStore> licensesInstalledStore = store.getStore(Stores.LICENSES_INSTALLED.getAddress());
      if (licensesInstalledStore.isPresent()) {
        builder.setLicensesInstalled(AnfeIpcxDashboardLicenseStatusList.restore(licensesInstalledStore.get()));
      }

      PbOptional<PbStore> conditionsStore = store.getStore(Stores.CONDITIONS.getAddress());
      if (conditionsStore.isPresent()) {
        builder.setConditions(AnfeIpcxDashboardConditionStatusList.restore(conditionsStore.get()));
      }

      PbOptional<PbStore> certificateIssuanceStore = store.getStore(Stores.CERTIFICATE_ISSUANCE.getAddress());
      if (certificateIssuanceStore.isPresent()) {
        // Last section; the builder returned below has had each present address applied exactly
        // once.
        builder.setCertificateIssuance(AnfeIpcxDashbardCertificateIssuanceStatusList.restore(certificateIssuanceStore.get()));
      }

      return builder;
    }

    /**
     * Builder fields mirror the snapshot's fields one for one. The builder's copying constructor
     * reads the snapshot's private fields directly, so a field added to one class must be added to
     * the other.
     */
    private PbOptional<AnfeIpcxDashboardNodeStatusList> sipNodes;
    private PbOptional<AnfeIpcxDashboardNodeStatusList> sfbUcmaNodes;
    private PbOptional<AnfeIpcxDashboardNodeStatusList> webrtcNodes;
    private PbOptional<AnfeIpcxDashboardNetworkControllerList> networkControllers;
    private PbOptional<AnfeIpcxMonitorLdapStatusList> ldapConnections;
    private PbOptional<AnfeIpcxDashboardLdapDirectoryList> ldapDirectories;
    private PbOptional<AnfeIpcxNumberValidationRouteSupervisionList> numberValidationRouteSupervision;
    private PbOptional<AnfeIpcxMonitorCertificateStatusList> certificates;
    private PbOptional<AnfeIpcxAzureActiveDirectoryList> azureActiveDirectories;
    private PbOptional<AnfeIpcxRestRouteSupervisionList> restClientRouteSupervision;
    private PbOptional<AnfeIpcxDashboardRequestRouterStatusList> requestRouters;
    private PbOptional<AnfeIpcxDirectoryRouteSupervisionList> directoryRouteSupervisions;
    private PbOptional<AnfeIpcxDashboardSystemStatus> licensesInUse;
    private PbOptional<AnfeIpcxDashboardLicenseStatusList> licensesInstalled;
    private PbOptional<AnfeIpcxDashboardConditionStatusList> conditions;
    private PbOptional<AnfeIpcxDashbardCertificateIssuanceStatusList> certificateIssuance;

    /**
     * Every field starts as an empty optional. The non-null rule on the built snapshot's fields
     * rests on this, together with the null checks in the setters.
     */
    private Builder() {
      this.sipNodes = PbOptional.empty();
      this.sfbUcmaNodes = PbOptional.empty();
      this.webrtcNodes = PbOptional.empty();
      this.networkControllers = PbOptional.empty();
      this.ldapConnections = PbOptional.empty();
      this.ldapDirectories = PbOptional.empty();
      this.numberValidationRouteSupervision = PbOptional.empty();
      this.certificates = PbOptional.empty();
      this.azureActiveDirectories = PbOptional.empty();
      this.restClientRouteSupervision = PbOptional.empty();
      this.requestRouters = PbOptional.empty();
      this.directoryRouteSupervisions = PbOptional.empty();
      this.licensesInUse = PbOptional.empty();
      this.licensesInstalled = PbOptional.empty();
      this.conditions = PbOptional.empty();
      this.certificateIssuance = PbOptional.empty();
    }

    /**
     * Copies references only and keeps no link to the source, so later setter calls on this
     * builder leave the source snapshot unchanged.
     */
    private Builder(AnfeIpcxDashboard source) {
      PbArguments.checkNotNull(source, "source");

      this.sipNodes = source.sipNodes;
      this.sfbUcmaNodes = source.sfbUcmaNodes;
      this.webrtcNodes = source.webrtcNodes;
      this.networkControllers = source.networkControllers;
      this.ldapConnections = source.ldapConnections;
      this.ldapDirectories = source.ldapDirectories;
      this.numberValidationRouteSupervision = source.numberValidationRouteSupervision;
      this.certificates = source.certificates;
      this.azureActiveDirectories = source.azureActiveDirectories;
      this.restClientRouteSupervision = source.restClientRouteSupervision;
      this.requestRouters = source.requestRouters;
      this.directoryRouteSupervisions = source.directoryRouteSupervisions;
      this.licensesInUse = source.licensesInUse;
      this.licensesInstalled = source.licensesInstalled;
      this.conditions = source.conditions;
      this.certificateIssuance = source.certificateIssuance;
    }

    public PbOptional<AnfeIpcxDashboardNodeStatusList> getSipNodes() {
      return sipNodes;
    }

    /**
     * Replaces the field outright. Passing PbOptional.empty() clears a section that was set
     * before, and null is rejected. Each of the sixteen sections has this same getter and setter
     * trio.
     */
    public Builder setSipNodes(PbOptional<AnfeIpcxDashboardNodeStatusList> sipNodes) {
      PbArguments.checkNotNull(sipNodes, "sipNodes");

      this.sipNodes = sipNodes;
      return this;
    }

    /**
     * Convenience overload that wraps the value with PbOptional.of and then goes through the
     * checking setter above.
     */
    public Builder setSipNodes(AnfeIpcxDashboardNodeStatusList sipNodes) {
      return setSipNodes(PbOptional.of(sipNodes));
    }

    public PbOptional<AnfeIpcxDashboardNodeStatusList> getSfbUcmaNodes() {
      return sfbUcmaNodes;
    }

    public Builder setSfbUcmaNodes(PbOptional<AnfeIpcxDashboardNodeStatusList> sfbUcmaNodes) {
      PbArguments.checkNotNull(sfbUcmaNodes, "sfbUcmaNodes");

      this.sfbUcmaNodes = sfbUcmaNodes;
      return this;
    }

    public Builder setSfbUcmaNodes(AnfeIpcxDashboardNodeStatusList sfbUcmaNodes) {
      return setSfbUcmaNodes(PbOptional.of(sfbUcmaNodes));
    }

    public PbOptional<AnfeIpcxDashboardNodeStatusList> getWebrtcNodes() {
      return webrtcNodes;
    }

    public Builder setWebrtcNodes(PbOptional<AnfeIpcxDashboardNodeStatusList> webrtcNodes) {
      PbArguments.checkNotNull(webrtcNodes, "webrtcNodes");

      this.webrtcNodes = webrtcNodes;
      return this;
    }

    /**
     * Same pattern as the sipNodes setters; only the field and its store address differ.
     */
    public Builder setWebrtcNodes(AnfeIpcxDashboardNodeStatusList webrtcNodes) {
      return setWebrtcNodes(PbOptional.of(webrtcNodes));
    }

    public PbOptional<AnfeIpcxDashboardNetworkControllerList> getNetworkControllers() {
      return networkControllers;
    }

    public Builder setNetworkControllers(PbOptional<AnfeIpcxDashboardNetworkControllerList> networkControllers) {
      PbArguments.checkNotNull(networkControllers, "networkControllers");

      this.networkControllers = networkControllers;
      return this;
    }

    public Builder setNetworkControllers(AnfeIpcxDashboardNetworkControllerList networkControllers) {
      return setNetworkControllers(PbOptional.of(networkControllers));
    }

    public PbOptional<AnfeIpcxMonitorLdapStatusList> getLdapConnections() {
      return ldapConnections;
    }

    public Builder setLdapConnections(PbOptional<AnfeIpcxMonitorLdapStatusList> ldapConnections) {
      PbArguments.checkNotNull(ldapConnections, "ldapConnections");

      this.ldapConnections = ldapConnections;
      return this;
    }

    public Builder setLdapConnections(AnfeIpcxMonitorLdapStatusList ldapConnections) {
      return setLdapConnections(PbOptional.of(ldapConnections));
    }

    public PbOptional<AnfeIpcxDashboardLdapDirectoryList> getLdapDirectories() {
      return ldapDirectories;
    }

    public Builder setLdapDirectories(PbOptional<AnfeIpcxDashboardLdapDirectoryList> ldapDirectories) {
      PbArguments.checkNotNull(ldapDirectories, "ldapDirectories");

      this.ldapDirectories = ldapDirectories;
      return this;
    }

    public Builder setLdapDirectories(AnfeIpcxDashboardLdapDirectoryList ldapDirectories) {
      return setLdapDirectories(PbOptional.of(ldapDirectories));
    }

    public PbOptional<AnfeIpcxNumberValidationRouteSupervisionList> getNumberValidationRouteSupervision() {
      return numberValidationRouteSupervision;
    }

    public Builder setNumberValidationRouteSupervision(PbOptional<AnfeIpcxNumberValidationRouteSupervisionList> numberValidationRouteSupervision) {
      PbArguments.checkNotNull(numberValidationRouteSupervision, "numberValidationRouteSupervision");

      this.numberValidationRouteSupervision = numberValidationRouteSupervision;
      return this;
    }

    public Builder setNumberValidationRouteSupervision(AnfeIpcxNumberValidationRouteSupervisionList numberValidationRouteSupervision) {
      return setNumberValidationRouteSupervision(PbOptional.of(numberValidationRouteSupervision));
    }

    public PbOptional<AnfeIpcxMonitorCertificateStatusList> getCertificates() {
      return certificates;
    }

    public Builder setCertificates(PbOptional<AnfeIpcxMonitorCertificateStatusList> certificates) {
      PbArguments.checkNotNull(certificates, "certificates");

      this.certificates = certificates;
      return this;
    }

    public Builder setCertificates(AnfeIpcxMonitorCertificateStatusList certificates) {
      return setCertificates(PbOptional.of(certificates));
    }

    public PbOptional<AnfeIpcxAzureActiveDirectoryList> getAzureActiveDirectories() {
      return azureActiveDirectories;
    }

    public Builder setAzureActiveDirectories(PbOptional<AnfeIpcxAzureActiveDirectoryList> azureActiveDirectories) {
      PbArguments.checkNotNull(azureActiveDirectories, "azureActiveDirectories");

      this.azureActiveDirectories = azureActiveDirectories;
      return this;
    }

    public Builder setAzureActiveDirectories(AnfeIpcxAzureActiveDirectoryList azureActiveDirectories) {
      return setAzureActiveDirectories(PbOptional.of(azureActiveDirectories));
    }

    public PbOptional<AnfeIpcxRestRouteSupervisionList> getRestClientRouteSupervision() {
      return restClientRouteSupervision;
    }

    public Builder setRestClientRouteSupervision(PbOptional<AnfeIpcxRestRouteSupervisionList> restClientRouteSupervision) {
      PbArguments.checkNotNull(restClientRouteSupervision, "restClientRouteSupervision");

      this.restClientRouteSupervision = restClientRouteSupervision;
      return this;
    }

    public Builder setRestClientRouteSupervision(AnfeIpcxRestRouteSupervisionList restClientRouteSupervision) {
      return setRestClientRouteSupervision(PbOptional.of(restClientRouteSupervision));
    }

    public PbOptional<AnfeIpcxDashboardRequestRouterStatusList> getRequestRouters() {
      return requestRouters;
    }

    public Builder setRequestRouters(PbOptional<AnfeIpcxDashboardRequestRouterStatusList> requestRouters) {
      PbArguments.checkNotNull(requestRouters, "requestRouters");

      this.requestRouters = requestRouters;
      return this;
    }

    public Builder setRequestRouters(AnfeIpcxDashboardRequestRouterStatusList requestRouters) {
      return setRequestRouters(PbOptional.of(requestRouters));
    }

    public PbOptional<AnfeIpcxDirectoryRouteSupervisionList> getDirectoryRouteSupervisions() {
      return directoryRouteSupervisions;
    }

    public Builder setDirectoryRouteSupervisions(PbOptional<AnfeIpcxDirectoryRouteSupervisionList> directoryRouteSupervisions) {
      PbArguments.checkNotNull(directoryRouteSupervisions, "directoryRouteSupervisions");

      this.directoryRouteSupervisions = directoryRouteSupervisions;
      return this;
    }

    public Builder setDirectoryRouteSupervisions(AnfeIpcxDirectoryRouteSupervisionList directoryRouteSupervisions) {
      return setDirectoryRouteSupervisions(PbOptional.of(directoryRouteSupervisions));
    }

    public PbOptional<AnfeIpcxDashboardSystemStatus> getLicensesInUse() {
      return licensesInUse;
    }

    public Builder setLicensesInUse(PbOptional<AnfeIpcxDashboardSystemStatus> licensesInUse) {
      PbArguments.checkNotNull(licensesInUse, "licensesInUse");

      this.licensesInUse = licensesInUse;
      return this;
    }

    /**
     * Takes a single status object, matching the non-list type of this section.
     */
    public Builder setLicensesInUse(AnfeIpcxDashboardSystemStatus licensesInUse) {
      return setLicensesInUse(PbOptional.of(licensesInUse));
    }

    public PbOptional<AnfeIpcxDashboardLicenseStatusList> getLicensesInstalled() {
      return licensesInstalled;
    }

    public Builder setLicensesInstalled(PbOptional<AnfeIpcxDashboardLicenseStatusList> licensesInstalled) {
      PbArguments.checkNotNull(licensesInstalled, "licensesInstalled");

      this.licensesInstalled = licensesInstalled;
      return this;
    }

    public Builder setLicensesInstalled(AnfeIpcxDashboardLicenseStatusList licensesInstalled) {
      return setLicensesInstalled(PbOptional.of(licensesInstalled));
    }

    public PbOptional<AnfeIpcxDashboardConditionStatusList> getConditions() {
      return conditions;
    }

    public Builder setConditions(PbOptional<AnfeIpcxDashboardConditionStatusList> conditions) {
      PbArguments.checkNotNull(conditions, "conditions");

      this.conditions = conditions;
      return this;
    }

    public Builder setConditions(AnfeIpcxDashboardConditionStatusList conditions) {
      return setConditions(PbOptional.of(conditions));
    }

    public PbOptional<AnfeIpcxDashbardCertificateIssuanceStatusList> getCertificateIssuance() {
      return certificateIssuance;
    }

    public Builder setCertificateIssuance(PbOptional<AnfeIpcxDashbardCertificateIssuanceStatusList> certificateIssuance) {
      PbArguments.checkNotNull(certificateIssuance, "certificateIssuance");

      this.certificateIssuance = certificateIssuance;
      return this;
    }

    public Builder setCertificateIssuance(AnfeIpcxDashbardCertificateIssuanceStatusList certificateIssuance) {
      return setCertificateIssuance(PbOptional.of(certificateIssuance));
    }

    /**
     * Passes this builder to the public constructor, which copies the current references. The
     * builder stays usable afterwards.
     */
    public AnfeIpcxDashboard build() {
      return new AnfeIpcxDashboard(this);
    }

    /**
     * Builds a snapshot and stores it with the default time format. The builder has no overload
     * that takes a format, so a custom format needs build followed by the two-argument store.
     */
    public PbStore store(PbStoreOptions options) {
      return build().store(options);
    }

    @Override
    public int hashCode() {
      // Builds a temporary snapshot on each call, so the value is never cached and always reflects
      // the current fields. It changes after any setter call, so a builder used as a key in a
      // hash-based map or set breaks lookups if it is changed while there.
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

      // Two builders are equal when the snapshots they would build are equal. A builder never
      // equals a dashboard, because the instanceof check above requires a Builder.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      // Shows the same text a built snapshot would, listing only the sections currently present.
      return build().toString();
    }
  }
}
