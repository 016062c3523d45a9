/*
 * Represents one CSV row as an immutable ordered list of CsvRecordField values, with list-style
 * queries that delegate to a Guava ImmutableList. The nested Builder wraps a private ArrayList
 * that offers the usual editing operations, and build() snapshots it through copyOf. copyOf maps
 * any empty input to one shared empty instance. store() writes each field under an index-based
 * address, and restore reads the store's values back in iteration order, dropping any that
 * CsvRecordField.fromString cannot parse. The hash is cached lazily, and equals uses the cached
 * values to reject unequal records early.
 */
package de.galberex.anfe.csv;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class CsvRecord implements Iterable<CsvRecordField> {

  private final ImmutableList<CsvRecordField> fields;
  /**
   * Lazily cached fields.hashCode(), where 0 means not yet computed; a real hash of 0 is
   * recomputed on each call.
   */
  private int hash;

  private static final CsvRecord EMPTY_INSTANCE = new CsvRecord(ImmutableList
      .<CsvRecordField> of());
  /**
   * A one-field record whose single field is created from the text "Column 0".
   */
  private static final CsvRecord DEFAULT_HEAD_DATA_INSTANCE = new CsvRecord(
      ImmutableList.of(CsvRecordField
          .newInstance("Column 0")));

  public static CsvRecord getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static CsvRecord getDefaultHeadDataInstance() {
    return DEFAULT_HEAD_DATA_INSTANCE;
  }

  /**
   * An empty list returns the shared EMPTY_INSTANCE instead of a new object. Otherwise Guava's
   * ImmutableList.copyOf takes a snapshot and throws NullPointerException if any element is null.
   */
  public static CsvRecord copyOf(final List<CsvRecordField> fields) {
    checkNotNull(fields, "fields");
    if (fields.isEmpty()) {
      return getEmptyInstance();
    }
    return new CsvRecord(ImmutableList.<CsvRecordField> copyOf(fields));
  }

  public static CsvRecord restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private CsvRecord(final ImmutableList<CsvRecordField> fields) {
    checkNotNull(fields, "fields");
    this.fields = fields;
  }

  public boolean isEmpty() {
    return fields.isEmpty();
  }

  public int size() {
    return fields.size();
  }

  public boolean contains(final CsvRecordField field) {
    return fields.contains(field);
  }

  public boolean containsAll(final CsvRecord list) {
    checkNotNull(list, "list");
    return fields.containsAll(list.fields);
  }

  public int indexOf(final CsvRecordField field) {
    checkNotNull(field, "field");
    return fields.indexOf(field);
  }

  public int lastIndexOf(final CsvRecordField field) {
    checkNotNull(field, "field");
    return fields.lastIndexOf(field);
  }

  public CsvRecordField get(final int index) {
    return fields.get(index);
  }

  @Override
  public Iterator<CsvRecordField> iterator() {
    return fields.iterator();
  }

  public ListIterator<CsvRecordField> listIterator() {
    return fields.listIterator();
  }

  public ListIterator<CsvRecordField> listIterator(final int index) {
    return fields.listIterator(index);
  }

  /**
   * Goes through copyOf, so a reversed empty record is the shared empty instance; for example,
   * fields [a, b, c] give [c, b, a].
   */
  public CsvRecord reverse() {
    return copyOf(fields.reverse());
  }

  /**
   * Bounds follow List.subList, so an invalid range throws IndexOutOfBoundsException, and
   * fromIndex equal to toIndex yields the shared empty instance.
   */
  public CsvRecord subList(final int fromIndex, final int toIndex) {
    return copyOf(fields.subList(fromIndex, toIndex));
  }

  /**
   * Returns a new array sized to the field count, so writing to the array does not change the
   * record.
   */
  public CsvRecordField[] toArray() {
    return fields.toArray(new CsvRecordField[size()]);
  }

  /**
   * Addresses are built from each position together with the total count; for example, three
   * fields are stored at fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final CsvRecordField field : fields) {
      // The post-increment makes the first field use index 0 and advances the index for the next
      // field.
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), field);
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      result = fields.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CsvRecord)) {
      return false;
    }
    final CsvRecord other = (CsvRecord)obj;
    // When both hashes are already cached and differ, the records cannot be equal, so the list
    // comparison is skipped.
    if (hash != 0 && other.hash != 0 && (hash != other.hash)) {
      return false;
    }
    if (!fields.equals(other.fields)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Mutable, ArrayList-backed editor for a record. Each constructor copies its input into a new
   * list that only this builder holds, and build() copies it again.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(final int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(final Collection<? extends CsvRecordField> fields) {
      return new Builder(fields);
    }

    public static Builder copyOf(final CsvRecord source) {
      return new Builder(source);
    }

    /**
     * store.stores().size() only presizes the list. Values are added in the store's iteration
     * order, and any value that does not parse is skipped, so the builder can end up shorter than
     * the store.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = newInstance(store.stores().size());
      for (final String fieldValue : store.values()) {
        final PbOptional<CsvRecordField> field = CsvRecordField.fromString(fieldValue);
        if (field.isPresent()) {
          builder.add(field.get());
        }
      }
      return builder;
    }

    private final List<CsvRecordField> fields;

    private Builder() {
      fields = new ArrayList<CsvRecordField>();
    }

    private Builder(final int initialCapacity) {
      fields = new ArrayList<CsvRecordField>(initialCapacity);
    }

    private Builder(final Collection<? extends CsvRecordField> fields) {
      checkNotNull(fields, "fields");
      this.fields = new ArrayList<CsvRecordField>(fields);
    }

    private Builder(final CsvRecord source) {
      checkNotNull(source, "source");
      // The source's ImmutableList cannot be edited, so its elements are copied into an ArrayList
      // that this builder can change.
      fields = new ArrayList<CsvRecordField>(source.fields);
    }

    public int size() {
      return fields.size();
    }

    public boolean isEmpty() {
      return fields.isEmpty();
    }

    public boolean contains(final CsvRecordField field) {
      checkNotNull(field, "field");
      return fields.contains(field);
    }

    public boolean containsAll(final CsvRecord list) {
      checkNotNull(list, "list");
      return fields.containsAll(list.fields);
    }

    /**
     * Only the single field argument is null-checked here; the addAll overloads check just the
     * collection argument itself.
     */
    public boolean add(final CsvRecordField field) {
      checkNotNull(field, "field");
      return fields.add(field);
    }

    public void add(final int index, final CsvRecordField field) {
      checkNotNull(field, "field");
      fields.add(index, field);
    }

    public boolean addAll(final CsvRecord list) {
      checkNotNull(list, "list");
      return fields.addAll(list.fields);
    }

    public boolean addAll(final Builder builder) {
      checkNotNull(builder, "builder");
      return fields.addAll(builder.fields);
    }

    public boolean addAll(final Collection<CsvRecordField> fields) {
      checkNotNull(fields, "fields");
      return this.fields.addAll(fields);
    }

    public boolean addAll(final int index, final CsvRecord list) {
      checkNotNull(list, "list");
      return fields.addAll(index, list.fields);
    }

    public boolean addAll(final int index, final Builder builder) {
      checkNotNull(builder, "builder");
      return fields.addAll(index, builder.fields);
    }

    public boolean addAll(final int index, final Collection<CsvRecordField> fields) {
      checkNotNull(fields, "fields");
      return this.fields.addAll(index, fields);
    }

    public boolean remove(final CsvRecordField field) {
      checkNotNull(field, "field");
      return fields.remove(field);
    }

    public CsvRecordField remove(final int index) {
      return fields.remove(index);
    }

    public boolean removeAll(final CsvRecord list) {
      checkNotNull(list, "list");
      return fields.removeAll(list.fields);
    }

    public boolean removeAll(final Builder builder) {
      checkNotNull(builder, "builder");
      return fields.removeAll(builder.fields);
    }

    public boolean removeAll(final Collection<CsvRecordField> fields) {
      checkNotNull(fields, "fields");
      return this.fields.removeAll(fields);
    }

    public boolean retainAll(final CsvRecord list) {
      checkNotNull(list, "list");
      return fields.retainAll(list.fields);
    }

    public boolean retainAll(final Builder builder) {
      checkNotNull(builder, "builder");
      return fields.retainAll(builder.fields);
    }

    public boolean retainAll(final Collection<CsvRecordField> fields) {
      checkNotNull(fields, "fields");
      return this.fields.retainAll(fields);
    }

    public void clear() {
      fields.clear();
    }

    public CsvRecordField get(final int index) {
      return fields.get(index);
    }

    public CsvRecordField set(final int index, final CsvRecordField field) {
      checkNotNull(field, "field");
      return fields.set(index, field);
    }

    public int indexOf(final CsvRecordField field) {
      checkNotNull(field, "field");
      return fields.indexOf(field);
    }

    public int lastIndexOf(final CsvRecordField field) {
      checkNotNull(field, "field");
      return fields.lastIndexOf(field);
    }

    public Iterator<CsvRecordField> iterator() {
      return fields.iterator();
    }

    public ListIterator<CsvRecordField> listIterator() {
      return fields.listIterator();
    }

    public ListIterator<CsvRecordField> listIterator(final int index) {
      return fields.listIterator(index);
    }

    /**
     * Copies the subList view into a new Builder, so editing the result leaves this builder
     * unchanged and the view is not kept alive.
     */
    public Builder subList(final int fromIndex, final int toIndex) {
      return new Builder(fields.subList(fromIndex, toIndex));
    }

    public CsvRecordField[] toArray() {
      return fields.toArray(new CsvRecordField[size()]);
    }

    /**
     * Snapshots the current fields through CsvRecord.copyOf, so later edits to this builder do not
     * reach the returned record, and an empty builder yields the shared empty instance.
     */
    public CsvRecord build() {
      return CsvRecord.copyOf(fields);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a record on each call, so the hash follows the current contents and changes as fields
     * are added or removed.
     */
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
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
