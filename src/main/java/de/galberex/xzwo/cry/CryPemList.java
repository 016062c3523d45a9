/*
 * Immutable list of CryPem entries backed by an ImmutableList. It can be parsed from PEM text,
 * turned back into bytes or lines, and saved to or restored from an array-shaped PbStore. Text
 * input is split into lines, and CryPem decodes entries one at a time from a mutable line builder.
 * Output concatenates each entry's buffer. The nested Builder gathers entries for the same
 * conversions, and restore goes through it, dropping entries that fail to restore.
 */
package de.galberex.xzwo.cry;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStrings;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CryPemList extends PbBaseArrayList<CryPem, CryPemList.Builder, CryPemList> {
    // ----------------------------------------------------------
    // Constants
    // ----------------------------------------------------------
    private static final CryPemList EMPTY_INSTANCE = new CryPemList(ImmutableList.of());

    // ----------------------------------------------------------
    // Static methods
    // ----------------------------------------------------------
    public static CryPemList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static CryPemList copyOf(final Collection<CryPem> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection returns the shared empty instance. Guava's ImmutableList.copyOf
        // rejects null elements.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new CryPemList(ImmutableList.copyOf(collection));
        }
    }

    public static CryPemList newInstanceFromBuffer(final PbBuffer buffer) throws PbParsingException {
        PbArguments.checkNotNull(buffer, "buffer");
        // The bytes are decoded as ASCII before the text is split into lines.
        final String str = PbStrings.fromAsciiBytes(buffer.toByteArray());
        return newInstanceFromString(str);
    }

    public static CryPemList newInstanceFromString(final String str) throws PbParsingException {
        // The split pattern accepts CRLF, LF and lone CR line ends, so A CRLF B CR C LF yields
        // lines A, B and C. String.split drops trailing empty strings, so a final line break adds
        // no empty line.
        PbArguments.checkNotNull(str, "str");
        // @formatter:off
        final PbStringList lines = PbStringList.of(str.split("\\r?\\n|\\r"));
        // @formatter:on
        return newInstanceFromStringList(lines);
    }

    public static CryPemList newInstanceFromStringList(final PbStringList lines) throws PbParsingException {
        PbArguments.checkNotNull(lines, "lines");

        final Builder result = Builder.newInstance();
        final PbStringList.Builder linesBuilder = lines.newBuilder();
        // The loop ends only once the builder is empty, so every decodeFromStringListImpl call
        // must remove at least one line. Calls that return no PEM add nothing and raise no error.
        while (!linesBuilder.isEmpty()) {
            final PbOptional<CryPem> pem = CryPem.decodeFromStringListImpl(linesBuilder);
            if (pem.isPresent()) {
                result.add(pem.get());
            }
        }

        return result.build();
    }

    public static CryPemList restore(final PbStore store) {
        // Builder.restore drops entries that fail to restore, so the result can be shorter than
        // the store.
        return Builder.restore(store).build();
    }

    // ----------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------
    private CryPemList(final ImmutableList<CryPem> list) {
        super(list);
    }

    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------
    public PbStore store() {
        // One sub-store per entry, in list order, which is the shape Builder.restore iterates
        // over.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final CryPem entry : list) {
            storeBuilder.appendStore(entry.store());
        }
        return storeBuilder.build();
    }

    public PbBuffer toBuffer() {
        // Entry buffers are joined in order with nothing inserted between them.
        final PbBuffer.Builder buffer = PbBuffer.Builder.newInstance();
        for (final CryPem pem : list) {
            buffer.append(pem.toBuffer());
        }
        return buffer.build();
    }

    private String generateString() {
        final PbBuffer buffer = toBuffer();
        return PbStrings.fromAsciiBytes(buffer.toByteArray());
    }

    /**
     * Renders the list to ASCII text and splits it with the parsing pattern, so the lines can be
     * passed back to newInstanceFromStringList.
     */
    public PbStringList toStringList() {
        // @formatter:off
        final PbStringList lines = PbStringList.of(generateString().split("\\r?\\n|\\r"));
        // @formatter:on
        return lines;
    }

    // ----------------------------------------------------------
    // Overridden Methods
    // ----------------------------------------------------------
    @Override
    public CryPem[] toArray() {
        // An array sized to size() is filled directly, with no second allocation.
        return list.toArray(new CryPem[size()]);
    }

    @Override
    public String toString() {
        // Shows the store form, not the PEM text that toBuffer produces.
        return store().toString();
    }

    // ----------------------------------------------------------
    // Template Methods
    // ----------------------------------------------------------
    @Override
    protected CryPemList copyOfImpl(final List<CryPem> list) {
        // Unlike copyOf, this allocates a new list even for empty input.
        return new CryPemList(ImmutableList.copyOf(list));
    }

    @Override
    protected CryPemList.Builder copyToBuilderImpl(final ImmutableList<CryPem> list) {
        return new CryPemList.Builder(list);
    }

    // ----------------------------------------------------------
    // Builder class
    // ----------------------------------------------------------
    public static final class Builder extends PbBaseArrayList.Builder<CryPem, CryPemList, Builder> {
        // ----------------------------------------------------------
        // Static methods
        // ----------------------------------------------------------
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<CryPem> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final CryPemList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The capacity is the store's length, and the final size is smaller when entries are
            // skipped.
            final Builder builder = newInstance(store.length());

            for (final PbStore subStore : store.stores()) {
                try {
                    // A PbRestorationException drops only that entry, and the remaining sub-stores
                    // are still restored.
                    builder.add(CryPem.restore(subStore));
                } catch (final PbRestorationException e) {
                    // Do not add invalid PEM entries.
                }
            }

            return builder;
        }

        // ----------------------------------------------------------
        // Constructor
        // ----------------------------------------------------------
        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<CryPem> collection) {
            super(collection);
        }

        private Builder(final CryPemList source) {
            super(source);
        }

        // ----------------------------------------------------------
        // Methods
        // ----------------------------------------------------------
        @Override
        public CryPem[] toArray() {
            return list.toArray(new CryPem[size()]);
        }

        public PbStore store() {
            // Builds a list first, so storing follows the same path as CryPemList.store.
            return build().store();
        }

        // ----------------------------------------------------------
        // Template Methods
        // ----------------------------------------------------------
        @Override
        protected Builder copyOfImpl(final List<CryPem> list) {
            return copyOf(list);
        }

        @Override
        protected CryPemList copyToListImpl(final ArrayList<CryPem> list) {
            // Goes through CryPemList.copyOf, so an empty builder builds the shared empty
            // instance.
            return CryPemList.copyOf(list);
        }
    }
}
