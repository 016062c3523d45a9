/*
 * Holds one HTTP header as a name and a value and converts it to and from a PbStore under the keys
 * "name" and "value". ContentType offers ready-made Content-Type headers. Equality and hashing use
 * the exact strings, so here two names that differ only in case count as unequal.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable HTTP header field: a name and its value, e.g. "Content-Type", "application/json".
 * Names compare case-insensitively in {@link HttpHeaderList}; this class keeps them as given.
 */
public final class HttpHeader {

  /**
   * Often used Content-Type headers.
   */
  public static final class ContentType {

    public static final String NAME = "Content-Type";

    /**
     * Created with newInstance when ContentType is first used; all of them share the name
     * "Content-Type" and differ only in value.
     */
    public static final HttpHeader APPLICATION_JSON = newInstance(NAME, "application/json");
    public static final HttpHeader APPLICATION_JSON_CHARSET_UTF8 = newInstance(NAME, "application/json; charset=utf-8");
    public static final HttpHeader APPLICATION_X_WWW_FORM_URL_ENCODED =
        newInstance(NAME, "application/x-www-form-urlencoded");
    public static final HttpHeader APPLICATION_X_WWW_FORM_URL_ENCODED_CHARSET_UTF8 =
        newInstance(NAME, "application/x-www-form-urlencoded; charset=utf-8");
    public static final HttpHeader TEXT_PLAIN_CHARSET_UTF8 = newInstance(NAME, "text/plain; charset=utf-8");

    private ContentType() {
      super();
    }
  }

  private final String name;
  private final String value;

  private int hash;

  public static HttpHeader newInstance(String name, String value) {
    return new HttpHeader(name, value);
  }

  /**
   * Both keys are required; the name is checked first, and a missing key throws
   * PbRestorationException naming that key.
   */
  public static HttpHeader restore(PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");

    PbOptional<String> name = store.getValue(Values.NAME.getAddress());
    if (!name.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
    }

    PbOptional<String> value = store.getValue(Values.VALUE.getAddress());
    if (!value.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.VALUE.getAddress());
    }

    return newInstance(name.get(), value.get());
  }

  private HttpHeader(String name, String value) {
    super();
    // The name must not be empty, while the value only has to be non-null, so an empty value is
    // accepted.
    PbArguments.checkNotEmpty(name, "name");
    PbArguments.checkNotNull(value, "value");
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return this.name;
  }

  public String getValue() {
    return this.value;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.NAME.getAddress(), this.name);
    storeBuilder.setValue(Values.VALUE.getAddress(), this.value);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    // Lazy hash: 0 means not computed, so the first call fills it in and later calls reuse it.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.name.hashCode();
      result = prime * result + this.value.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HttpHeader)) {
      return false;
    }
    HttpHeader other = (HttpHeader) obj;
    // Differing cached hashes prove the headers unequal; this is checked only when both have been
    // computed.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    return this.name.equals(other.name) && this.value.equals(other.value);
  }

  @Override
  public String toString() {
    // Name and value joined by a colon and a space, e.g. "Content-Type: application/json".
    return this.name + ": " + this.value;
  }

  private static enum Values implements PbStoreField {
    NAME("name"),
    VALUE("value");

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
