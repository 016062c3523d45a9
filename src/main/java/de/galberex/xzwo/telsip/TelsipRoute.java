/*
 * Describes one route as an immutable value: a TelMatch, an optional TelRewriteTable and an
 * optional CsObjectRecordName kept as siprtRouteName. Instances come only from the nested Builder,
 * which starts from a match-always rule and empty optionals, and newBuilder copies a route back
 * into a Builder for edits. store() writes the route into a PbStore under the addresses named in
 * Stores and Values, and restore reads those same addresses through Builder.restore. Equality and
 * hashing cover all three fields, and the hash is cached after first use.
 */
package de.galberex.xzwo.telsip;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.tel.match.TelMatch;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

public final class TelsipRoute {
  /**
   * Built from a fresh Builder, so it holds the match-always TelMatch with no rewrite table and no
   * route name, and getDefaultInstance hands out this one shared object.
   */
  private static final TelsipRoute DEFAULT_INSTANCE = new TelsipRoute(Builder.newInstance());

  public static TelsipRoute getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static TelsipRoute restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final TelMatch match;
  private final PbOptional<TelRewriteTable> rewriteTable;
  private final PbOptional<CsObjectRecordName> siprtRouteName;
  /**
   * Cached hash code where 0 means not yet computed, so a route whose real hash is 0 recomputes it
   * on each call.
   */
  private int hash;

  private TelsipRoute(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    match = builder.match;
    rewriteTable = builder.rewriteTable;
    siprtRouteName = builder.siprtRouteName;
  }

  public TelMatch getMatch() {
    return match;
  }

  public PbOptional<TelRewriteTable> getRewriteTable() {
    return rewriteTable;
  }

  public PbOptional<CsObjectRecordName> getSiprtRouteName() {
    return siprtRouteName;
  }

  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    // The match is always written, while each optional field is written only when present, so an
    // empty optional leaves no entry in the store.
    builder.setStore(Stores.MATCH.getAddress(), match.store());
    if (rewriteTable.isPresent()) {
      builder.setStore(Stores.REWRITE_TABLE.getAddress(), rewriteTable.get().store());
    }
    if (siprtRouteName.isPresent()) {
      builder.setValue(Values.SIPRT_ROUTE_NAME.getAddress(), siprtRouteName.get());
    }
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The field is read once into a local so the check and the result use the same value. Example:
    // a match hash of 5 with both optionals hashing to 0 gives 31+5 = 36, then 31*36 = 1116, then
    // 31*1116 = 34596.
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;
      h = prime * h + match.hashCode();
      h = prime * h + rewriteTable.hashCode();
      h = prime * h + siprtRouteName.hashCode();
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TelsipRoute)) {
      return false;
    }
    TelsipRoute other = (TelsipRoute) obj;
    // Cached hashes are compared only when both sides have already computed theirs; two differing
    // computed hashes prove inequality without touching the fields, otherwise the field checks
    // decide.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!match.equals(other.match)) {
      return false;
    }
    if (!rewriteTable.equals(other.rewriteTable)) {
      return false;
    }
    if (!siprtRouteName.equals(other.siprtRouteName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(TelsipRoute source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();

      // A store lacking the match entry keeps the builder's match-always default instead of
      // failing.
      PbOptional<PbStore> matchStore = store.getStore(Stores.MATCH.getAddress());
      if (matchStore.isPresent()) {
        builder.setMatch(TelMatch.restore(matchStore.get()));
      }

      PbOptional<PbStore> rewriteTableStore = store.getStore(Stores.REWRITE_TABLE.getAddress());
      if (rewriteTableStore.isPresent()) {
        builder.setRewriteTable(TelRewriteTable.restore(rewriteTableStore.get()));
      }

      // The name is read as a raw value and parsed by CsObjectRecordName.fromString, and only a
      // present result is set, so a missing value keeps the empty default.
      final PbOptional<CsObjectRecordName> siprtRouteName =
          CsObjectRecordName.fromString(store.getValue(Values.SIPRT_ROUTE_NAME.getAddress()));
      if (siprtRouteName.isPresent()) {
        builder.setSiprtRouteName(siprtRouteName);
      }

      return builder;
    }

    private TelMatch match;
    private PbOptional<TelRewriteTable> rewriteTable;
    private PbOptional<CsObjectRecordName> siprtRouteName;

    private Builder() {
      match = TelMatch.getMatchAlwaysInstance();
      rewriteTable = PbOptional.empty();
      siprtRouteName = PbOptional.empty();
    }

    /**
     * Copies the field references of an existing route; the setters then reassign only the
     * builder's own fields, so the source route stays as it was.
     */
    private Builder(TelsipRoute source) {
      PbArguments.checkNotNull(source, "source");
      match = source.match;
      rewriteTable = source.rewriteTable;
      siprtRouteName = source.siprtRouteName;
    }

    public TelMatch getMatch() {
      return match;
    }

    public Builder setMatch(TelMatch match) {
      PbArguments.checkNotNull(match, "match");
      this.match = match;
      return this;
    }

    public PbOptional<TelRewriteTable> getRewriteTable() {
      return rewriteTable;
    }

    public Builder setRewriteTable(PbOptional<TelRewriteTable> rewriteTable) {
      PbArguments.checkNotNull(rewriteTable, "rewriteTable");
      this.rewriteTable = rewriteTable;
      return this;
    }

    public Builder setRewriteTable(TelRewriteTable rewriteTable) {
      return setRewriteTable(PbOptional.of(rewriteTable));
    }

    public PbOptional<CsObjectRecordName> getSiprtRouteName() {
      return siprtRouteName;
    }

    public Builder setSiprtRouteName(PbOptional<CsObjectRecordName> siprtRouteName) {
      PbArguments.checkNotNull(siprtRouteName, "siprtRouteName");
      this.siprtRouteName = siprtRouteName;
      return this;
    }

    public Builder setSiprtRouteName(CsObjectRecordName siprtRouteName) {
      return setSiprtRouteName(PbOptional.of(siprtRouteName));
    }

    /**
     * Converts the string with CsObjectRecordName.newInstance before storing it as a present
     * optional.
     */
    public Builder setSiprtRouteName(String siprtRouteName) {
      return setSiprtRouteName(CsObjectRecordName.newInstance(siprtRouteName));
    }

    public TelsipRoute build() {
      return new TelsipRoute(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Hashing and equality on a builder build a route on every call, so two builders are equal
     * exactly when they would build equal routes.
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
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  private enum Stores implements PbStoreField {
    MATCH("match"),
    REWRITE_TABLE("rewriteTable");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  /**
   * Unlike the private Stores, which names nested stores, this public enum names the plain value
   * entry that holds the route name.
   */
  public enum Values implements PbStoreField {
    SIPRT_ROUTE_NAME("siprtRouteName");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
