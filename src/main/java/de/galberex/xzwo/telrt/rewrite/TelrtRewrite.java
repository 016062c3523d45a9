/*
 * Represents a rewrite rule as a value of five fields (a segment list, a display-name handling
 * mode, an optional display name, a tag source and an optional tag rewrite), built only through
 * the nested Builder. It converts to and from a PbStore and can be written as JSON.
 * Builder.restore reads each field at the addresses in the Values and Stores enums and keeps the
 * builder default for any field it cannot read. store() writes those same addresses back and skips
 * the two optionals when they are empty. The address strings double as JSON keys in toJson, so
 * renaming one changes both the stored form and the JSON form.
 */
package de.galberex.xzwo.telrt.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.pb.tag.PbTagRewrite;

public final class TelrtRewrite
{
    /**
     * Holds only the Builder defaults: an empty segment list, DEFAULT handling and tag source, no
     * display name and no tag rewrite.
     */
    private static final TelrtRewrite DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelrtRewrite getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Fields missing from the store keep the Builder defaults, so restoring an empty store gives a
     * value equal to getDefaultInstance().
     */
    public static TelrtRewrite restore(final PbStore store)
    {
        return Builder.restore(store).build();
    }

    private final TelrtRewriteSegmentList segments;
    private final TelrtRewriteDisplayNameHandling displayNameHandling;
    private final PbOptional<String> displayName;
    private final TelrtRewriteTagSource tagSource;
    private final PbOptional<PbTagRewrite> tagRewrite;

    /**
     * Lazily cached hash where 0 means not yet computed, so a value whose real hash is 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Copies the builder's references; builder setters reassign rather than mutate their fields,
     * so later builder calls leave this instance unchanged.
     */
    private TelrtRewrite(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        segments = builder.segments;
        displayNameHandling = builder.displayNameHandling;
        displayName = builder.displayName;
        tagSource = builder.tagSource;
        tagRewrite = builder.tagRewrite;
    }

    public TelrtRewriteSegmentList getSegments()
    {
        return segments;
    }

    public TelrtRewriteDisplayNameHandling getDisplayNameHandling()
    {
        return displayNameHandling;
    }

    public PbOptional<String> getDisplayName()
    {
        return displayName;
    }

    public TelrtRewriteTagSource getTagSource()
    {
        return tagSource;
    }

    public PbOptional<PbTagRewrite> getTagRewrite()
    {
        return tagRewrite;
    }

    /**
     * Segments and tag rewrite are nested as child stores through their own store(), while the
     * enums are written as plain values; an empty optional leaves its address unset, which restore
     * turns back into an empty optional.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.SEGMENTS.getAddress(), segments.store());
        storeBuilder.setValue(Values.DISPLAY_NAME_HANDLING.getAddress(), displayNameHandling);
        if(displayName.isPresent())
        {
            // The unwrapped string is passed here, not the whole optional.
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        storeBuilder.setValue(Values.TAG_SOURCE.getAddress(), tagSource);
        if(tagRewrite.isPresent())
        {
            storeBuilder.setStore(Stores.TAG_REWRITE.getAddress(), tagRewrite.get().store());
        }

        return storeBuilder.build();
    }

    /**
     * Mirrors store(), but writes enums by their toString names and the nested parts through their
     * own toJson, keyed by the same address strings.
     */
    public JsonObject toJson()
    {
        final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        jsonBuilder.putArray(Stores.SEGMENTS.toString(), segments.toJson());
        jsonBuilder.putString(Values.DISPLAY_NAME_HANDLING.toString(), displayNameHandling.toString());
        if(displayName.isPresent())
        {
            jsonBuilder.putString(Values.DISPLAY_NAME.toString(), displayName.get());
        }
        jsonBuilder.putString(Values.TAG_SOURCE.toString(), tagSource.toString());
        if(tagRewrite.isPresent())
        {
            jsonBuilder.putObject(Stores.TAG_REWRITE.toString(), tagRewrite.get().toJson());
        }

        return jsonBuilder.build();
    }

    /**
     * Returns a builder preloaded with this value's fields, so a changed copy can be made while
     * this one stays as it is.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        // Reads the cached field once so the zero check and the returned value agree.
        int result = hash;
        if(result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + segments.hashCode();
            result = prime * result + displayNameHandling.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + tagSource.hashCode();
            result = prime * result + tagRewrite.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(!(obj instanceof TelrtRewrite))
        {
            return false;
        }
        final TelrtRewrite other = (TelrtRewrite) obj;
        // Two cached hashes that differ prove inequality without comparing fields; a zero on
        // either side means not yet computed, so the shortcut is skipped.
        if(hash != 0
                && other.hash != 0
                && hash != other.hash)
        {
            return false;
        }

        if(!segments.equals(other.segments))
        {
            return false;
        }
        if(!displayNameHandling.equals(other.displayNameHandling))
        {
            return false;
        }
        if(!displayName.equals(other.displayName))
        {
            return false;
        }
        if(!tagSource.equals(other.tagSource))
        {
            return false;
        }
        if(!tagRewrite.equals(other.tagRewrite))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Text follows the stored form, with the same addresses and the same omitted empty fields
        // as store().
        return store().toString();
    }

    /**
     * Addresses of single fields written with setValue; each address string is also the field's
     * JSON key.
     */
    public enum Values implements PbStoreField
    {
        DISPLAY_NAME_HANDLING("displayNameHandling"),
        DISPLAY_NAME("displayName"),
        TAG_SOURCE("tagSource");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

        @Override
        public String toString()
        {
            return address.toString();
        }
    }

    /**
     * Addresses of fields kept as nested PbStore children, restored by the child type's own
     * restore.
     */
    public enum Stores implements PbStoreField
    {
        SEGMENTS("segments"),
        TAG_REWRITE("tagRewrite");

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

        @Override
        public String toString()
        {
            return address.toString();
        }
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final TelrtRewrite source)
        {
            return new Builder(source);
        }

        /**
         * Each field is read on its own and applied only when present, so a store that holds only
         * some addresses yields defaults for the rest.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> segmentsStore = store.getStore(Stores.SEGMENTS.getAddress());
            if(segmentsStore.isPresent())
            {
                builder.setSegments(TelrtRewriteSegmentList.restore(segmentsStore.get()));
            }

            // The raw stored string goes through fromString; when that yields empty, DEFAULT stays
            // in place.
            final PbOptional<TelrtRewriteDisplayNameHandling> displayNameHandling = TelrtRewriteDisplayNameHandling.fromString(store.getValue(Values.DISPLAY_NAME_HANDLING.getAddress()));
            if(displayNameHandling.isPresent())
            {
                builder.setDisplayNameHandling(displayNameHandling.get());
            }

            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if(displayName.isPresent())
            {
                builder.setDisplayName(displayName);
            }

            final PbOptional<TelrtRewriteTagSource> tagSource = TelrtRewriteTagSource.fromString(store.getValue(Values.TAG_SOURCE.getAddress()));
            if(tagSource.isPresent())
            {
                builder.setTagSource(tagSource.get());
            }

            final PbOptional<PbStore> tagRewriteStore = store.getStore(Stores.TAG_REWRITE.getAddress());
            if(tagRewriteStore.isPresent())
            {
                builder.setTagRewrite(PbTagRewrite.restore(tagRewriteStore.get()));
            }

            return builder;
        }

        /**
         * These initial values define getDefaultInstance() and fill any field that restore does
         * not find.
         */
        private TelrtRewriteSegmentList segments = TelrtRewriteSegmentList.getEmptyInstance();
        private TelrtRewriteDisplayNameHandling displayNameHandling = TelrtRewriteDisplayNameHandling.DEFAULT;
        private PbOptional<String> displayName = PbOptional.empty();
        private TelrtRewriteTagSource tagSource = TelrtRewriteTagSource.DEFAULT;
        private PbOptional<PbTagRewrite> tagRewrite = PbOptional.empty();

        private Builder()
        {
        }

        /**
         * Starts from an existing value's fields so that only the setters called afterwards differ
         * from the source.
         */
        private Builder(final TelrtRewrite source)
        {
            PbArguments.checkNotNull(source, "source");
            segments = source.segments;
            displayNameHandling = source.displayNameHandling;
            displayName = source.displayName;
            tagSource = source.tagSource;
            tagRewrite = source.tagRewrite;
        }

        public TelrtRewriteSegmentList getSegments()
        {
            return segments;
        }

        public Builder setSegments(final TelrtRewriteSegmentList segments)
        {
            PbArguments.checkNotNull(segments, "segments");
            this.segments = segments;
            return this;
        }

        public TelrtRewriteDisplayNameHandling getDisplayNameHandling()
        {
            return displayNameHandling;
        }

        public Builder setDisplayNameHandling(final TelrtRewriteDisplayNameHandling displayNameHandling)
        {
            PbArguments.checkNotNull(displayNameHandling, "displayNameHandling");
            this.displayNameHandling = displayNameHandling;
            return this;
        }

        public PbOptional<String> getDisplayName()
        {
            return displayName;
        }

        /**
         * An empty optional clears a display name set earlier; store() and toJson then omit the
         * field.
         */
        public Builder setDisplayName(final PbOptional<String> displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(final String displayName)
        {
            return setDisplayName(PbOptional.of(displayName));
        }

        public TelrtRewriteTagSource getTagSource()
        {
            return tagSource;
        }

        public Builder setTagSource(final TelrtRewriteTagSource tagSource)
        {
            PbArguments.checkNotNull(tagSource, "tagSource");
            this.tagSource = tagSource;
            return this;
        }

        public PbOptional<PbTagRewrite> getTagRewrite()
        {
            return tagRewrite;
        }

        /**
         * An empty optional removes the tag rewrite, so store() writes no tagRewrite child.
         */
        public Builder setTagRewrite(final PbOptional<PbTagRewrite> tagRewrite)
        {
            PbArguments.checkNotNull(tagRewrite, "tagRewrite");
            this.tagRewrite = tagRewrite;
            return this;
        }

        public Builder setTagRewrite(final PbTagRewrite tagRewrite)
        {
            return setTagRewrite(PbOptional.of(tagRewrite));
        }

        /**
         * Each call creates a new instance, so one builder can produce several values, and later
         * setter calls do not alter values already built.
         */
        public TelrtRewrite build()
        {
            return new TelrtRewrite(this);
        }

        @Override
        public String toString()
        {
            // Builds a temporary instance only to reuse its store-based text.
            return build().toString();
        }
    }
}
