/*
 * Models a relative distinguished name: an immutable, ordered list of attribute type and value
 * pairs, joined by '+' in text form. Instances come from the factories, from parse (which splits
 * on unquoted, unescaped '+') or from Builder, which collects pairs in a mutable list and calls
 * copyOf when build is called. The text forms keep the stored order, except that the canonical RFC
 * 2253 form sorts the pairs with COMPARATOR. equals and hashCode are both based on that canonical
 * string, so two instances holding the same pairs in a different order are equal.
 */
package de.galberex.crypt.auth;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class RelativeDistinguishedName {
  /**
   * A single shared empty instance, which copyOf returns for any empty list.
   */
  private static final RelativeDistinguishedName EMPTY_INSTANCE =
      new RelativeDistinguishedName(ImmutableList.<AttributeTypeAndValue>of());

  /**
   * Puts attributes that have an RFC 2253 keyword before those that do not, and orders attributes
   * within each group by their canonical strings. This makes the canonical output independent of
   * the order in which the attributes were added.
   */
  private static final Comparator<AttributeTypeAndValue> COMPARATOR = new Comparator<AttributeTypeAndValue>() {
    @Override
    public int compare(AttributeTypeAndValue o1, AttributeTypeAndValue o2) {
      boolean hasRfc2253Keyword1 = o1.hasRfc2253Keyword();
      boolean hasRfc2253Keyword2 = o2.hasRfc2253Keyword();
      if (hasRfc2253Keyword1 == hasRfc2253Keyword2) {
        return o1.toRfc2253CanonicalString().compareTo(o2.toRfc2253CanonicalString());
      }
      if (hasRfc2253Keyword1) {
        return -1;
      }
      return 1;
    }
  };

  public static RelativeDistinguishedName getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static RelativeDistinguishedName newInstance(AttributeTypeAndValue attribute) {
    return new RelativeDistinguishedName(ImmutableList.of(attribute));
  }

  /**
   * Empty input returns the shared empty instance, so reverse, subList and Builder.build never
   * create a second empty object.
   */
  public static RelativeDistinguishedName copyOf(List<AttributeTypeAndValue> attributes) {
    PbArguments.checkNotNull(attributes, "attributes");
    if (attributes.isEmpty()) {
      return getEmptyInstance();
    }
    return new RelativeDistinguishedName(ImmutableList.copyOf(attributes));
  }

  /**
   * Splits only at a '+' that is not the first character, is not preceded by a backslash and is
   * not inside double quotes. Empty input, a trailing '+' or "++" throws, so parse never returns
   * the empty instance. Trace for CN="a+b"+O=x: the '+' at index 5 follows one quote and is
   * skipped. The '+' at index 8 follows two quotes and splits, which gives CN="a+b" and O=x.
   */
  public static RelativeDistinguishedName parse(String str) throws PbParsingException {
    PbArguments.checkNotNull(str, "str");
    ArrayList<AttributeTypeAndValue> attributes = new ArrayList<>(3);
    int quoteCount = 0;
    int pos = 0;
    int attributeStart = 0;
    for (int nextPlus = str.indexOf('+'); nextPlus >= 0; nextPlus = str.indexOf('+', pos)) {
      for (int j = pos; j < nextPlus; j++) {
        // Counts only the quotes between the previous '+' and this one, so every character is
        // scanned once; a quote preceded by a backslash is not counted.
        if (str.charAt(j) == '"' && (j == 0 || str.charAt(j - 1) != '\\')) {
          quoteCount++;
        }
      }
      // A '+' at index 0 or after a backslash is never a separator and stays part of the current
      // attribute text.
      if (nextPlus > 0 && str.charAt(nextPlus - 1) != '\\') {
        // An odd quote count means the '+' is inside a quoted value.
        if (quoteCount % 2 == 1) {
          // Ignore plus signs between quotes.
        }
        else {
          String attributeStr = str.substring(attributeStart, nextPlus);
          // Two separators in a row, or a separator right after the start of the string, leave an
          // empty piece here.
          if (attributeStr.isEmpty()) {
            throw PbParsingException.newInstance("Empty attribute found: " + str);
          }
          attributes.add(AttributeTypeAndValue.parse(attributeStr));
          attributeStart = nextPlus + 1;
          // Counting starts again after a split; after a skipped '+' the count carries on, so the
          // quote parity stays correct across several quoted pluses.
          quoteCount = 0;
        }
      }
      pos = nextPlus + 1;
    }
    // The text after the last split is always the final attribute, and it must not be empty.
    String attributeStr = str.substring(attributeStart);
    if (attributeStr.isEmpty()) {
      throw PbParsingException.newInstance("Empty attribute found: " + str);
    }
    attributes.add(AttributeTypeAndValue.parse(attributeStr));
    return RelativeDistinguishedName.copyOf(attributes);
  }

  /**
   * Looks only at attributes whose type is an ObjectIdentifier and returns the value of the first
   * match in list order. It is static so that Builder can search its own mutable list with it.
   */
  private static PbOptional<String> findAttribute(List<AttributeTypeAndValue> attributes, ObjectIdentifier oid) {
    PbArguments.checkNotNull(oid, "oid");
    for (AttributeTypeAndValue attribute : attributes) {
      if (attribute.getType() instanceof ObjectIdentifier) {
        ObjectIdentifier attributeOid = (ObjectIdentifier) attribute.getType();
        if (attributeOid.equals(oid)) {
          return PbOptional.of(attribute.getValue());
        }
      }
    }
    return PbOptional.empty();
  }

  private final ImmutableList<AttributeTypeAndValue> attributes;
  /**
   * Holds the cached hashCode, with 0 meaning not yet computed; if the canonical string really
   * hashes to 0, the value is recomputed on each call.
   */
  private int hash;

  private RelativeDistinguishedName(ImmutableList<AttributeTypeAndValue> attributes) {
    PbArguments.checkNotNull(attributes, "attributes");
    this.attributes = attributes;
  }

  public boolean isEmpty() {
    return attributes.isEmpty();
  }

  public int size() {
    return attributes.size();
  }

  public boolean contains(AttributeTypeAndValue attribute) {
    return attributes.contains(attribute);
  }

  public boolean containsAll(RelativeDistinguishedName list) {
    PbArguments.checkNotNull(list, "list");
    return attributes.containsAll(list.attributes);
  }

  public int indexOf(AttributeTypeAndValue attribute) {
    PbArguments.checkNotNull(attribute, "attribute");
    return attributes.indexOf(attribute);
  }

  public int lastIndexOf(AttributeTypeAndValue attribute) {
    PbArguments.checkNotNull(attribute, "attribute");
    return attributes.lastIndexOf(attribute);
  }

  public PbOptional<String> findAttribute(ObjectIdentifier oid) {
    return findAttribute(attributes, oid);
  }

  public AttributeTypeAndValue get(int index) {
    return attributes.get(index);
  }

  public Iterator<AttributeTypeAndValue> iterator() {
    return attributes.iterator();
  }

  public ListIterator<AttributeTypeAndValue> listIterator() {
    return attributes.listIterator();
  }

  public ListIterator<AttributeTypeAndValue> listIterator(int index) {
    return attributes.listIterator(index);
  }

  /**
   * Builds a new instance with the attributes in reverse order; for example, CN=a+O=b becomes
   * O=b+CN=a, which is equal to the original because equality ignores order.
   */
  public RelativeDistinguishedName reverse() {
    return RelativeDistinguishedName.copyOf(attributes.reverse());
  }

  public RelativeDistinguishedName subList(int fromIndex, int toIndex) {
    return RelativeDistinguishedName.copyOf(attributes.subList(fromIndex, toIndex));
  }

  public AttributeTypeAndValue[] toArray() {
    return attributes.toArray(new AttributeTypeAndValue[size()]);
  }

  /**
   * Keeps the stored order and joins the pairs with " + ", whereas the RFC 2253 form below joins
   * them with a bare '+'.
   */
  public String toRfc1779String() {
    if (attributes.size() == 1) {
      return attributes.get(0).toRfc1779String();
    }
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < attributes.size(); i++) {
      if (i != 0) {
        builder.append(" + ");
      }
      builder.append(attributes.get(i).toRfc1779String());
    }
    return builder.toString();
  }

  public String toRfc2253String() {
    return toRfc2253String(false);
  }

  /**
   * A single attribute skips both the builder and the sorting. With canonical set to true, the
   * output depends only on which pairs are present, not on their order.
   */
  public String toRfc2253String(boolean canonical) {
    if (attributes.size() == 1) {
      return canonical ? attributes.get(0).toRfc2253CanonicalString() : attributes.get(0).toRfc2253String();
    }
    StringBuilder builder = new StringBuilder();
    if (!canonical) {
      for (int i = 0; i < attributes.size(); i++) {
        if (i != 0) {
          builder.append('+');
        }
        builder.append(attributes.get(i).toRfc2253String());
      }
    }
    else {
      // Sorts a copy because the stored ImmutableList cannot be reordered and the original order
      // must stay intact for the other text forms.
      ArrayList<AttributeTypeAndValue> sortedAttributes = new ArrayList<>(attributes);
      Collections.sort(sortedAttributes, COMPARATOR);
      for (int i = 0; i < sortedAttributes.size(); i++) {
        if (i != 0) {
          builder.append('+');
        }
        builder.append(sortedAttributes.get(i).toRfc2253CanonicalString());
      }
    }
    return builder.toString();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Computed from the same canonical string that equals compares, so equal instances always get
    // equal hash codes.
    int result = hash;
    if (result == 0) {
      result = toRfc2253String(true).hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RelativeDistinguishedName)) {
      return false;
    }
    RelativeDistinguishedName other = (RelativeDistinguishedName) obj;
    // If both hashes are already cached and they differ, the canonical strings must differ too, so
    // the costly string comparison can be skipped.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (attributes.size() != other.attributes.size()) {
      return false;
    }
    // Both canonical strings are rebuilt and sorted on every call; only the hash value is cached.
    String canonicalStr = toRfc2253String(true);
    String otherCanonicalStr = other.toRfc2253String(true);
    if (!canonicalStr.equals(otherCanonicalStr)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    if (attributes.size() == 1) {
      return attributes.get(0).toString();
    }
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < attributes.size(); i++) {
      if (i != 0) {
        builder.append(" + ");
      }
      builder.append(attributes.get(i).toString());
    }
    return builder.toString();
  }

  /**
   * A mutable counterpart that wraps an ArrayList. Each add and set rejects null attributes, and
   * it produces an immutable instance only when build is called.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<? extends AttributeTypeAndValue> attributes) {
      return new Builder(attributes);
    }

    public static Builder copyOf(RelativeDistinguishedName source) {
      return new Builder(source);
    }

    private final List<AttributeTypeAndValue> attributes;

    private Builder() {
      attributes = new ArrayList<>();
    }

    private Builder(int initialCapacity) {
      attributes = new ArrayList<>(initialCapacity);
    }

    /**
     * Copies the collection, so later changes to the caller's collection do not reach the builder.
     */
    private Builder(Collection<? extends AttributeTypeAndValue> attributes) {
      PbArguments.checkNotNull(attributes, "attributes");
      this.attributes = new ArrayList<>(attributes);
    }

    /**
     * Copies the source's attributes, so editing the builder never changes source.
     */
    private Builder(RelativeDistinguishedName source) {
      PbArguments.checkNotNull(source, "source");
      this.attributes = new ArrayList<>(source.attributes);
    }

    public int size() {
      return attributes.size();
    }

    public boolean isEmpty() {
      return attributes.isEmpty();
    }

    public boolean contains(AttributeTypeAndValue attribute) {
      PbArguments.checkNotNull(attribute, "attribute");
      return attributes.contains(attribute);
    }

    public boolean containsAll(RelativeDistinguishedName list) {
      PbArguments.checkNotNull(list, "list");
      return attributes.containsAll(list.attributes);
    }

    public boolean add(AttributeTypeAndValue attribute) {
      PbArguments.checkNotNull(attribute, "attribute");
      return attributes.add(attribute);
    }

    public void add(int index, AttributeTypeAndValue attribute) {
      PbArguments.checkNotNull(attribute, "attribute");
      attributes.add(index, attribute);
    }

    public boolean addAll(RelativeDistinguishedName list) {
      PbArguments.checkNotNull(list, "list");
      return attributes.addAll(list.attributes);
    }

    public boolean addAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return attributes.addAll(builder.attributes);
    }

    public boolean addAll(Collection<AttributeTypeAndValue> attributes) {
      PbArguments.checkNotNull(attributes, "attributes");
      return this.attributes.addAll(attributes);
    }

    public boolean addAll(int index, RelativeDistinguishedName list) {
      PbArguments.checkNotNull(list, "list");
      return attributes.addAll(index, list.attributes);
    }

    public boolean addAll(int index, Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return attributes.addAll(index, builder.attributes);
    }

    public boolean addAll(int index, Collection<AttributeTypeAndValue> attributes) {
      PbArguments.checkNotNull(attributes, "attributes");
      return this.attributes.addAll(index, attributes);
    }

    public boolean remove(AttributeTypeAndValue attribute) {
      PbArguments.checkNotNull(attribute, "attribute");
      return attributes.remove(attribute);
    }

    /**
     * Returns the removed element wrapped in PbOptional; an index out of range throws from
     * ArrayList.remove rather than giving an empty result.
     */
    public PbOptional<AttributeTypeAndValue> remove(int index) {
      return PbOptional.ofNullable(attributes.remove(index));
    }

    public boolean removeAll(RelativeDistinguishedName list) {
      PbArguments.checkNotNull(list, "list");
      return attributes.removeAll(list.attributes);
    }

    public boolean removeAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return attributes.removeAll(builder.attributes);
    }

    public boolean removeAll(Collection<AttributeTypeAndValue> attributes) {
      PbArguments.checkNotNull(attributes, "attributes");
      return this.attributes.removeAll(attributes);
    }

    public boolean retainAll(RelativeDistinguishedName list) {
      PbArguments.checkNotNull(list, "list");
      return attributes.retainAll(list.attributes);
    }

    public boolean retainAll(Builder builder) {
      PbArguments.checkNotNull(builder, "builder");
      return attributes.retainAll(builder.attributes);
    }

    public boolean retainAll(Collection<AttributeTypeAndValue> attributes) {
      PbArguments.checkNotNull(attributes, "attributes");
      return this.attributes.retainAll(attributes);
    }

    public void clear() {
      attributes.clear();
    }

    public AttributeTypeAndValue get(int index) {
      return attributes.get(index);
    }

    public AttributeTypeAndValue set(int index, AttributeTypeAndValue attribute) {
      PbArguments.checkNotNull(attribute, "attribute");
      return attributes.set(index, attribute);
    }

    public int indexOf(AttributeTypeAndValue attribute) {
      PbArguments.checkNotNull(attribute, "attribute");
      return attributes.indexOf(attribute);
    }

    public int lastIndexOf(AttributeTypeAndValue attribute) {
      PbArguments.checkNotNull(attribute, "attribute");
      return attributes.lastIndexOf(attribute);
    }

    public PbOptional<String> findAttribute(ObjectIdentifier oid) {
      return RelativeDistinguishedName.findAttribute(attributes, oid);
    }

    public Iterator<AttributeTypeAndValue> iterator() {
      return attributes.iterator();
    }

    public ListIterator<AttributeTypeAndValue> listIterator() {
      return attributes.listIterator();
    }

    public ListIterator<AttributeTypeAndValue> listIterator(int index) {
      return attributes.listIterator(index);
    }

    /**
     * Returns an independent builder holding a copy of the range, so changes to it do not reach
     * this builder.
     */
    public Builder subList(int fromIndex, int toIndex) {
      return new Builder(attributes.subList(fromIndex, toIndex));
    }

    public AttributeTypeAndValue[] toArray() {
      return attributes.toArray(new AttributeTypeAndValue[size()]);
    }

    /**
     * Each call makes a new immutable snapshot, so further changes to the builder do not affect
     * instances already built.
     */
    public RelativeDistinguishedName build() {
      return RelativeDistinguishedName.copyOf(attributes);
    }

    @Override
    public int hashCode() {
      // Builds a snapshot on every call, so the hash follows the current contents and changes
      // whenever the builder is modified.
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
      // Two builders are equal when they hold the same pairs in any order, matching the equality
      // of the built instances.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
