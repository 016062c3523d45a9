/*
 * Combines the option objects of five pages into one immutable value that is built through a
 * nested Builder. The class only holds references to the page objects, and a new Builder starts
 * from each page's default instance. store() nests each page's own store under a page address from
 * the Stores enum, and restore hands each nested store back to that page's restore, so a page
 * missing from the store keeps its default. hashCode and equals are built from the five pages' own
 * hashCode and equals.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.anfe.config.request_router.wizard.CommentPageOptions;

public final class HotStandbyWizardOptions {

  /**
   * Built from a fresh Builder, so it holds each page's default instance.
   */
  private static final HotStandbyWizardOptions DEFAULT_INSTANCE = new HotStandbyWizardOptions(Builder.newInstance());

  public static HotStandbyWizardOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static HotStandbyWizardOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final TypePageOptions typePage;
  private final BackendSelectionPageOptions backendSelectionPage;
  private final ProbeIpcPageOptions probeIpcPage;
  private final ConditionsPageOptions conditionsPage;
  private final CommentPageOptions commentPage;

  private int hash;

  /**
   * Takes the builder's page references as they are at this moment; later setter calls on the
   * builder do not change this instance.
   */
  private HotStandbyWizardOptions(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.typePage = builder.typePage;
    this.backendSelectionPage = builder.backendSelectionPage;
    this.probeIpcPage = builder.probeIpcPage;
    this.conditionsPage = builder.conditionsPage;
    this.commentPage = builder.commentPage;
  }

  public TypePageOptions getTypePage() {
    return this.typePage;
  }

  public BackendSelectionPageOptions getBackendSelectionPage() {
    return this.backendSelectionPage;
  }

  public ProbeIpcPageOptions getProbeIpcPage() {
    return this.probeIpcPage;
  }

  public ConditionsPageOptions getConditionsPage() {
    return this.conditionsPage;
  }

  public CommentPageOptions getCommentPage() {
    return this.commentPage;
  }

  /**
   * The two flags are passed only to the probe IPC page, the only page whose store is called with
   * them here; the other four pages go through their no-argument store(). Each result lands as a
   * nested store under its Stores address.
   */
  public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setStore(Stores.TYPE_PAGE.getAddress(), this.typePage.store());
    storeBuilder.setStore(Stores.BACKEND_SELECTION_PAGE.getAddress(), this.backendSelectionPage.store());
    storeBuilder.setStore(Stores.PROBE_IPC_PAGE.getAddress(), this.probeIpcPage.store(includeDefaults, includePrivateData));
    storeBuilder.setStore(Stores.CONDITIONS_PAGE.getAddress(), this.conditionsPage.store());
    storeBuilder.setStore(Stores.COMMENT_PAGE.getAddress(), this.commentPage.store());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Same cached 31-based scheme as ConditionsPageOptions, over the five pages in declaration
    // order; a result of 0 is recomputed on every call.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.typePage.hashCode();
      result = prime * result + this.backendSelectionPage.hashCode();
      result = prime * result + this.probeIpcPage.hashCode();
      result = prime * result + this.conditionsPage.hashCode();
      result = prime * result + this.commentPage.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HotStandbyWizardOptions)) {
      return false;
    }
    final HotStandbyWizardOptions other = (HotStandbyWizardOptions) obj;
    // When both hashes are cached and differ, the pages must differ, because hashCode is built
    // from the same five pages; an uncached hash of 0 skips this check.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
      return false;
    }
    if (!this.typePage.equals(other.typePage)) {
      return false;
    }
    if (!this.backendSelectionPage.equals(other.backendSelectionPage)) {
      return false;
    }
    if (!this.probeIpcPage.equals(other.probeIpcPage)) {
      return false;
    }
    if (!this.conditionsPage.equals(other.conditionsPage)) {
      return false;
    }
    if (!this.commentPage.equals(other.commentPage)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Uses store(false, false), so the text leaves out whatever the probe IPC page omits under
    // those flags.
    return store(false, false).toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final HotStandbyWizardOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from the defaults and replaces a page only when the store holds a nested store at
     * that page's address; for example, a store holding only conditionsPage gives that restored
     * page plus four default pages. Each nested store goes to the page's own restore, so keys
     * missing inside it follow that page's rules.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      final PbOptional<PbStore> typePageStore = store.getStore(Stores.TYPE_PAGE.getAddress());
      if (typePageStore.isPresent()) {
        builder.setTypePage(TypePageOptions.restore(typePageStore.get()));
      }
      final PbOptional<PbStore> backendSelectionPageStore = store.getStore(Stores.BACKEND_SELECTION_PAGE.getAddress());
      if (backendSelectionPageStore.isPresent()) {
        builder.setBackendSelectionPage(BackendSelectionPageOptions.restore(backendSelectionPageStore.get()));
      }
      final PbOptional<PbStore> probeIpcPageStore = store.getStore(Stores.PROBE_IPC_PAGE.getAddress());
      if (probeIpcPageStore.isPresent()) {
        builder.setProbeIpcPage(ProbeIpcPageOptions.restore(probeIpcPageStore.get()));
      }
      final PbOptional<PbStore> conditionsPageStore = store.getStore(Stores.CONDITIONS_PAGE.getAddress());
      if (conditionsPageStore.isPresent()) {
        builder.setConditionsPage(ConditionsPageOptions.restore(conditionsPageStore.get()));
      }
      final PbOptional<PbStore> commentPageStore = store.getStore(Stores.COMMENT_PAGE.getAddress());
      if (commentPageStore.isPresent()) {
        builder.setCommentPage(CommentPageOptions.restore(commentPageStore.get()));
      }
      return builder;
    }

    /**
     * Each page starts at its own default instance, which both newInstance and restore rely on for
     * pages that are never set.
     */
    private TypePageOptions typePage = TypePageOptions.getDefaultInstance();
    private BackendSelectionPageOptions backendSelectionPage = BackendSelectionPageOptions.getDefaultInstance();
    private ProbeIpcPageOptions probeIpcPage = ProbeIpcPageOptions.getDefaultInstance();
    private ConditionsPageOptions conditionsPage = ConditionsPageOptions.getDefaultInstance();
    private CommentPageOptions commentPage = CommentPageOptions.getDefaultInstance();

    private Builder() {
    }

    private Builder(final HotStandbyWizardOptions source) {
      PbArguments.checkNotNull(source, "source");
      this.typePage = source.typePage;
      this.backendSelectionPage = source.backendSelectionPage;
      this.probeIpcPage = source.probeIpcPage;
      this.conditionsPage = source.conditionsPage;
      this.commentPage = source.commentPage;
    }

    public TypePageOptions getTypePage() {
      return this.typePage;
    }

    /**
     * Checked against null before the reference is replaced; returns this for chaining.
     */
    public Builder setTypePage(final TypePageOptions typePage) {
      PbArguments.checkNotNull(typePage, "typePage");
      this.typePage = typePage;
      return this;
    }

    public BackendSelectionPageOptions getBackendSelectionPage() {
      return this.backendSelectionPage;
    }

    public Builder setBackendSelectionPage(final BackendSelectionPageOptions backendSelectionPage) {
      PbArguments.checkNotNull(backendSelectionPage, "backendSelectionPage");
      this.backendSelectionPage = backendSelectionPage;
      return this;
    }

    public ProbeIpcPageOptions getProbeIpcPage() {
      return this.probeIpcPage;
    }

    public Builder setProbeIpcPage(final ProbeIpcPageOptions probeIpcPage) {
      this.probeIpcPage = probeIpcPage;
      return this;
    }

    public ConditionsPageOptions getConditionsPage() {
      return this.conditionsPage;
    }

    public Builder setConditionsPage(final ConditionsPageOptions conditionsPage) {
      PbArguments.checkNotNull(conditionsPage, "conditionsPage");
      this.conditionsPage = conditionsPage;
      return this;
    }

    public CommentPageOptions getCommentPage() {
      return this.commentPage;
    }

    public Builder setCommentPage(final CommentPageOptions commentPage) {
      PbArguments.checkNotNull(commentPage, "commentPage");
      this.commentPage = commentPage;
      return this;
    }

    /**
     * Creates a new instance from the current page references on each call.
     */
    public HotStandbyWizardOptions build() {
      return new HotStandbyWizardOptions(this);
    }

    /**
     * Builds a snapshot and stores it with the same two flags.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
      return build().store(includeDefaults, includePrivateData);
    }

    @Override
    public int hashCode() {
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
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Addresses under which each page's nested store is written and read; renaming one leaves data
   * stored under the old name unread, and that page restores to its default.
   */
  private enum Stores implements PbStoreField {
    TYPE_PAGE("typePage"),
    BACKEND_SELECTION_PAGE("backendSelectionPage"),
    PROBE_IPC_PAGE("probeIpcPage"),
    CONDITIONS_PAGE("conditionsPage"),
    COMMENT_PAGE("commentPage");

    private final PbStoreAddress address;

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
