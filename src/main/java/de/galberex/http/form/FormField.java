/*
 * Holds one validated form field (non-empty name, non-null value) and turns it into an encoded
 * "name=value" pair or into a PbStore, and back again through restore. store writes exactly the
 * two addresses that restore reads, so store followed by restore round-trips a field. restore
 * passes what it reads through newInstance, so a restored field goes through the same argument
 * checks as a new one. hashCode is computed lazily and cached in hash, and equals uses that cache
 * only as a shortcut.
 */
package de.galberex.http.form;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Immutable field of an HTML form: a name and its value, sent as application/x-www-form-urlencoded
 * (in a query string or a request body), e.g. "email=a%40example.com".
 */
public final class FormField {

  private final String name;
  private final String value;

  /**
   * Cached result of hashCode; 0 means not yet computed, so a field whose hash really is 0
   * recomputes it on every call.
   */
  private int hash;

  public static FormField newInstance(String name, String value) {
    return new FormField(name, value);
  }

  public static FormField restore(PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");

    // A missing entry raises an exception naming the missing address instead of falling back to a
    // default, so a store lacking either key never yields a field.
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

  private FormField(String name, String value) {
    super();
    // The name must be non-empty, while the value only has to be non-null, so "" is a valid value.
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

  /**
   * The field as "name=value", both encoded as application/x-www-form-urlencoded with UTF-8
   * (a space becomes '+').
   */
  public String encodeToQueryStringParameter() {
    // Example: name "a b" with value "x@y" gives "a+b=x%40y".
    return URLEncoder.encode(this.name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(this.value, StandardCharsets.UTF_8);
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.NAME.getAddress(), this.name);
    storeBuilder.setValue(Values.VALUE.getAddress(), this.value);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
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
    if (!(obj instanceof FormField)) {
      return false;
    }
    FormField other = (FormField) obj;
    // Hashes are compared only when both are already cached: different cached hashes prove
    // inequality, while equal ones still need the full comparison below.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    return this.name.equals(other.name) && this.value.equals(other.value);
  }

  @Override
  public String toString() {
    return encodeToQueryStringParameter();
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
