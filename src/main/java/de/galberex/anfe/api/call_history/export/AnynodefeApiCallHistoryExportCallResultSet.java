/*
 * Holds an immutable set of export call results in a Guava ImmutableSet, and offers a mutable
 * Builder backed by a TreeSet for editing. Instances come from copyOf, fromString or
 * Builder.build. Both copyOf and build return one shared instance for empty input. The hash is
 * computed once and cached, and equals uses the cached hashes to reject unequal sets early.
 * Builder.hashCode, equals and toString each build a fresh snapshot, so they always reflect the
 * builder's current contents.
 */
package de.galberex.anfe.api.call_history.export;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class AnynodefeApiCallHistoryExportCallResultSet
  implements Iterable<AnynodefeApiCallHistoryExportCallResult> {

  /**
   * Shared instance that copyOf returns for every empty input, and so also Builder.build when the
   * builder is empty.
   */
  private static final AnynodefeApiCallHistoryExportCallResultSet EMPTY_INSTANCE =
    new AnynodefeApiCallHistoryExportCallResultSet(ImmutableSet.<AnynodefeApiCallHistoryExportCallResult>of());

  public static AnynodefeApiCallHistoryExportCallResultSet getEmptyInstance() {

    return EMPTY_INSTANCE;
  }

  /**
   * ImmutableSet.copyOf drops duplicates and keeps the input's iteration order; empty input
   * returns the shared empty instance instead of a new object.
   */
  public static AnynodefeApiCallHistoryExportCallResultSet copyOf(
    final Collection<AnynodefeApiCallHistoryExportCallResult> results) {

    PbArguments.checkNotNull(results, "results");

    if (results.isEmpty()) {

      return getEmptyInstance();
    }

    return new AnynodefeApiCallHistoryExportCallResultSet(ImmutableSet.copyOf(results));
  }

  /**
   * A present string is parsed; an absent one gives an absent result, not an empty set.
   */
  public static PbOptional<AnynodefeApiCallHistoryExportCallResultSet> fromString(
    final PbOptional<String> value) {

    PbArguments.checkNotNull(value, "str");

    if (value.isPresent()) {

      return PbOptional.of(fromString(value.get()));
    }

    return PbOptional.empty();
  }

  /**
   * Parses against every constant of the result type and keeps only the parsed values; an empty
   * parse still gives a new instance here, so compare results with equals rather than by identity
   * with getEmptyInstance.
   */
  public static AnynodefeApiCallHistoryExportCallResultSet fromString(
    final String value) {

    final PbEnumSets.ParseResult<AnynodefeApiCallHistoryExportCallResult> parseResult =
      PbEnumSets.parseAll(value, AnynodefeApiCallHistoryExportCallResult.values(), AnynodefeApiCallHistoryExportCallResult.class);

    return new AnynodefeApiCallHistoryExportCallResultSet(parseResult.values());
  }

  /**
   * Never null and immutable, so instances can be shared and the cached hash below stays valid.
   */
  private final ImmutableSet<AnynodefeApiCallHistoryExportCallResult> results;

  /**
   * Lazily cached hash of results; zero means not yet computed.
   */
  private int hash;

  private AnynodefeApiCallHistoryExportCallResultSet(
    final ImmutableSet<AnynodefeApiCallHistoryExportCallResult> results) {

    PbArguments.checkNotNull(results, "results");

    this.results = results;
  }

  public boolean isEmpty() {

    return results.isEmpty();
  }

  public int size() {

    return results.size();
  }

  public boolean contains(
    final AnynodefeApiCallHistoryExportCallResult result) {

    return results.contains(result);
  }

  public boolean containsAll(
    final AnynodefeApiCallHistoryExportCallResultSet set) {

    PbArguments.checkNotNull(set, "set");

    return results.containsAll(set.results);
  }

  @Override
  public Iterator<AnynodefeApiCallHistoryExportCallResult> iterator() {

    return results.iterator();
  }

  /**
   * Returns a new typed array sized to the current count, so writes to it do not reach this set.
   */
  public AnynodefeApiCallHistoryExportCallResult[] toArray() {

    return results.toArray(new AnynodefeApiCallHistoryExportCallResult[size()]);
  }

  /**
   * The builder holds its own sorted copy, so edits to it leave this set unchanged.
   */
  public Builder newBuilder() {

    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {

    // The field is read once into a local so one value is used throughout. A set whose real hash
    // is 0, such as the empty set, is simply recomputed on each call.
    int result = hash;

    if (result == 0) {

      result = results.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(
    final Object obj) {

    if (this == obj) {

      return true;
    }

    if (!(obj instanceof AnynodefeApiCallHistoryExportCallResultSet)) {

      return false;
    }

    final AnynodefeApiCallHistoryExportCallResultSet other = (AnynodefeApiCallHistoryExportCallResultSet) obj;

    // Equal sets have equal hashes, so two cached, nonzero, differing hashes prove inequality
    // without comparing elements; cached 17 and 42 return false at once, while a 0 on either side
    // falls through to the full comparison.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {

      return false;
    }

    if (!this.results.equals(other.results)) {

      return false;
    }

    return true;
  }

  @Override
  public String toString() {

    return PbEnumSets.toString(this.results);
  }

  /**
   * Mutable working copy for assembling a result set; build can be called repeatedly, and each
   * call takes a separate snapshot.
   */
  public static final class Builder {

    public static Builder newInstance() {

      return new Builder();
    }

    public static Builder copyOf(
      final Collection<AnynodefeApiCallHistoryExportCallResult> results) {

      return new Builder(results);
    }

    public static Builder copyOf(
      final AnynodefeApiCallHistoryExportCallResultSet source) {

      return new Builder(source);
    }

    /**
     * A TreeSet keeps elements in their natural ordering, so first, last, iteration, toArray and
     * the set produced by build all follow that order.
     */
    private final SortedSet<AnynodefeApiCallHistoryExportCallResult> results;

    private Builder() {

      this.results = new TreeSet<AnynodefeApiCallHistoryExportCallResult>();
    }

    private Builder(
      final Collection<AnynodefeApiCallHistoryExportCallResult> results) {

      PbArguments.checkNotNull(results, "results");

      this.results = new TreeSet<AnynodefeApiCallHistoryExportCallResult>(results);
    }

    private Builder(
      final AnynodefeApiCallHistoryExportCallResultSet source) {

      PbArguments.checkNotNull(source, "source");

      this.results = new TreeSet<AnynodefeApiCallHistoryExportCallResult>(source.results);
    }

    public int size() {

      return results.size();
    }

    public boolean isEmpty() {

      return results.isEmpty();
    }

    public boolean contains(
      final AnynodefeApiCallHistoryExportCallResult result) {

      PbArguments.checkNotNull(result, "result");

      return results.contains(result);
    }

    public boolean containsAll(
      final AnynodefeApiCallHistoryExportCallResultSet set) {

      PbArguments.checkNotNull(set, "set");

      return results.containsAll(set.results);
    }

    public boolean add(
      final AnynodefeApiCallHistoryExportCallResult result) {

      PbArguments.checkNotNull(result, "result");

      return results.add(result);
    }

    public boolean addAll(
      final AnynodefeApiCallHistoryExportCallResultSet set) {

      PbArguments.checkNotNull(set, "set");

      return results.addAll(set.results);
    }

    public boolean remove(
      final AnynodefeApiCallHistoryExportCallResult result) {

      PbArguments.checkNotNull(result, "result");

      return results.remove(result);
    }

    public boolean removeAll(
      final AnynodefeApiCallHistoryExportCallResultSet set) {

      PbArguments.checkNotNull(set, "set");

      return results.removeAll(set.results);
    }

    public boolean retainAll(
      final AnynodefeApiCallHistoryExportCallResultSet set) {

      PbArguments.checkNotNull(set, "set");

      return results.retainAll(set.results);
    }

    public void clear() {

      results.clear();
    }

    /**
     * TreeSet.first throws on an empty set, so emptiness is checked first and mapped to an absent
     * optional; last below does the same.
     */
    public PbOptional<AnynodefeApiCallHistoryExportCallResult> first() {

      return results.isEmpty()
        ? PbOptional.<AnynodefeApiCallHistoryExportCallResult>empty()
        : PbOptional.ofNullable(results.first());
    }

    public PbOptional<AnynodefeApiCallHistoryExportCallResult> last() {

      return results.isEmpty()
        ? PbOptional.<AnynodefeApiCallHistoryExportCallResult>empty()
        : PbOptional.ofNullable(results.last());
    }

    public Iterator<AnynodefeApiCallHistoryExportCallResult> iterator() {

      return results.iterator();
    }

    public AnynodefeApiCallHistoryExportCallResult[] toArray() {

      return results.toArray(new AnynodefeApiCallHistoryExportCallResult[size()]);
    }

    /**
     * Goes through copyOf, so an empty builder yields the shared empty instance, and later edits
     * to the builder do not affect the built set.
     */
    public AnynodefeApiCallHistoryExportCallResultSet build() {

      return AnynodefeApiCallHistoryExportCallResultSet.copyOf(this.results);
    }

    /**
     * Builds a snapshot on every call, so the hash changes as the builder is edited; a builder
     * stored in a hash-based collection must not be changed afterwards.
     */
    @Override
    public int hashCode() {

      return build().hashCode();
    }

    @Override
    public boolean equals(
      final Object obj) {

      if (this == obj) {

        return true;
      }

      if (!(obj instanceof Builder)) {

        return false;
      }

      // Compares contents by building both sides, so two builders with the same elements are equal
      // however they were filled.
      final Builder other = (Builder) obj;

      return build().equals(other.build());
    }

    @Override
    public String toString() {

      return build().toString();
    }
  }
}
