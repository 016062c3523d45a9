/*
 * Holds the immutable settings for a media sources page (whether it is visible and an optional
 * country) and converts them to and from a key-value Store. Instances come from the nested
 * Builder, which starts from defaults, from a copy of an existing instance, or from a Store.
 * store() and Builder.restore() use the same Values keys, so a stored instance reads back with the
 * same field values. toNodeWizardOptions() copies the country into the node wizard's own options
 * type.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.telephony_media_sources.CountrySignals;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class MediaSourcesPageOptions {

    /**
     * Maps each persisted field to its Store key. store() writes and Builder.restore() reads
     * through these constants, so changing a key string changes the persisted format, and a Store
     * written with the old key would then restore that field as its default.
     */
    private enum Values implements StoreField {

        VISIBLE("visible"),
        COUNTRY("country");

        private final StoreAddress address;

        private Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from a fresh builder, so it is not visible and has no country.
     */
    private final static MediaSourcesPageOptions DEFAULT_INSTANCE = new MediaSourcesPageOptions(Builder.newInstance());

    public static MediaSourcesPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MediaSourcesPageOptions restore(Store store) {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    private final Optional<CountrySignals> country;

    /**
     * Lazily cached result of hashCode(). Zero means not yet computed, which is why the field is
     * not final.
     */
    private int hash;

    private MediaSourcesPageOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");

        this.visible = builder.visible;
        this.country = builder.country;
    }

    public boolean isVisible() {
        return visible;
    }

    public Optional<CountrySignals> getCountry() {
        return country;
    }

    /**
     * Visible is always written, but the country only when present. An absent country therefore
     * leaves no key, and restore() falls back to the empty default.
     */
    public Store store() {
        Store.Builder storeBuilder = Store.Builder.newInstance();

        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        if (country.isPresent()) {
            storeBuilder.setValue(Values.COUNTRY.getAddress(), country.get());
        }

        return storeBuilder.build();
    }

    /**
     * Only the country is passed on. The visible flag is not carried into the wizard options built
     * here.
     */
    public de.galberex.anfe.node_wizard.pages.MediaSourcesPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.MediaSourcesPageOptions.Builder.newInstance()
                .setCountry(country)
                .build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // A computed hash that happens to be 0 is indistinguishable from "not cached", so it is
        // just recomputed on each call; the result stays correct.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + country.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaSourcesPageOptions)) {
            return false;
        }
        MediaSourcesPageOptions other = (MediaSourcesPageOptions) obj;
        // Shortcut only when both hashes are already cached: different hashes prove inequality,
        // while equal hashes still need the field checks below.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (this.visible != other.visible) {
            return false;
        }
        if (!this.country.equals(other.country)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the Store form, so the text shows the same keys that are persisted.
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MediaSourcesPageOptions source) {
            return new Builder(source);
        }

        /**
         * Each field keeps its builder default unless the Store holds a value for it. A country
         * string that CountrySignals.fromString does not recognise also leaves the country empty
         * rather than failing.
         */
        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }

            Optional<CountrySignals> country = CountrySignals.fromString(store.getValue(Values.COUNTRY.getAddress()));
            if (country.isPresent()) {
                builder.setCountry(country);
            }

            return builder;
        }

        private boolean visible;
        private Optional<CountrySignals> country;

        private Builder() {
            this.visible = false;
            this.country = Optional.empty();
        }

        /**
         * Copies the field values. The Optional itself is shared, not re-wrapped.
         */
        private Builder(MediaSourcesPageOptions source) {
            Arguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.country = source.country;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Optional<CountrySignals> getCountry() {
            return country;
        }

        /**
         * A null Optional is rejected; pass Optional.empty() to clear the country.
         */
        public Builder setCountry(Optional<CountrySignals> country) {
            Arguments.checkNotNull(country, "country");
            this.country = country;
            return this;
        }

        public Builder setCountry(CountrySignals country) {
            return this.setCountry(Optional.of(country));
        }

        public MediaSourcesPageOptions build() {
            return new MediaSourcesPageOptions(this);
        }

        public Store store() {
            return this.build().store();
        }

        /**
         * Builds a fresh instance on every call, so the hash follows the current setter values and
         * changes after any mutation.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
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

            // Two builders are equal when they would build equal options.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
