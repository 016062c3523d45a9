/*
 * Immutable value object holding ten optional forwarder settings, each wrapped in PbOptional so
 * that an unset field is distinct from any value. A Builder collects the values, and the
 * constructor reads them once through the builder's getters. store writes only the present fields
 * into a PbStore, under addresses taken from the Values enum (scalars) and the Stores enum (the
 * nested forwarding stack). Builder.restore reads the same addresses back into a builder. hashCode
 * is cached lazily and equals compares field by field, while the Builder's hashCode, equals and
 * toString all go through a freshly built instance.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Telephony Router Forwarder options.
 *
 * @see AnfeIpcxTelephonyRouterForwarderOptions#newBuilder()
 */
public class AnfeIpcxTelephonyRouterForwarderOptions implements PbToStoreConvertible {

  /**
   * Built from a fresh builder, so every field is empty and store on it writes no entries. Each
   * call to getDefaultInstance returns this one shared object.
   */
  private static final AnfeIpcxTelephonyRouterForwarderOptions DEFAULT_INSTANCE = new AnfeIpcxTelephonyRouterForwarderOptions(Builder.newInstance());

  /**
   * Returns the default Telephony Router Forwarder options.
   *
   * @return the default Telephony Router Forwarder options.
   */
  public static AnfeIpcxTelephonyRouterForwarderOptions getDefaultInstance() {
    // Callers that need a variant call newBuilder on this instance and change the copy, because
    // this object has no setters.
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores the Telephony Router Forwarder options.
   *
   * @param store Telephony Router Forwarder options store.
   * @return the Telephony Router Forwarder options.
   * @see AnfeIpcxTelephonyRouterForwarderOptions#store(PbStoreOptions)
   */
  public static AnfeIpcxTelephonyRouterForwarderOptions restore(final PbStore store) {

    // Absent addresses in the store leave the matching fields empty, so restoring an empty store
    // yields an object equal to the default instance.
    return Builder.restore(store).build();
  }

  /**
   * None of these PbOptional fields is ever null. Builder fields start as PbOptional.empty(), the
   * PbOptional setters pass their argument to checkNotNull, and the copy constructor reads from an
   * existing instance. hashCode and equals call methods on every field without null checks and
   * rely on this.
   */
  private final PbOptional<CsObjectRecordName> id;
  private final PbOptional<String> displayName;
  private final PbOptional<Boolean> earlyMediaPassThrough;
  private final PbOptional<Boolean> removeAnynodeFromSignalingPath;
  /**
   * Both the nested stack object and the separate stack id in the next field may be present at
   * once. Nothing here makes them exclusive, and store writes both when both are set.
   */
  private final PbOptional<AnfeIpcxTelephonyForwardingStack> telephonyForwardingStack;
  private final PbOptional<CsObjectRecordName> telephonyForwardingStackId;
  private final PbOptional<CsObjectRecordName> mediaRecorderId;
  private final PbOptional<Boolean> announcementIncoming;
  private final PbOptional<Boolean> announcementOutgoing;
  private final PbOptional<CsObjectRecordName> announcementMediaSourceStackId;

  /**
   * Assigns the builder's current PbOptional references. Later setter calls on the same builder
   * replace the builder's own fields and do not reach this instance, so one builder can produce
   * several independent objects.
   */
  public AnfeIpcxTelephonyRouterForwarderOptions(final Builder builder) {

    PbArguments.checkNotNull(builder, "builder");

    this.id = builder.getId();
    this.displayName = builder.getDisplayName();
    this.earlyMediaPassThrough = builder.getEarlyMediaPassThrough();
    this.removeAnynodeFromSignalingPath = builder.getRemoveAnynodeFromSignalingPath();
    this.telephonyForwardingStack = builder.getTelephonyForwardingStack();
    this.telephonyForwardingStackId = builder.getTelephonyForwardingStackId();
    this.mediaRecorderId = builder.getMediaRecorderId();
    this.announcementIncoming = builder.getAnnouncementIncoming();
    this.announcementOutgoing = builder.getAnnouncementOutgoing();
    this.announcementMediaSourceStackId = builder.getAnnouncementMediaSourceStackId();
  }

  public PbOptional<CsObjectRecordName> getId() {

    return this.id;
  }

  public PbOptional<String> getDisplayName() {

    return this.displayName;
  }

  public PbOptional<Boolean> getEarlyMediaPassThrough() {

    return this.earlyMediaPassThrough;
  }

  public PbOptional<Boolean> getRemoveAnynodeFromSignalingPath() {

    return this.removeAnynodeFromSignalingPath;
  }

  public PbOptional<AnfeIpcxTelephonyForwardingStack> getTelephonyForwardingStack() {

    return this.telephonyForwardingStack;
  }

  public PbOptional<CsObjectRecordName> getTelephonyForwardingStackId() {

    return this.telephonyForwardingStackId;
  }

  public PbOptional<CsObjectRecordName> getMediaRecorderId() {

    return this.mediaRecorderId;
  }

  public PbOptional<Boolean> getAnnouncementIncoming() {

    return this.announcementIncoming;
  }

  public PbOptional<Boolean> getAnnouncementOutgoing() {

    return this.announcementOutgoing;
  }

  public PbOptional<CsObjectRecordName> getAnnouncementMediaSourceStackId() {

    return this.announcementMediaSourceStackId;
  }

  @Override
  public PbStore store(final PbStoreOptions options) {

    // Starts from an empty store builder and adds one entry per present field, so an absent field
    // leaves no entry at all rather than a null or default value.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (this.id.isPresent()) {
      // Record names are written as their toString form. Builder.restore turns that string back
      // into a record name with CsObjectRecordName.fromString.
      storeBuilder.setValue(Values.ID.getAddress(), this.id.get().toString());
    }
    if (this.displayName.isPresent()) {
      storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
    }
    if (this.earlyMediaPassThrough.isPresent()) {
      // Booleans go through setValueBool, matching the getValueBool call in Builder.restore.
      storeBuilder.setValueBool(Values.EARLY_MEDIA_PASS_THROUGH.getAddress(), this.earlyMediaPassThrough.get());
    }
    if (this.removeAnynodeFromSignalingPath.isPresent()) {
      storeBuilder.setValueBool(Values.REMOVE_ANYNODE_FROM_SIGNALING_PATH.getAddress(), this.removeAnynodeFromSignalingPath.get());
    }
    if (this.telephonyForwardingStack.isPresent()) {
      // The nested stack is serialized by its own store method into a sub-store at a Stores
      // address. options is forwarded to that call and used nowhere else in this method.
      storeBuilder.setStore(Stores.TELEPHONY_FORWARDING_STACK.getAddress(), this.telephonyForwardingStack.get().store(options));
    }
    if (this.telephonyForwardingStackId.isPresent()) {
      storeBuilder.setValue(Values.TELEPHONY_FORWARDING_STACK_ID.getAddress(), this.telephonyForwardingStackId.get().toString());
    }
    if (this.mediaRecorderId.isPresent()) {
      storeBuilder.setValue(Values.MEDIA_RECORDER_ID.getAddress(), this.mediaRecorderId.get().toString());
    }
    if (this.announcementIncoming.isPresent()) {
      storeBuilder.setValueBool(Values.ANNOUNCEMENT_INCOMING.getAddress(), this.announcementIncoming.get());
    }
    if (this.announcementOutgoing.isPresent()) {
      storeBuilder.setValueBool(Values.ANNOUNCEMENT_OUTGOING.getAddress(), this.announcementOutgoing.get());
    }
    if (this.announcementMediaSourceStackId.isPresent()) {
      storeBuilder.setValue(Values.ANNOUNCEMENT_MEDIA_SOURCE_STACK_ID.getAddress(), this.announcementMediaSourceStackId.get().toString());
    }
    return storeBuilder.build();
  }

  /**
   * Returns a builder preloaded with every field of this object, so a caller can change one
   * setting and build a modified copy.
   */
  public Builder newBuilder() {

    return Builder.copyOf(this);
  }

  /**
   * Holds the cached hash code, where 0 means "not yet computed". If the real hash happens to be
   * 0, it is recomputed on every call, and the result is still correct. Two threads may both
   * compute it, but both store the same value.
   */
  private int hash;

  @Override
  public int hashCode() {
    int h = this.hash;
    if (h == 0) {
      // Standard 31-multiplier fold over all ten fields in declaration order, with int overflow
      // wrapping silently. For example, after the first step h is 31 * 1 + id.hashCode(), and each
      // later field multiplies the running value by 31 before adding its own hash.
      final int prime = 31;
      h = 1;
      h = prime * h + this.id.hashCode();
      h = prime * h + this.displayName.hashCode();
      h = prime * h + this.earlyMediaPassThrough.hashCode();
      h = prime * h + this.removeAnynodeFromSignalingPath.hashCode();
      h = prime * h + this.telephonyForwardingStack.hashCode();
      h = prime * h + this.telephonyForwardingStackId.hashCode();
      h = prime * h + this.mediaRecorderId.hashCode();
      h = prime * h + this.announcementIncoming.hashCode();
      h = prime * h + this.announcementOutgoing.hashCode();
      h = prime * h + this.announcementMediaSourceStackId.hashCode();
      this.hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof also accepts subclass instances, which are then compared by these ten fields
    // only.
    if (!(obj instanceof AnfeIpcxTelephonyRouterForwarderOptions)) {
      return false;
    }
    final AnfeIpcxTelephonyRouterForwarderOptions other = (AnfeIpcxTelephonyRouterForwarderOptions)obj;
    // Shortcut: equal objects always produce equal hashes, so two already cached, different hashes
    // prove inequality without comparing fields. If either side's hash is still 0, the field
    // comparison below decides.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.id.equals(other.id)) {
      return false;
    }
    if (!this.displayName.equals(other.displayName)) {
      return false;
    }
    if (!this.earlyMediaPassThrough.equals(other.earlyMediaPassThrough)) {
      return false;
    }
    if (!this.removeAnynodeFromSignalingPath.equals(other.removeAnynodeFromSignalingPath)) {
      return false;
    }
    if (!this.telephonyForwardingStack.equals(other.telephonyForwardingStack)) {
      return false;
    }
    if (!this.telephonyForwardingStackId.equals(other.telephonyForwardingStackId)) {
      return false;
    }
    if (!this.mediaRecorderId.equals(other.mediaRecorderId)) {
      return false;
    }
    if (!this.announcementIncoming.equals(other.announcementIncoming)) {
      return false;
    }
    if (!this.announcementOutgoing.equals(other.announcementOutgoing)) {
      return false;
    }
    if (!this.announcementMediaSourceStackId.equals(other.announcementMediaSourceStackId)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {

    // Text form is the store built with TO_STRING_INSTANCE options, so it lists only present
    // fields and reflects how the options shape the nested stack's store.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }

  /**
   * {@code AnfeIpcxTelephonyRouterForwarderOptions} builder.
   *
   * @see AnfeIpcxTelephonyRouterForwarderOptions#newBuilder()
   */
  public static final class Builder {

    /**
     * Every field starts empty, so a builder used without setters builds an object equal to the
     * default instance.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * The source goes to PbArguments.checkNotNull in the private constructor before any getter is
     * read.
     */
    public static Builder copyOf(final AnfeIpcxTelephonyRouterForwarderOptions source) {

      return new Builder(source);
    }

    /**
     * Reads each address independently. A missing entry, or a fromString result that comes back
     * empty, leaves that builder field empty instead of failing the whole restore.
     */
    public static Builder restore(final PbStore store) {

      PbArguments.checkNotNull(store, "store");

      final Builder builder = newInstance();

      // store.getValue yields a PbOptional<String>, and CsObjectRecordName.fromString maps it to a
      // PbOptional of a record name. The id is set only when that result is present.
      final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
      if (id.isPresent()) {
        builder.setId(id.get());
      }
      final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
      if (displayName.isPresent()) {
        builder.setDisplayName(displayName.get());
      }
      final PbOptional<Boolean> earlyMediaPassThrough = store.getValueBool(Values.EARLY_MEDIA_PASS_THROUGH.getAddress());
      if (earlyMediaPassThrough.isPresent()) {
        builder.setEarlyMediaPassThrough(earlyMediaPassThrough.get());
      }
      final PbOptional<Boolean> removeAnynodeFromSignalingPath = store.getValueBool(Values.REMOVE_ANYNODE_FROM_SIGNALING_PATH.getAddress());
      if (removeAnynodeFromSignalingPath.isPresent()) {
        builder.setRemoveAnynodeFromSignalingPath(removeAnynodeFromSignalingPath.get());
      }
      // The nested stack is read from its sub-store and rebuilt recursively by
      // AnfeIpcxTelephonyForwardingStack.restore. This mirrors the setStore call in store.
      final PbOptional<PbStore> telephonyForwardingStackStore = store.getStore(Stores.TELEPHONY_FORWARDING_STACK.getAddress());
      if (telephonyForwardingStackStore.isPresent()) {
        builder.setTelephonyForwardingStack(AnfeIpcxTelephonyForwardingStack.restore(telephonyForwardingStackStore.get()));
      }
      final PbOptional<CsObjectRecordName> telephonyForwardingStackId = CsObjectRecordName.fromString(store.getValue(Values.TELEPHONY_FORWARDING_STACK_ID.getAddress()));
      if (telephonyForwardingStackId.isPresent()) {
        builder.setTelephonyForwardingStackId(telephonyForwardingStackId.get());
      }
      final PbOptional<CsObjectRecordName> mediaRecorderId = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_RECORDER_ID.getAddress()));
      if (mediaRecorderId.isPresent()) {
        builder.setMediaRecorderId(mediaRecorderId.get());
      }
      final PbOptional<Boolean> announcementIncoming = store.getValueBool(Values.ANNOUNCEMENT_INCOMING.getAddress());
      if (announcementIncoming.isPresent()) {
        builder.setAnnouncementIncoming(announcementIncoming.get());
      }
      final PbOptional<Boolean> announcementOutgoing = store.getValueBool(Values.ANNOUNCEMENT_OUTGOING.getAddress());
      if (announcementOutgoing.isPresent()) {
        builder.setAnnouncementOutgoing(announcementOutgoing.get());
      }
      final PbOptional<CsObjectRecordName> announcementMediaSourceStackId = CsObjectRecordName.fromString(store.getValue(Values.ANNOUNCEMENT_MEDIA_SOURCE_STACK_ID.getAddress()));
      if (announcementMediaSourceStackId.isPresent()) {
        builder.setAnnouncementMediaSourceStackId(announcementMediaSourceStackId.get());
      }
      return builder;
    }

    /**
     * Builder state mirrors the immutable fields one to one. Each field starts empty so that unset
     * settings stay absent in both the built object and its store.
     */
    private PbOptional<CsObjectRecordName> id = PbOptional.empty();
    private PbOptional<String> displayName = PbOptional.empty();
    private PbOptional<Boolean> earlyMediaPassThrough = PbOptional.empty();
    private PbOptional<Boolean> removeAnynodeFromSignalingPath = PbOptional.empty();
    private PbOptional<AnfeIpcxTelephonyForwardingStack> telephonyForwardingStack = PbOptional.empty();
    private PbOptional<CsObjectRecordName> telephonyForwardingStackId = PbOptional.empty();
    private PbOptional<CsObjectRecordName> mediaRecorderId = PbOptional.empty();
    private PbOptional<Boolean> announcementIncoming = PbOptional.empty();
    private PbOptional<Boolean> announcementOutgoing = PbOptional.empty();
    private PbOptional<CsObjectRecordName> announcementMediaSourceStackId = PbOptional.empty();

    /**
     * Only reachable through newInstance, and restore builds on it.
     */
    private Builder() {

      super();
    }

    /**
     * Copies the source's PbOptional references field by field. Later setter calls on this builder
     * replace those fields and leave the source object unchanged.
     */
    private Builder(final AnfeIpcxTelephonyRouterForwarderOptions source) {

      PbArguments.checkNotNull(source, "source");

      this.id = source.getId();
      this.displayName = source.getDisplayName();
      this.earlyMediaPassThrough = source.getEarlyMediaPassThrough();
      this.removeAnynodeFromSignalingPath = source.getRemoveAnynodeFromSignalingPath();
      this.telephonyForwardingStack = source.getTelephonyForwardingStack();
      this.telephonyForwardingStackId = source.getTelephonyForwardingStackId();
      this.mediaRecorderId = source.getMediaRecorderId();
      this.announcementIncoming = source.getAnnouncementIncoming();
      this.announcementOutgoing = source.getAnnouncementOutgoing();
      this.announcementMediaSourceStackId = source.getAnnouncementMediaSourceStackId();
    }

    public PbOptional<CsObjectRecordName> getId() {

      return this.id;
    }

    /**
     * Taking a PbOptional lets callers clear a field by passing PbOptional.empty(). A null
     * PbOptional is passed to checkNotNull, which guards the invariant that fields are never null.
     */
    public Builder setId(final PbOptional<CsObjectRecordName> id) {

      PbArguments.checkNotNull(id, "id");

      this.id = id;
      return this;
    }

    /**
     * The plain-value overload wraps its argument with PbOptional.of and funnels through the
     * PbOptional setter, so the null check lives in one place.
     */
    public Builder setId(final CsObjectRecordName id) {

      return setId(PbOptional.of(id));
    }

    public PbOptional<String> getDisplayName() {

      return this.displayName;
    }

    public Builder setDisplayName(final PbOptional<String> displayName) {

      PbArguments.checkNotNull(displayName, "displayName");

      this.displayName = displayName;
      return this;
    }

    public Builder setDisplayName(final String displayName) {

      return setDisplayName(PbOptional.of(displayName));
    }

    public PbOptional<Boolean> getEarlyMediaPassThrough() {

      return this.earlyMediaPassThrough;
    }

    /**
     * Same pattern as the id setters. Passing PbOptional.empty() unsets the flag, so store omits
     * it rather than writing false.
     */
    public Builder setEarlyMediaPassThrough(final PbOptional<Boolean> earlyMediaPassThrough) {

      PbArguments.checkNotNull(earlyMediaPassThrough, "earlyMediaPassThrough");

      this.earlyMediaPassThrough = earlyMediaPassThrough;
      return this;
    }

    public Builder setEarlyMediaPassThrough(final Boolean earlyMediaPassThrough) {

      return setEarlyMediaPassThrough(PbOptional.of(earlyMediaPassThrough));
    }

    public PbOptional<Boolean> getRemoveAnynodeFromSignalingPath() {

      return this.removeAnynodeFromSignalingPath;
    }

    public Builder setRemoveAnynodeFromSignalingPath(final PbOptional<Boolean> removeAnynodeFromSignalingPath) {

      PbArguments.checkNotNull(removeAnynodeFromSignalingPath, "removeAnynodeFromSignalingPath");

      this.removeAnynodeFromSignalingPath = removeAnynodeFromSignalingPath;
      return this;
    }

    public Builder setRemoveAnynodeFromSignalingPath(final Boolean removeAnynodeFromSignalingPath) {

      return setRemoveAnynodeFromSignalingPath(PbOptional.of(removeAnynodeFromSignalingPath));
    }

    public PbOptional<AnfeIpcxTelephonyForwardingStack> getTelephonyForwardingStack() {

      return this.telephonyForwardingStack;
    }

    /**
     * Accepts an already built nested stack object. That object's own store method is later called
     * from store with the caller's options.
     */
    public Builder setTelephonyForwardingStack(final PbOptional<AnfeIpcxTelephonyForwardingStack> telephonyForwardingStack) {

      PbArguments.checkNotNull(telephonyForwardingStack, "telephonyForwardingStack");

      this.telephonyForwardingStack = telephonyForwardingStack;
      return this;
    }

    public Builder setTelephonyForwardingStack(final AnfeIpcxTelephonyForwardingStack telephonyForwardingStack) {

      return setTelephonyForwardingStack(PbOptional.of(telephonyForwardingStack));
    }

    public PbOptional<CsObjectRecordName> getTelephonyForwardingStackId() {

      return this.telephonyForwardingStackId;
    }

    public Builder setTelephonyForwardingStackId(final PbOptional<CsObjectRecordName> telephonyForwardingStackId) {

      PbArguments.checkNotNull(telephonyForwardingStackId, "telephonyForwardingStackId");

      this.telephonyForwardingStackId = telephonyForwardingStackId;
      return this;
    }

    public Builder setTelephonyForwardingStackId(final CsObjectRecordName telephonyForwardingStackId) {

      return setTelephonyForwardingStackId(PbOptional.of(telephonyForwardingStackId));
    }

    public PbOptional<CsObjectRecordName> getMediaRecorderId() {

      return this.mediaRecorderId;
    }

    public Builder setMediaRecorderId(final PbOptional<CsObjectRecordName> mediaRecorderId) {

      PbArguments.checkNotNull(mediaRecorderId, "mediaRecorderId");

      this.mediaRecorderId = mediaRecorderId;
      return this;
    }

    public Builder setMediaRecorderId(final CsObjectRecordName mediaRecorderId) {

      return setMediaRecorderId(PbOptional.of(mediaRecorderId));
    }

    public PbOptional<Boolean> getAnnouncementIncoming() {

      return this.announcementIncoming;
    }

    /**
     * Passing PbOptional.empty() removes the incoming flag from the built object and from its
     * store.
     */
    public Builder setAnnouncementIncoming(final PbOptional<Boolean> announcementIncoming) {

      PbArguments.checkNotNull(announcementIncoming, "announcementIncoming");

      this.announcementIncoming = announcementIncoming;
      return this;
    }

    public Builder setAnnouncementIncoming(final Boolean announcementIncoming) {

      return setAnnouncementIncoming(PbOptional.of(announcementIncoming));
    }

    public PbOptional<Boolean> getAnnouncementOutgoing() {

      return this.announcementOutgoing;
    }

    public Builder setAnnouncementOutgoing(final PbOptional<Boolean> announcementOutgoing) {

      PbArguments.checkNotNull(announcementOutgoing, "announcementOutgoing");

      this.announcementOutgoing = announcementOutgoing;
      return this;
    }

    public Builder setAnnouncementOutgoing(final Boolean announcementOutgoing) {

      return setAnnouncementOutgoing(PbOptional.of(announcementOutgoing));
    }

    public PbOptional<CsObjectRecordName> getAnnouncementMediaSourceStackId() {

      return this.announcementMediaSourceStackId;
    }

    /**
     * The last of the ten field setters. A new field needs matching changes in the constructor,
     * both copy paths, store, restore, hashCode, equals and the Values or Stores enum.
     */
    public Builder setAnnouncementMediaSourceStackId(final PbOptional<CsObjectRecordName> announcementMediaSourceStackId) {

      PbArguments.checkNotNull(announcementMediaSourceStackId, "announcementMediaSourceStackId");

      this.announcementMediaSourceStackId = announcementMediaSourceStackId;
      return this;
    }

    public Builder setAnnouncementMediaSourceStackId(final CsObjectRecordName announcementMediaSourceStackId) {

      return setAnnouncementMediaSourceStackId(PbOptional.of(announcementMediaSourceStackId));
    }

    /**
     * Each call creates a new instance from the builder's current state, and the builder stays
     * usable for further changes and builds.
     */
    public AnfeIpcxTelephonyRouterForwarderOptions build() {

      return new AnfeIpcxTelephonyRouterForwarderOptions(this);
    }

    /**
     * Builds a throwaway instance and stores it, so a builder can be serialized without the caller
     * building first.
     */
    public PbStore store(final PbStoreOptions options) {

      return build().store(options);
    }

    /**
     * Builds a fresh object on every call, so nothing is cached. The result changes whenever a
     * setter changes a field, so a builder used as a hash-map key must not be modified afterwards.
     */
    @Override
    public int hashCode() {

      return build().hashCode();
    }

    /**
     * Two builders are equal exactly when the objects they would currently build are equal, which
     * compares the ten field values.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {

      // Produces the same store-based text as the object this builder would currently build.
      return build().toString();
    }
  }

  /**
   * Store keys for the scalar fields. These strings are the persisted names, so renaming one means
   * restore no longer finds values written under the old name. The nested stack is absent here
   * because it lives in Stores as a sub-store.
   */
  private static enum Values implements PbStoreField {

    ID("id"),
    DISPLAY_NAME("displayName"),
    EARLY_MEDIA_PASS_THROUGH("earlyMediaPassThrough"),
    REMOVE_ANYNODE_FROM_SIGNALING_PATH("removeAnynodeFromSignalingPath"),
    TELEPHONY_FORWARDING_STACK_ID("telephonyForwardingStackId"),
    MEDIA_RECORDER_ID("mediaRecorderId"),
    ANNOUNCEMENT_INCOMING("announcementIncoming"),
    ANNOUNCEMENT_OUTGOING("announcementOutgoing"),
    ANNOUNCEMENT_MEDIA_SOURCE_STACK_ID("announcementMediaSourceStackId");

    private final PbStoreAddress address;

    Values(final String address) {

      PbArguments.checkNotNull(address, "address");

      // The address object is created once per constant when the enum is initialised and reused by
      // every store and restore call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {

      return this.address;
    }
  }

  /**
   * Addresses of sub-stores, kept apart from Values because they are written with setStore and
   * read with getStore rather than as single values.
   */
  private static enum Stores implements PbStoreField {

    /**
     * The key under which the nested forwarding stack's own store is placed. It must stay equal on
     * the store and restore sides, which both use this constant.
     */
    TELEPHONY_FORWARDING_STACK("telephonyForwardingStack");

    private final PbStoreAddress address;

    Stores(final String address) {

      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {

      return this.address;
    }
  }

}
