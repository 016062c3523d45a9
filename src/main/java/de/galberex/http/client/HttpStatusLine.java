/*
 * Represents a status line made of an HttpProtocolVersion, a numeric status code and a reason
 * phrase, serialisable to a PbStore. store() nests the protocol version as a sub-store under the
 * Stores address and puts the two scalars under the Values addresses. restore() reverses this: it
 * restores the nested version through HttpProtocolVersion.restore, then reads the code and the
 * phrase. Hash caching and the cached-hash shortcut in equals follow the same pattern as
 * HttpProtocolVersion.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class HttpStatusLine {

  private final HttpProtocolVersion protocolVersion;
  private final int statusCode;
  private final String reasonPhrase;

  /**
   * Lazily computed hash; 0 means not yet computed.
   */
  private int hash;

  public static HttpStatusLine newInstance(
      HttpProtocolVersion protocolVersion,
      int statusCode,
      String reasonPhrase) {
    return new HttpStatusLine(protocolVersion, statusCode, reasonPhrase);
  }

  public static HttpStatusLine restore(PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");

    // The protocol version must be present as a nested store; a plain value at that address does
    // not satisfy getStore.
    PbOptional<PbStore> protocolVersionStore = store.getStore(Stores.PROTOCOL_VERSION.getAddress());
    if (!protocolVersionStore.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Stores.PROTOCOL_VERSION.getAddress());
    }
    HttpProtocolVersion protocolVersion;
    try {
      protocolVersion = HttpProtocolVersion.restore(protocolVersionStore.get());
    } catch (PbRestorationException e) {
      throw PbRestorationException.newRestorationFailedInstance(Stores.PROTOCOL_VERSION.getAddress(), e);
    }

    // The status code is not range-checked, so any int such as 999 or -1 restores.
    PbOptional<Integer> statusCode = store.getValueInt(Values.STATUS_CODE.getAddress());
    if (!statusCode.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.getAddress());
    }

    PbOptional<String> reasonPhrase = store.getValue(Values.REASON_PHRASE.getAddress());
    if (!reasonPhrase.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.REASON_PHRASE.getAddress());
    }

    return newInstance(protocolVersion, statusCode.get(), reasonPhrase.get());
  }

  private HttpStatusLine(
      HttpProtocolVersion protocolVersion,
      int statusCode,
      String reasonPhrase) {
    super();
    // Both references are required; statusCode is unrestricted.
    PbArguments.checkNotNull(protocolVersion, "protocolVersion");
    PbArguments.checkNotNull(reasonPhrase, "reasonPhrase");
    this.protocolVersion = protocolVersion;
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
  }

  public HttpProtocolVersion getProtocolVersion() {
    return this.protocolVersion;
  }

  public int getStatusCode() {
    return this.statusCode;
  }

  public String getReasonPhrase() {
    return this.reasonPhrase;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The version is stored as its own sub-store rather than flattened, which matches the getStore
    // lookup in restore().
    storeBuilder.setStore(Stores.PROTOCOL_VERSION.getAddress(), this.protocolVersion.store());
    storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), this.statusCode);
    storeBuilder.setValue(Values.REASON_PHRASE.getAddress(), this.reasonPhrase);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Folds in protocolVersion's hash, which that object caches in turn.
      result = prime * result + this.protocolVersion.hashCode();
      result = prime * result + this.statusCode;
      result = prime * result + this.reasonPhrase.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HttpStatusLine)) {
      return false;
    }
    HttpStatusLine other = (HttpStatusLine) obj;
    // Cached hashes that differ prove inequality without comparing the fields.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    // The version is compared first, and its own equals may reject early through its cached hash.
    if (!this.protocolVersion.equals(other.protocolVersion)) {
      return false;
    }
    if (this.statusCode != other.statusCode) {
      return false;
    }
    if (!this.reasonPhrase.equals(other.reasonPhrase)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Nested-store addresses are kept apart from the scalar addresses in Values.
   */
  private static enum Stores implements PbStoreField {
    PROTOCOL_VERSION("protocolVersion");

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

  private static enum Values implements PbStoreField {
    STATUS_CODE("statusCode"),
    REASON_PHRASE("reasonPhrase");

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
