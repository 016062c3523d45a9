/*
 * Keeps FormField entries in an immutable list on top of PbBaseArrayList, with a mutable Builder.
 * The of() and copyOf() factories return one shared empty instance for empty input. store() writes
 * each field as a sub-store at an index-derived address. restore() goes through Builder.restore,
 * which drops entries that fail to restore. encodeToQueryString joins each field's encoded
 * parameter with '&' into an IriQuery, and encodeToContentBuffer turns that text into bytes in a
 * chosen charset.
 */
package de.galberex.http.form;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.iri.IriQuery;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FormFieldList extends PbBaseArrayList<FormField, FormFieldList.Builder, FormFieldList> {

  /**
   * Shared by of() and copyOf() for empty input, and, through copyToListImpl, by builders that are
   * empty when built.
   */
  private static final FormFieldList EMPTY_INSTANCE = new FormFieldList(ImmutableList.<FormField>of());

  public static FormFieldList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static FormFieldList of(FormField... elements) {
    PbArguments.checkNotNull(elements, "elements");
    if (elements.length == 0) {
      return getEmptyInstance();
    }
    // Guava's ImmutableList.copyOf throws NullPointerException on a null element, so a list never
    // holds null.
    return new FormFieldList(ImmutableList.copyOf(elements));
  }

  public static FormFieldList copyOf(Collection<FormField> collection) {
    PbArguments.checkNotNull(collection, "collection");
    if (collection.isEmpty()) {
      return getEmptyInstance();
    }
    return new FormFieldList(ImmutableList.copyOf(collection));
  }

  /**
   * Unrestorable entries are skipped rather than reported, so this never throws
   * PbRestorationException.
   */
  public static FormFieldList restore(PbStore store) {
    return FormFieldList.Builder.restore(store).build();
  }

  private FormFieldList(ImmutableList<FormField> list) {
    super(list);
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (FormField element : this.list) {
      // Each field's address is derived from its position and the list size, and entries are
      // written in list order.
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), element.store());
    }
    return storeBuilder.build();
  }

  public IriQuery encodeToQueryString() {
    // The flag puts '&' only between entries: fields a and b give "a&b", one field gives "a", and
    // an empty list gives an empty query.
    boolean separator = false;
    StringBuilder sb = new StringBuilder();
    for (FormField field : this.list) {
      if (separator) {
        sb.append('&');
      }
      sb.append(field.encodeToQueryStringParameter());
      separator = true;
    }
    return IriQuery.newInstance(sb.toString());
  }

  public PbBuffer encodeToContentBuffer(Charset charset) {
    IriQuery query = encodeToQueryString();
    // The charset alone decides the bytes; the query text is the same for any charset.
    return PbBuffer.Builder.newInstance().append(query.toString(), charset).build();
  }

  @Override
  public FormField[] toArray() {
    return this.list.toArray(new FormField[this.size()]);
  }

  @Override
  public String toString() {
    return store().toString();
  }

  @Override
  protected FormFieldList copyOfImpl(List<FormField> list) {
    return new FormFieldList(ImmutableList.copyOf(list));
  }

  @Override
  protected Builder copyToBuilderImpl(ImmutableList<FormField> list) {
    return new Builder(list);
  }

  public static final class Builder extends PbBaseArrayList.Builder<FormField, FormFieldList, Builder> {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<FormField> collection) {
      return new Builder(collection);
    }

    public static Builder copyOf(FormFieldList source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance(store.values().size());

      // A sub-store that throws PbRestorationException is dropped, so the result can be shorter
      // than the store; the kept fields follow store.stores() order.
      for (PbStore subStore : store.stores()) {
        try {
          builder.add(FormField.restore(subStore));
        } catch (PbRestorationException e) {
          // Ignored
        }
      }

      return builder;
    }

    private Builder() {
      super();
    }

    private Builder(int initialCapacity) {
      super(initialCapacity);
    }

    private Builder(Collection<FormField> collection) {
      super(collection);
    }

    private Builder(FormFieldList source) {
      super(source);
    }

    @Override
    public FormField[] toArray() {
      // The cast assumes the builder's backing list is an ArrayList; any other list type would
      // throw ClassCastException.
      return ((ArrayList<FormField>) this.list).toArray(new FormField[this.size()]);
    }

    /**
     * Each call builds a fresh immutable list, so the output reflects the builder's contents at
     * that moment, and later additions don't affect it.
     */
    public PbStore store() {
      return build().store();
    }

    public IriQuery encodeToQueryString() {
      return build().encodeToQueryString();
    }

    public PbBuffer encodeToContentBuffer(Charset charset) {
      return build().encodeToContentBuffer(charset);
    }

    @Override
    protected Builder copyOfImpl(List<FormField> list) {
      return copyOf(list);
    }

    @Override
    protected FormFieldList copyToListImpl(ArrayList<FormField> list) {
      // Goes through FormFieldList.copyOf, so an empty builder yields the shared empty instance.
      return FormFieldList.copyOf(list);
    }
  }
}
