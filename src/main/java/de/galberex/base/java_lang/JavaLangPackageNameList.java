/*
 * Immutable list of PbJavaLangPackageName values with a mutable builder, plus conversion to and
 * from PbStore and JsonArray. Reading goes through the builder: restore and fromJson parse each
 * string entry into a package name, skip entries that yield nothing, and then build. Writing first
 * builds a list from a builder when needed, then emits one store value or JSON string per element
 * in list order.
 */
package de.galberex.base.java_lang;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.pb.java_lang.PbJavaLangPackageName;

@SuppressWarnings("javadoc")
public final class JavaLangPackageNameList extends PbBaseArrayList<PbJavaLangPackageName, JavaLangPackageNameList.Builder, JavaLangPackageNameList> implements Storable {
    
    public static final class Builder extends PbBaseArrayList.Builder<PbJavaLangPackageName, JavaLangPackageNameList, JavaLangPackageNameList.Builder> implements Storable {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }
        
        public static Builder copyOf(Collection<PbJavaLangPackageName> collection) {
            return new Builder(collection);
        }
        
        public static Builder copyOf(JavaLangPackageNameList source) {
            return new Builder(source);
        }

        @SuppressWarnings("synthetic-access")
        public static Builder restore(PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            // The capacity comes from store.stores().size() and only presizes the ArrayList; the
            // loop reads store.values() and drops each string for which fromString gives an empty
            // optional.
            Builder builder = newInstance(store.stores().size());
            for (String valueStr : store.values()) {
                PbOptional<PbJavaLangPackageName> value = PbJavaLangPackageName.fromString(valueStr);
                if (value.isPresent()) {
                    builder.add(value.get());
                }
            }
            return builder;
        }

        @SuppressWarnings("synthetic-access")
        public static Builder fromJson(JsonArray jsonArray) throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");
            Builder builder = newInstance(jsonArray.size());
            // Each entry is read with getString2 and then parsed. A PbConversionException from
            // either call skips only that entry, so a three-entry array whose middle entry fails
            // gives a two-element builder in the original order.
            for (int i=0; i < jsonArray.size(); ++i) {
                PbOptional<PbJavaLangPackageName> value;
                try {
                    value = PbJavaLangPackageName.fromString(jsonArray.getString2(i));
                } catch (PbConversionException ex) {
                    // Unconvertible entries are skipped
                    continue;
                }
                if (value.isPresent()) {
                    builder.add(value.get());
                }
            }
            return builder;
        }
        
        private Builder() {}
        
        private Builder(int initialCapacity) { super(initialCapacity); }
        
        /**
         * copyToBuilderImpl also ends up here, because an ImmutableList matches this Collection
         * overload.
         */
        private Builder(Collection<PbJavaLangPackageName> collection) {
            super(collection);
        }
        
        private Builder(JavaLangPackageNameList source) {
            super(source);
        }
        
        @Override
        public PbJavaLangPackageName[] toArray() {
            // An array of exactly size() is filled and returned, giving a new array that later
            // builder edits do not change.
            return list.toArray(new PbJavaLangPackageName[size()]);
        }

        @Override
        public PbStore store(PbStoreOptions options) {
            // Store and JSON output build a list first, so the builder and the list produce the
            // same form.
            return build().store(options);
        }

        public JsonArray toJson() {
            return build().toJson();
        }

        @Override
        protected Builder copyOfImpl(List<PbJavaLangPackageName> list) {
            return copyOf(list);
        }
        
        @SuppressWarnings("synthetic-access")
        @Override
        protected JavaLangPackageNameList copyToListImpl(ArrayList<PbJavaLangPackageName> list) {
            // This goes through copyOf, so an empty builder builds the shared empty instance.
            return JavaLangPackageNameList.copyOf(list);
        }
    }
    
    /**
     * copyOf returns this instance for every empty collection, so those empty results are the same
     * object.
     */
    private static final JavaLangPackageNameList EMPTY_INSTANCE = new JavaLangPackageNameList(ImmutableList.of());
    
    public static JavaLangPackageNameList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    @SuppressWarnings("synthetic-access")
    public static JavaLangPackageNameList copyOf(Collection<PbJavaLangPackageName> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes a snapshot, so later changes to the collection do not affect
        // the list; a null element makes it throw.
        return new JavaLangPackageNameList(ImmutableList.copyOf(collection));
    }
    
    public static JavaLangPackageNameList restore(PbStore store, PbRestoreOptions options) {
        return JavaLangPackageNameList.Builder.restore(store, options).build();
    }
    
    public static JavaLangPackageNameList fromJson(JsonArray jsonArray) throws PbConversionException {
        return JavaLangPackageNameList.Builder.fromJson(jsonArray).build();
    }

    private JavaLangPackageNameList(ImmutableList<PbJavaLangPackageName> list) {
        super(list);
    }
    
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index=0;
        // Element i, counted from 0 in list order, is stored at fromIndex(i, size()); for three
        // elements the addresses run from fromIndex(0, 3) to fromIndex(2, 3).
        for (PbJavaLangPackageName value : this.list) {
            storeBuilder.setValue(
                    PbStoreAddress.fromIndex(index++, size()), value);
        }
        return storeBuilder.build();
    }
    
    public JsonArray toJson() {
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        for (PbJavaLangPackageName value : this.list) {
            // Each element is written as its toString text, in list order.
            builder.add(value.toString());
        }
        return builder.build();
    }
    
    @Override
    public PbJavaLangPackageName[] toArray() {
        return list.toArray(new PbJavaLangPackageName[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected JavaLangPackageNameList copyOfImpl(List<PbJavaLangPackageName> list) {
        // Unlike copyOf, this always creates a new instance, even for an empty range.
        return new JavaLangPackageNameList(ImmutableList.copyOf(list));
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    protected Builder copyToBuilderImpl(ImmutableList<PbJavaLangPackageName> list) {
        return new Builder(list);
    }
    
}
