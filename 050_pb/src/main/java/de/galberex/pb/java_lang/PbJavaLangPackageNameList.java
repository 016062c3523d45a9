/*
 * Holds an immutable list of package names and converts it to and from a store and a JSON array.
 * The list class and its mutable Builder pass data to each other through copyOfImpl,
 * copyToBuilderImpl and copyToListImpl. Restoring goes through the Builder and then build().
 * Storing from a Builder works the other way round: it builds a list snapshot and stores that.
 * Both input paths drop elements that cannot be parsed into package names, so a restored list may
 * be shorter than its source.
 */
package de.galberex.pb.java_lang;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PbJavaLangPackageNameList
        extends PbBaseArrayList<PbJavaLangPackageName, PbJavaLangPackageNameList.Builder, PbJavaLangPackageNameList>
        implements PbToStoreConvertible {

    /**
     * Shared empty list returned for every empty copy, so empty results from copyOf are the same
     * object.
     */
    private final static PbJavaLangPackageNameList EMPTY_INSTANCE =
        new PbJavaLangPackageNameList(ImmutableList.<PbJavaLangPackageName>of());

    public static PbJavaLangPackageNameList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Throws through PbArguments on a null collection; an empty one gives EMPTY_INSTANCE and no
     * new object.
     */
    public static PbJavaLangPackageNameList copyOf(final Collection<PbJavaLangPackageName> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new PbJavaLangPackageNameList(ImmutableList.copyOf(collection));
    }

    /**
     * Any store value that does not parse is dropped by Builder.restore before the list is built.
     */
    public static PbJavaLangPackageNameList restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    /**
     * Elements that cannot be read as strings or parsed are skipped, as Builder.fromJson
     * describes.
     */
    public static PbJavaLangPackageNameList fromJson(final PbJsonArray jsonArray) throws PbConversionException {
        return Builder.fromJson(jsonArray).build();
    }

    private PbJavaLangPackageNameList(final ImmutableList<PbJavaLangPackageName> list) {
        super(list);
    }

    /**
     * Writes each name as its string form into a new array store, keeping list order; the options
     * argument does not change the output.
     */
    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final PbJavaLangPackageName value : list) {
            storeBuilder.appendValue(value.toString());
        }

        return storeBuilder.build();
    }

    /**
     * Uses the same string form per element as store, so fromJson can read back what this writes.
     */
    public PbJsonArray toJson() {
        final PbJsonArray.Builder builder = PbJsonArray.Builder.newInstance();
        for (final PbJavaLangPackageName value : list) {
            builder.add(value.toString());
        }
        return builder.build();
    }

    @Override
    public PbJavaLangPackageName[] toArray() {
        // The array is sized to size(), so toArray fills it and returns a typed array with no
        // extra slots.
        return list.toArray(new PbJavaLangPackageName[size()]);
    }

    @Override
    public String toString() {
        // Reuses the store form with the to-string options, so the text matches what store would
        // produce.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected PbJavaLangPackageNameList copyOfImpl(final List<PbJavaLangPackageName> list) {
        return new PbJavaLangPackageNameList(
            ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<PbJavaLangPackageName> list) {
        return new Builder(list);
    }

    /**
     * Mutable counterpart of the list; build() turns it into a PbJavaLangPackageNameList.
     */
    public static final class Builder
            extends PbBaseArrayList.Builder<PbJavaLangPackageName, PbJavaLangPackageNameList, PbJavaLangPackageNameList.Builder>
            implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<PbJavaLangPackageName> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final PbJavaLangPackageNameList source) {
            return new Builder(source);
        }

        /**
         * Presizes to store.length(), but only parsed values are added. For example, a store of
         * three strings where one fails fromString yields a builder of two.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.length());
            for (final String value : store.valueStrings()) {
                final PbOptional<PbJavaLangPackageName> valueTyped = PbJavaLangPackageName.fromString(value);
                if (valueTyped.isPresent()) {
                    builder.add(valueTyped.get());
                }
            }
            return builder;
        }

        /**
         * Each element is read with getString2 and parsed with fromString inside one try. A
         * PbConversionException from either call skips that element. A parse that returns empty is
         * also skipped, so the builder holds at most jsonArray.size() names.
         */
        public static PbJavaLangPackageNameList.Builder fromJson(final PbJsonArray jsonArray) throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");
            final Builder builder = newInstance(jsonArray.size());
            for (int ii = 0; ii < jsonArray.size(); ++ii) {
                final PbOptional<PbJavaLangPackageName> value;
                try {
                    value = PbJavaLangPackageName.fromString(jsonArray.getString2(ii));
                } catch (final PbConversionException excp) {
                    // silently ignore element that cannot be converted into target type
                    continue;
                }

                if (value.isPresent()) {
                    builder.add(value.get());
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<PbJavaLangPackageName> collection) {
            super(collection);
        }

        private Builder(final PbJavaLangPackageNameList source) {
            super(source);
        }

        @Override
        protected PbJavaLangPackageNameList.Builder copyOfImpl(final List<PbJavaLangPackageName> list) {
            return PbJavaLangPackageNameList.Builder.copyOf(list);
        }

        @Override
        protected PbJavaLangPackageNameList copyToListImpl(final ArrayList<PbJavaLangPackageName> list) {
            return PbJavaLangPackageNameList.copyOf(list);
        }

        @Override
        public PbJavaLangPackageName[] toArray() {
            return list.toArray(new PbJavaLangPackageName[size()]);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        public PbJsonArray toJson() {
            return build().toJson();
        }
    }

}
