/*
 * Holds an immutable address made of a mandatory IRI and an optional display name. Every
 * newInstance factory funnels into the private constructor, which rejects nulls. store writes the
 * IRI, and the name only when present, into a PbStore under the keys of the nested Values enum.
 * restore reads those same keys back, throwing when no IRI can be parsed and keeping whatever the
 * name lookup yields. equals and hashCode use both fields, so an address without a name never
 * equals the same IRI with a name.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnDisplayName;
import de.galberex.xzwo.sipsn.SipsnIri;

public final class SipbnAddress {

    private final SipsnIri iri;
    private final PbOptional<SipsnDisplayName> displayName;

    public static SipbnAddress newInstance(SipsnIri iri) {
        return newInstance(iri, PbOptional.empty());
    }

    public static SipbnAddress newInstance(SipsnIri iri, SipsnDisplayName displayName) {
        return newInstance(iri, PbOptional.of(displayName));
    }

    /**
     * Both the null checks and the choice between absent and present name are settled in the
     * constructor, so the shorter overloads only wrap the name.
     */
    public static SipbnAddress newInstance(SipsnIri iri,
            PbOptional<SipsnDisplayName> displayName) {
        return new SipbnAddress(iri, displayName);
    }

    /**
     * Mirrors store: the keys come from Values, so renaming a key there changes both directions
     * together.
     */
    public static SipbnAddress restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbOptional<SipsnIri> iri = SipsnIri.fromString(store.getValue(Values.IRI.getAddress()));
        // The IRI is required, so an empty parse result is reported as a missing address rather
        // than producing a partial object.
        if (!iri.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.IRI.getAddress());
        }
        // An empty result here is kept as an absent name instead of failing, since the name is
        // optional.
        PbOptional<SipsnDisplayName> displayName = SipsnDisplayName
                .fromString(store.getValue(Values.DISPLAY_NAME.getAddress()));
        return newInstance(iri.get(), displayName);
    }

    private SipbnAddress(SipsnIri iri,
            PbOptional<SipsnDisplayName> displayName) {
        PbArguments.checkNotNull(iri, "iri");
        PbArguments.checkNotNull(displayName, "displayName");
        this.iri = iri;
        this.displayName = displayName;
    }

    public SipsnIri getIri() {
        return iri;
    }

    public PbOptional<SipsnDisplayName> getDisplayName() {
        return displayName;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.IRI.getAddress(), iri);
        // The name key is written only when a name exists, so stores built from addresses without
        // a name carry just the IRI key.
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        return storeBuilder.build();
    }

    /**
     * Uses both fields, consistent with equals; PbOptional's own hashCode tells the absent and
     * present names apart.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + iri.hashCode();
        result = prime * result + displayName.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnAddress)) {
            return false;
        }
        SipbnAddress other = (SipbnAddress) obj;
        if (!iri.equals(other.iri)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        return true;
    }

    /**
     * With a name the output reads as the encoded name, a space, then the IRI in angle brackets;
     * without one, only the bracketed IRI appears.
     */
    @Override
    public String toString() {
        if (displayName.isPresent()) {
            return displayName.get().encode() + " <" + iri + ">";
        } else {
            return "<" + iri + ">";
        }
    }

    /**
     * Maps each stored field to its store key; each constant builds its PbStoreAddress once, when
     * the enum is initialised.
     */
    private enum Values implements PbStoreField {

        IRI("iri"),
        DISPLAY_NAME("displayName");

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
