package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarSelection;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.usrt.UsrtUserRecordTable;

/**
 * Options for page "SipPhonesRegistrar".
 *
 */
public final class SipPhonesRegistrarPageOptions {

  /**
   * Get default instance.
   *
   *
   * @return Default instance.
   */
  public static SipPhonesRegistrarPageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restore instance from store.
   *
   * <p>If not present in {@code store}, value from default instance is used.
   *
   * @param store Store.
   * @return Instance.
   */
  public static SipPhonesRegistrarPageOptions restore(final Store store) {
    return Builder.restore(store).build();
  }

  /**
   * Constructor.
   *
   * @param builder Builder.
   */
  private SipPhonesRegistrarPageOptions(final Builder builder) {
    Arguments.checkNotNull(builder, "builder");
    this.selection = builder.selection;
    this.directoryName = builder.directoryName;
    this.newInstanceComment = builder.newInstanceComment;
    this.newInstanceUserRecordTable = builder.newInstanceUserRecordTable;
  }

  /**
   * Get {@code selection}.
   *
   * @return Value of {@code selection}.
   */
  public SipPhonesRegistrarSelection getSelection() {
    return this.selection;
  }

  /**
   * Get {@code directoryName}.
   *
   * @return Value of {@code directoryName}.
   */
  public Optional<CsObjectRecordName> getDirectoryName() {
    return this.directoryName;
  }

  /**
   * Get {@code newInstanceComment}.
   *
   * @return Value of {@code newInstanceComment}.
   */
  public String getNewInstanceComment() {
    return this.newInstanceComment;
  }

  /**
   * Get {@code newInstanceUserRecordTable}.
   *
   * @return Value of {@code newInstanceUserRecordTable}.
   */
  public UsrtUserRecordTable getNewInstanceUserRecordTable() {
    return this.newInstanceUserRecordTable;
  }

  /**
   * Store instance.
   *
   * @return {@link Store}.
   */
  public Store store() {
    Store.Builder _storeBuilder = Store.Builder.newInstance();
    // Selection and comment are always written, even at their defaults, because neither is
    // optional. Only directoryName is skipped when empty.
    _storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
    if (this.directoryName.isPresent()) {
      _storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(), this.directoryName.get());
    }

    _storeBuilder.setValue(Values.NEW_INSTANCE_COMMENT.getAddress(), this.newInstanceComment);
    // The user record table is kept as a nested store under its own address, not as a single
    // value. This is why it is listed in Stores rather than Values.
    _storeBuilder.setStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress(),
        this.newInstanceUserRecordTable.store());

    return _storeBuilder.build();
  }

  /**
   * Create new {@link Builder} and populate it with values from this instance.
   *
   * @return {@link Builder}.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Hash code.
   *
   * @see java.lang.Object#hashCode
   */
  @Override
  public int hashCode() {
    // Lazy cache over all four final fields; a computed value of zero is never kept and is
    // recomputed each call. The field order here need not match equals but must cover the same
    // fields.
    int _hash = this.hash;
    if (_hash == 0) {
      final int _prime = 31;
      _hash = 1;
      _hash = (_prime * _hash) + this.selection.hashCode();
      _hash = (_prime * _hash) + this.directoryName.hashCode();
      _hash = (_prime * _hash) + this.newInstanceComment.hashCode();
      _hash = (_prime * _hash) + this.newInstanceUserRecordTable.hashCode();

      this.hash = _hash;
    }

    return _hash;
  }

  /**
   * Equals.
   *
   * @see java.lang.Object#equals
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof SipPhonesRegistrarPageOptions)) {
      return false;
    }

    SipPhonesRegistrarPageOptions _other = (SipPhonesRegistrarPageOptions) obj;
    // The cached hashes are compared only when both are non-zero, because zero marks an uncomputed
    // hash. A mismatch rules out equality before the four field comparisons.
    if ((this.hash != 0) && (_other.hash != 0) && (this.hash != _other.hash)) {
      return false;
    }

    if (!this.selection.equals(_other.selection)) {
      return false;
    }

    if (!this.directoryName.equals(_other.directoryName)) {
      return false;
    }

    if (!this.newInstanceComment.equals(_other.newInstanceComment)) {
      return false;
    }

    if (!this.newInstanceUserRecordTable.equals(_other.newInstanceUserRecordTable)) {
      return false;
    }

    return true;
  }

  /**
   * To string.
   *
   *
   * @see java.lang.Object#toString
   */
  @Override
  public String toString() {
    return this.store().toString();
  }

  /**
   * {@link SipPhonesRegistrarPageOptions} builder.
   *
   */
  public static final class Builder {

    /**
     * Create new instance.
     *
     * @return Instance.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Create new instance and populate it with values from instance {@code source}.
     *
     * @param source
     *          Source. Values are used in order to populate new instance.
     * @return Instance.
     */
    public static Builder copyOf(final SipPhonesRegistrarPageOptions source) {
      return new Builder(source);
    }

    /**
     * Restore builder from store.
     *
     * <p>If not present in {@code store}, value from
     * {@link SipPhonesRegistrarPageOptions#DEFAULT_INSTANCE} is used.
     *
     * @param store Store.
     * @return Builder.
     */
    public static Builder restore(final Store store) {
      Arguments.checkNotNull(store, "store");

      Builder _builder = newInstance();

      // Each field is restored independently. A missing or unparsable entry keeps that field's
      // builder default, so a partially written store still yields a complete instance.
      Optional<SipPhonesRegistrarSelection> _selection =
          SipPhonesRegistrarSelection.fromString(store.getValue(Values.SELECTION.getAddress()));
      if (_selection.isPresent()) {
        _builder.setSelection(_selection.get());
      }

      Optional<CsObjectRecordName> _directoryName =
          CsObjectRecordName.fromString(store.getValue(Values.DIRECTORY_NAME.getAddress()));
      if (_directoryName.isPresent()) {
        _builder.setDirectoryName(_directoryName);
      }

      // The comment is taken as stored with no parsing, so an empty stored string restores as
      // empty. This is indistinguishable from the default.
      Optional<String> _newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENT.getAddress());
      if (_newInstanceComment.isPresent()) {
        _builder.setNewInstanceComment(_newInstanceComment.get());
      }

      // The nested table is rebuilt only when its sub-store exists. Otherwise the builder keeps
      // the empty table instance.
      Optional<Store> _newInstanceUserRecordTable =
          store.getStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress());
      if (_newInstanceUserRecordTable.isPresent()) {
        _builder.setNewInstanceUserRecordTable(UsrtUserRecordTable.restore(
            _newInstanceUserRecordTable.get()));
      }

      return _builder;
    }

    /**
     * Selection.
     */
    private SipPhonesRegistrarSelection selection = SipPhonesRegistrarSelection.USE_REFERENCE;

    /**
     * Name for directory.
     */
    private Optional<CsObjectRecordName> directoryName = Optional.empty();

    /**
     * Comment for new instance.
     */
    private String newInstanceComment = "";

    /**
     * User record table for new instance.
     */
    private UsrtUserRecordTable newInstanceUserRecordTable = UsrtUserRecordTable.getEmptyInstance();

    /**
     * Constructor.
     */
    private Builder() {}

    /**
     * Constructor.
     *
     * @param source
     *          Source. Values are used in order to populate new instance.
     */
    private Builder(final SipPhonesRegistrarPageOptions source) {
      Arguments.checkNotNull(source, "source");

      this.selection = source.selection;
      this.directoryName = source.directoryName;
      this.newInstanceComment = source.newInstanceComment;
      this.newInstanceUserRecordTable = source.newInstanceUserRecordTable;
    }

    /**
     * Get {@code selection}.
     *
     * @return Value of {@code selection}.
     */
    public SipPhonesRegistrarSelection getSelection() {
      return this.selection;
    }

    /**
     * Set {@code selection}.
     *
     * @param selection
     *          Value to set.
     * @return This instance.
     */
    public Builder setSelection(final SipPhonesRegistrarSelection selection) {
      Arguments.checkNotNull(selection, "selection");

      this.selection = selection;
      return this;
    }

    /**
     * Get {@code directoryName}.
     *
     * @return Value of {@code directoryName}.
     */
    public Optional<CsObjectRecordName> getDirectoryName() {
      return this.directoryName;
    }

    /**
     * Set {@code directoryName}.
     *
     * @param directoryName
     *          Value to set.
     * @return This instance.
     */
    public Builder setDirectoryName(final Optional<CsObjectRecordName> directoryName) {
      Arguments.checkNotNull(directoryName, "directoryName");

      this.directoryName = directoryName;
      return this;
    }

    /**
     * Set {@code directoryName}.
     *
     * @param directoryName
     *          Value to set.
     * @return This instance.
     */
    public Builder setDirectoryName(final CsObjectRecordName directoryName) {
      // Null is rejected by Optional.of rather than by the null check in the Optional overload.
      return this.setDirectoryName(Optional.of(directoryName));
    }

    /**
     * Set {@link CsObjectRecordName} {@code directoryName} from string.
     *
     * @param directoryName String to parse.
     * @return This instance.
     */
    public Builder setDirectoryName(final String directoryName) {
      // The string is parsed by CsObjectRecordName.newInstance. Whatever that does with invalid
      // text surfaces here, not at build time.
      return this.setDirectoryName(CsObjectRecordName.newInstance(directoryName));
    }

    /**
     * Get {@code newInstanceComment}.
     *
     * @return Value of {@code newInstanceComment}.
     */
    public String getNewInstanceComment() {
      return this.newInstanceComment;
    }

    /**
     * Set {@code newInstanceComment}.
     *
     * @param newInstanceComment
     *          Value to set.
     * @return This instance.
     */
    public Builder setNewInstanceComment(final String newInstanceComment) {
      Arguments.checkNotNull(newInstanceComment, "newInstanceComment");

      this.newInstanceComment = newInstanceComment;
      return this;
    }

    /**
     * Get {@code newInstanceUserRecordTable}.
     *
     * @return Value of {@code newInstanceUserRecordTable}.
     */
    public UsrtUserRecordTable getNewInstanceUserRecordTable() {
      return this.newInstanceUserRecordTable;
    }

    /**
     * Set {@code newInstanceUserRecordTable}.
     *
     * @param newInstanceUserRecordTable
     *          Value to set.
     * @return This instance.
     */
    public Builder setNewInstanceUserRecordTable(final UsrtUserRecordTable newInstanceUserRecordTable) {
      Arguments.checkNotNull(newInstanceUserRecordTable, "newInstanceUserRecordTable");

      this.newInstanceUserRecordTable = newInstanceUserRecordTable;
      return this;
    }

    /**
     * Build instance. Does not change state of this builder.
     *
     * @return An instance of {@link SipPhonesRegistrarPageOptions}.
     */
    public SipPhonesRegistrarPageOptions build() {
      return new SipPhonesRegistrarPageOptions(this);
    }

    /**
     * Store {@link SipPhonesRegistrarPageOptions} instance.
     *
     * @return {@link Store}.
     */
    public Store store() {
      return this.build().store();
    }

    /**
     * Hash code.
     *
     * @see java.lang.Object#hashCode
     */
    @Override
    public int hashCode() {
      return this.build().hashCode();
    }

    /**
     * Equals.
     *
     * @see java.lang.Object#equals
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder _other = (Builder) obj;
      return this.build().equals(_other.build());
    }

    /**
     * To string.
     *
     *
     * @see java.lang.Object#toString
     */
    @Override
    public String toString() {
      return this.build().toString();
    }

  }

  /**
   * Values.
   *
   */
  private static enum Values implements StoreField {

    /**
     * Selection.
     */
    SELECTION("selection"),

    /**
     * Comment for new instance.
     */
    NEW_INSTANCE_COMMENT("newInstanceComment"),

    /**
     * Name for directory.
     */
    DIRECTORY_NAME("directoryName");

    private final StoreAddress address;

    /**
     * Constructor.
     *
     * @param address
     *          Address.
     */
    private Values(final String address) {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Stores.
   *
   */
  private static enum Stores implements StoreField {

    /**
     * User record table for new instance.
     */
    NEW_INSTANCE_USER_RECORD_TABLE("newInstanceUserRecordTable");

    private final StoreAddress address;

    /**
     * Constructor.
     *
     * @param address
     *          Address.
     */
    private Stores(final String address) {
      Arguments.checkNotNull(address, "address");

      this.address = StoreAddress.newInstance(address);
    }

    @Override
    public StoreAddress getAddress() {
      return this.address;
    }

  }

  /**
   * Default instance.
   */
  private static final SipPhonesRegistrarPageOptions DEFAULT_INSTANCE =
      new SipPhonesRegistrarPageOptions(Builder.newInstance());

  /**
   * Selection.
   */
  private final SipPhonesRegistrarSelection selection;

  /**
   * Name for directory.
   */
  private final Optional<CsObjectRecordName> directoryName;

  /**
   * Comment for new instance.
   */
  private final String newInstanceComment;

  /**
   * User record table for new instance.
   */
  private final UsrtUserRecordTable newInstanceUserRecordTable;

  /**
   * Zero means not yet computed.
   */
  private int hash;

}
