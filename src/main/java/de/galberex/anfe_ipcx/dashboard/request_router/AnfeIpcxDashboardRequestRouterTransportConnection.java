package de.galberex.anfe_ipcx.dashboard.request_router;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * An element in an {@code AnfeIpcxDashboardRequestRouterTransportConnectionList}.
 * Objects of this class are immutable.
 */
public class AnfeIpcxDashboardRequestRouterTransportConnection
    implements
        PbToStoreConvertible {

  /**
   * Built from an empty builder, so every field is an empty optional; getDefaultInstance hands out
   * this one shared object.
   */
  private static final AnfeIpcxDashboardRequestRouterTransportConnection
      DEFAULT_INSTANCE =
          new AnfeIpcxDashboardRequestRouterTransportConnection(Builder
              .newInstance());

  private final PbOptional<SipsnIri> targetIri;
  private final PbOptional<Boolean> up;
  private final PbOptional<String> displayName;
  private final PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> transportLoad;

  /**
   * Lazily cached hash code; zero means not yet computed, so a value whose real hash is zero is
   * recomputed on every call.
   */
  private int hash;

  /**
   * Returns an instance which has no values set and represents a default
   * object.
   * <p>Returned object is immutable.</p>
   */
  public static AnfeIpcxDashboardRequestRouterTransportConnection getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Fields that are absent from the store, or whose strings do not parse, stay empty instead of
   * failing the restore.
   */
  public static AnfeIpcxDashboardRequestRouterTransportConnection restore(
      final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Instantiates a new immutable {@code AnfeIpcxDashboardRequestRouterTransportConnection} representing all values from
   * the given {@code builder}.
   *
   * @param builder the builder to get all contained values from
   */
  public AnfeIpcxDashboardRequestRouterTransportConnection(final Builder builder) {
    // The builder's optionals are taken as they are; since its setters reject null, every field
    // here is non-null.
    PbArguments.checkNotNull(builder, "builder");

    this.targetIri = builder.targetIri;
    this.up = builder.up;
    this.displayName = builder.displayName;
    this.transportLoad = builder.transportLoad;
  }

  /**
   * <p>Method never returns {@code null}.</p>
   */
  public PbOptional<SipsnIri> getTargetIri() {
    return this.targetIri;
  }

  /**
   * <p>Method never returns {@code null}.</p>
   */
  public PbOptional<Boolean> getUp() {
    return this.up;
  }

  /**
   * <p>Method never returns {@code null}.</p>
   */
  public PbOptional<String> getDisplayName() {
    return this.displayName;
  }

  /**
   * <p>Method never returns {@code null}.</p>
   */
  public PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> getTransportLoad() {
    return this.transportLoad;
  }

  @Override
  public PbStore store(final PbStoreOptions options) {
    // Only present fields are written, so an empty optional leaves no key in the store and
    // restores as empty.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (this.targetIri.isPresent()) {
      // The IRI is stored as its string form and read back through SipsnIri.fromString, so the two
      // must round-trip.
      storeBuilder.setValue(Values.TARGET_IRI.getAddress(), this.targetIri.get().toString());
    }
    if (this.up.isPresent()) {
      storeBuilder.setValueBool(Values.UP.getAddress(), this.up.get().booleanValue());
    }
    if (this.displayName.isPresent()) {
      storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
    }
    if (this.transportLoad.isPresent()) {
      // The load is stored under its lower-case name, for example "high", which is what the Load
      // fromString matches on restore.
      storeBuilder.setValue(Values.TRANSPORT_LOAD.getAddress(), this.transportLoad.get().toString());
    }
    return storeBuilder.build();
  }

  /**
   * Returns a new builder copy of this object.
   *
   * @see Builder#copyOf(AnfeIpcxDashboardRequestRouterTransportConnection)
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The race on this field is harmless: two threads compute the same value from immutable fields
    // and both write it.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Field order matters for the result; with 31 as the multiplier, the hash is ((31 + a) * 31
      // + b) * 31 ... over the four field hashes.
      result =
          prime * result + this.targetIri.hashCode();
      result =
          prime * result + this.up.hashCode();
      result =
          prime * result + this.displayName.hashCode();
      result =
          prime * result + this.transportLoad.hashCode();

      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof AnfeIpcxDashboardRequestRouterTransportConnection)) {
      return false;
    }
    final AnfeIpcxDashboardRequestRouterTransportConnection other = (AnfeIpcxDashboardRequestRouterTransportConnection) obj;
    // A cheap early exit that is taken only when both hashes are already cached and differ; a zero
    // hash means it has not been computed, so the full comparison still runs.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.targetIri.equals(other.targetIri)) {
      return false;
    }
    if (!this.up.equals(other.up)) {
      return false;
    }
    if (!this.displayName.equals(other.displayName)) {
      return false;
    }
    if (!this.transportLoad.equals(other.transportLoad)) {
      return false;
    }

    return true;
  }

  /**
   * Returns the string form of this object's store.
   */
  @Override
  public String toString() {
    // toString shows the store form, so absent fields do not appear and two equal objects print
    // the same.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  public static final class Builder {

    /**
     * Returns a new initialized {@code Builder} instance.
     *
     * @see #copyOf(AnfeIpcxDashboardRequestRouterTransportConnection)
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Returns a new initialized {@code Builder} instance representing a copy of
     * the given {@code source} object.
     */
    public static Builder copyOf(final AnfeIpcxDashboardRequestRouterTransportConnection source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");

      final Builder conversionBuilder = newInstance();

      // A missing or unparsable IRI gives an empty optional, and the builder field then keeps its
      // empty default.
      PbOptional<SipsnIri> targetIri =
          SipsnIri.fromString(store.getValue(Values.TARGET_IRI.getAddress()));
      if (targetIri.isPresent()) {
        conversionBuilder.setTargetIri(targetIri.get());
      }
      PbOptional<Boolean> up =
          store.getValueBool(Values.UP.getAddress());
      if (up.isPresent()) {
        conversionBuilder.setUp(up.get());
      }
      PbOptional<String> displayName =
          store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        conversionBuilder.setDisplayName(displayName.get());
      }
      // An unrecognised load string is dropped rather than mapped to UNKNOWN.
      PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> transportLoad =
          AnfeIpcxDashboardRequestRouterTransportConnectionLoad.fromString(store.getValue(Values.TRANSPORT_LOAD.getAddress()));
      if (transportLoad.isPresent()) {
        conversionBuilder.setTransportLoad(transportLoad.get());
      }

      return conversionBuilder;
    }

    private PbOptional<SipsnIri> targetIri;
    private PbOptional<Boolean> up;
    private PbOptional<String> displayName;
    private PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> transportLoad;

    /**
     * Instantiates a new {@code Builder} with all values set to their
     * uninitialized state.
     */
    private Builder() {
      targetIri = PbOptional.empty();
      up = PbOptional.empty();
      displayName = PbOptional.empty();
      transportLoad = PbOptional.empty();
    }

    /**
     * Instantiates a new {@code Builder} with all values set from the given
     * {@code source} object.
     *
     * @param source the object to get the values from
     */
    private Builder(final AnfeIpcxDashboardRequestRouterTransportConnection source) {
      PbArguments.checkNotNull(source, "source");

      // Sharing the optionals with the source is fine because the source is immutable and the
      // builder replaces them, never mutates them.
      this.targetIri = source.targetIri;
      this.up = source.up;
      this.displayName = source.displayName;
      this.transportLoad = source.transportLoad;

    }

    /**
     * <p>Method never returns {@code null}.</p>
     */
    public PbOptional<SipsnIri> getTargetIri() {
      return this.targetIri;
    }

    public Builder setTargetIri(final PbOptional<SipsnIri> targetIri) {
      PbArguments.checkNotNull(targetIri, "targetIri");
      this.targetIri = targetIri;
      return this;
    }

    /**
     * PbOptional.of is applied to the argument directly, so any null handling rests with
     * PbOptional.of; use the optional overload to clear the field.
     */
    public Builder setTargetIri(final SipsnIri targetIri) {
      return setTargetIri(
          PbOptional.of(targetIri));
    }

    /**
     * <p>Method never returns {@code null}.</p>
     */
    public PbOptional<Boolean> getUp() {
      return this.up;
    }

    public Builder setUp(final PbOptional<Boolean> up) {
      PbArguments.checkNotNull(up, "up");
      this.up = up;
      return this;
    }

    public Builder setUp(final Boolean up) {
      return setUp(
          PbOptional.of(up));
    }

    /**
     * <p>Method never returns {@code null}.</p>
     */
    public PbOptional<String> getDisplayName() {
      return this.displayName;
    }

    public Builder setDisplayName(final PbOptional<String> displayName) {
      PbArguments.checkNotNull(displayName, "displayName");
      this.displayName = displayName;
      return this;
    }

    public Builder setDisplayName(final String displayName) {
      return setDisplayName(
          PbOptional.of(displayName));
    }

    /**
     * <p>Method never returns {@code null}.</p>
     */
    public PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> getTransportLoad() {
      return this.transportLoad;
    }

    public Builder setTransportLoad(final PbOptional<AnfeIpcxDashboardRequestRouterTransportConnectionLoad> transportLoad) {
      PbArguments.checkNotNull(transportLoad, "transportLoad");
      this.transportLoad = transportLoad;
      return this;
    }

    public Builder setTransportLoad(final AnfeIpcxDashboardRequestRouterTransportConnectionLoad transportLoad) {
      return setTransportLoad(
          PbOptional.of(transportLoad));
    }

    /**
     * Returns a new immutable instance representing the values of this builder.
     */
    public AnfeIpcxDashboardRequestRouterTransportConnection build() {
      return new AnfeIpcxDashboardRequestRouterTransportConnection(this);
    }

    /**
     * Returns the store of a newly built instance.
     */
    public PbStore store(final PbStoreOptions options) {
      return build().store(options);
    }

    /**
     * @see AnfeIpcxDashboardRequestRouterTransportConnection#hashCode()
     */
    @Override
    public int hashCode() {
      // Each call builds a fresh instance, so the builder's hash follows its current values and
      // changes whenever it is mutated.
      return build().hashCode();
    }

    /**
     * @see AnfeIpcxDashboardRequestRouterTransportConnection#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;

      // Builders compare by value through freshly built instances, so they should not be used as
      // hash keys while they still change.
      return build().equals(other.build());
    }

    /**
     * Returns the string form of this builder's store.
     */
    @Override
    public String toString() {
      return build().toString();
    }

  }

  private enum Values
      implements
        PbStoreField {

    TARGET_IRI("targetIri"),
    UP("up"),
    DISPLAY_NAME("displayName"),
    TRANSPORT_LOAD("transportLoad");

    private final PbStoreAddress address;

    /**
     * These strings are the store keys; renaming one breaks reading stores that were written
     * earlier.
     */
    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }

  }
}
