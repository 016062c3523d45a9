/*
 * Holds the saved settings of a media-sources page, an optional set of country signals, as an
 * immutable value built only through the nested Builder. store() writes the country into a PbStore
 * under the key from the private Values enum, and restore() parses it back into a fresh Builder.
 * The final field lets hashCode cache its result in hash, which equals uses to reject differing
 * pairs early. The Builder's equals, hashCode and toString build a snapshot and delegate to it.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.telephony_media_sources.CountrySignals;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MediaSourcesPageOptions {

    /**
     * Built from a fresh Builder, so its country is empty.
     */
    private static final MediaSourcesPageOptions DEFAULT_INSTANCE =
            new MediaSourcesPageOptions(Builder.newInstance());

    private final PbOptional<CountrySignals> country;

    /**
     * Cached hash code; 0 marks it as not yet computed, so a real hash of 0 is recomputed on every
     * call.
     */
    private int hash;

    public static MediaSourcesPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaSourcesPageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private MediaSourcesPageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.country = builder.country;
    }

    public PbOptional<CountrySignals> getCountry() {
        return country;
    }

    /**
     * Writes the country key only when a value is present, so an empty country produces an empty
     * store that restores to an empty country.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (country.isPresent()) {
            storeBuilder.setValue(Values.COUNTRY.getAddress(), country.get());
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
            final int prime = 31;
            // Result is 31 * 1 + country.hashCode(); for a country hash of 10 that gives 41.
            result = 1;
            result = prime * result + country.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof MediaSourcesPageOptions)) {
            final MediaSourcesPageOptions other = (MediaSourcesPageOptions)obj;
            // Only when both hashes are already cached and differ is the pair rejected without
            // comparing the country.
            if (hash != 0
                    && other.hash != 0
                    && hash != other.hash) {
                return false;
            }
            if (!country.equals(other.country)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MediaSourcesPageOptions source) {
            return new Builder(source);
        }

        /**
         * Leaves the country empty unless the stored value parses to a present result.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<CountrySignals> country =
                        CountrySignals.fromString(store.getValue(Values.COUNTRY.getAddress()));
                if (country.isPresent()) {
                    builder.setCountry(country);
                }
            }
            return builder;
        }

        /**
         * Starts empty; the built instance takes over this same reference.
         */
        private PbOptional<CountrySignals> country = PbOptional.empty();

        private Builder() {
            super();
        }

        private Builder(final MediaSourcesPageOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.country = source.country;
        }

        public PbOptional<CountrySignals> getCountry() {
            return country;
        }

        public Builder setCountry(PbOptional<CountrySignals> country) {
            PbArguments.checkNotNull(country, "country");
            this.country = country;
            return this;
        }

        /**
         * Wraps the value as present and routes it through the optional overload and its null
         * check.
         */
        public Builder setCountry(CountrySignals country) {
            return setCountry(PbOptional.of(country));
        }

        public MediaSourcesPageOptions build() {
            return new MediaSourcesPageOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * A snapshot is built per call, so the hash follows setter changes made after earlier
         * calls.
         */
        @Override
        public int hashCode() {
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
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Store keys shared by store() and restore(), so both use the same address for the country.
     */
    private static enum Values implements PbStoreField {
        COUNTRY("country");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
