/*
 * Holds an immutable fingerprint made of three optional parts: a source kind, a node record name
 * and a free-text value. Instances come from the nested Builder, either empty, copied from an
 * existing instance with newBuilder, or filled from a PbStore by restore. store writes each
 * present part as a text value under its key in Values, and Builder.restore reads the same keys
 * back, so the two methods must agree on keys and text forms. equals and hashCode compare all
 * three parts, and the hash is cached in the instance after its first computation.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaBasicFingerprint implements PbToStoreConvertible {
    /**
     * Built from a fresh builder, so all three parts are empty; getDefaultInstance hands out this
     * one shared object.
     */
    private static final AnfeIpcxMsTeamsSbaBasicFingerprint DEFAULT_INSTANCE =
	new AnfeIpcxMsTeamsSbaBasicFingerprint(Builder.newInstance());
    
    public static AnfeIpcxMsTeamsSbaBasicFingerprint getDefaultInstance() {
	return DEFAULT_INSTANCE;
    }
    
    /**
     * Equivalent to Builder.restore(store).build(): keys missing from the store leave the matching
     * part empty.
     */
    public static AnfeIpcxMsTeamsSbaBasicFingerprint restore(final PbStore store) {
	return Builder.restore(store).build();
    }
    
    private final PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> source;
    private final PbOptional<CsObjectRecordName> msTeamsNodeId;
    private final PbOptional<String> value;
    
    /**
     * Cached result of hashCode; zero means not yet computed, so an instance whose real hash is
     * zero recomputes it on every call.
     */
    private int hash;
    
    /**
     * Takes the builder's current optional references; later setter calls replace the builder's
     * fields rather than changing these, so the built instance does not follow the builder.
     */
    public AnfeIpcxMsTeamsSbaBasicFingerprint(final Builder builder) {
	PbArguments.checkNotNull(builder, "builder");
	
	source = builder.source;
	msTeamsNodeId = builder.msTeamsNodeId;
	value = builder.value;
    }
    
    public PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> getSource() {
	return source;
    }
    
    public PbOptional<CsObjectRecordName> getMsTeamsNodeId() {
	return msTeamsNodeId;
    }
    
    public PbOptional<String> getValue() {
	return value;
    }
    
    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
	final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
	
	// Absent parts write no key at all, and restore then leaves them empty, so an empty part
	// survives a store and restore round trip.
	if (source.isPresent()) {
	    // The enum's toString gives its constructor text, which
	    // AnfeIpcxMsTeamsSbaBasicFingerprintSource.fromString is given back on restore.
	    storeBuilder.setValue(Values.SOURCE.getAddress(), source.get().toString());
	}
	
	if (msTeamsNodeId.isPresent()) {
	    // Stored as the record name's text form and parsed back with CsObjectRecordName.fromString
	    // in restore.
	    storeBuilder.setValue(Values.MS_TEAMS_NODE_ID.getAddress(), msTeamsNodeId.get().toString());
	}
	
	if (value.isPresent()) {
	    storeBuilder.setValue(Values.VALUE.getAddress(), value.get());
	}
	
	return storeBuilder.build();
    }
    
    public Builder newBuilder() {
	return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
	int result = hash;
	
	// For part hashes a, b and c this yields ((31 + a) * 31 + b) * 31 + c, that is 29791 + 961a +
	// 31b + c with int overflow wrapping.
	if (result == 0) {
	    final int prime = 31;
	    
	    result = 1;
	    result = prime * result + source.hashCode();
	    result = prime * result + msTeamsNodeId.hashCode();
	    result = prime * result + value.hashCode();
	    
	    hash = result;
	}
	
	return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	} else if (!(obj instanceof AnfeIpcxMsTeamsSbaBasicFingerprint)) {
	    return false;
	}
	
	final AnfeIpcxMsTeamsSbaBasicFingerprint other = (AnfeIpcxMsTeamsSbaBasicFingerprint)obj;
	
	// Quick reject only when both hashes are already cached and differ; an uncomputed hash of zero
	// never decides the result, so the part comparisons still run.
	if (hash != 0 && other.hash != 0 && hash != other.hash) {
	    return false;
	} else if (!source.equals(other.source)) {
	    return false;
	} else if (!msTeamsNodeId.equals(other.msTeamsNodeId)) {
	    return false;
	} else if (!value.equals(other.value)) {
	    return false;
	}
	
	return true;
    }
    
    @Override
    public String toString() {
	// Renders the stored form, so the text shows the same keys and values that store writes.
	return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    public static final class Builder {
	public static Builder newInstance() {
	    return new Builder();
	}
	
	public static Builder copyOf(final AnfeIpcxMsTeamsSbaBasicFingerprint source) {
	    return new Builder(source);
	}
	
	/**
	 * Reads each key and sets a part only when the lookup yields a value; otherwise the part keeps
	 * the builder's empty default.
	 */
	public static Builder restore(final PbStore store) {
	    PbArguments.checkNotNull(store, "store");
	    
	    final Builder builder = newInstance();
	    
	    final PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> source =
		AnfeIpcxMsTeamsSbaBasicFingerprintSource.fromString(store.getValue(Values.SOURCE.getAddress()));
	    
	    if (source.isPresent()) {
		builder.setSource(source.get());
	    }
	    
	    final PbOptional<CsObjectRecordName> msTeamsNodeId =
		CsObjectRecordName.fromString(store.getValue(Values.MS_TEAMS_NODE_ID.getAddress()));
	    
	    if (msTeamsNodeId.isPresent()) {
		builder.setMsTeamsNodeId(msTeamsNodeId.get());
	    }
	    
	    final PbOptional<String> value = store.getValue(Values.VALUE.getAddress());
	    
	    if (value.isPresent()) {
		builder.setValue(value.get());
	    }
	    
	    return builder;
	}
	
	/**
	 * Every part starts empty, so a builder that is never set builds an instance equal to the
	 * default instance.
	 */
	private PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> source = PbOptional.empty();
	private PbOptional<CsObjectRecordName> msTeamsNodeId = PbOptional.empty();
	private PbOptional<String> value = PbOptional.empty();
	
	private Builder() {
	}
	
	private Builder(final AnfeIpcxMsTeamsSbaBasicFingerprint source) {
	    PbArguments.checkNotNull(source, "source");
	    
	    // The parameter shadows the field name, so source.source is the copied instance's source
	    // part, not this builder's.
	    this.source = source.source;
	    this.msTeamsNodeId = source.msTeamsNodeId;
	    this.value = source.value;
	}
	
	public PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> getSource() {
	    return source;
	}
	
	/**
	 * Rejects a null optional; pass PbOptional.empty() to clear a part instead.
	 */
	public Builder setSource(final PbOptional<AnfeIpcxMsTeamsSbaBasicFingerprintSource> source) {
	    PbArguments.checkNotNull(source, "source");
	    
	    this.source = source;
	    return this;
	}
	
	public Builder setSource(final AnfeIpcxMsTeamsSbaBasicFingerprintSource source) {
	    return setSource(PbOptional.of(source));
	}
	
	public PbOptional<CsObjectRecordName> getMsTeamsNodeId() {
	    return msTeamsNodeId;
	}
	
	public Builder setMsTeamsNodeId(final PbOptional<CsObjectRecordName> msTeamsNodeId) {
	    PbArguments.checkNotNull(msTeamsNodeId, "msTeamsNodeId");
	    
	    this.msTeamsNodeId = msTeamsNodeId;
	    return this;
	}
	
	public Builder setMsTeamsNodeId(final CsObjectRecordName msTeamsNodeId) {
	    return setMsTeamsNodeId(PbOptional.of(msTeamsNodeId));
	}
	
	public PbOptional<String> getValue() {
	    return value;
	}
	
	public Builder setValue(final PbOptional<String> value) {
	    PbArguments.checkNotNull(value, "value");
	    
	    this.value = value;
	    return this;
	}
	
	public Builder setValue(final String value) {
	    return setValue(PbOptional.of(value));
	}
	
	public AnfeIpcxMsTeamsSbaBasicFingerprint build() {
	    return new AnfeIpcxMsTeamsSbaBasicFingerprint(this);
	}
	
	public PbStore store(final PbStoreOptions storeOptions) {
	    return build().store(storeOptions);
	}
	
	@Override
	public int hashCode() {
	    // Builds a new instance on each call, so the builder's hash, equality and text follow its
	    // current settings and match what build() would return now.
	    return build().hashCode();
	}
	
	@Override
	public boolean equals(final Object obj) {
	    if (this == obj) {
		return true;
	    } else if (!(obj instanceof Builder)) {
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
     * Keys for the three text values; changing a string changes the key both written and read, so
     * stores written under the old key would no longer be read back.
     */
    private enum Values implements PbStoreField {
	SOURCE("source"),
	MS_TEAMS_NODE_ID("msTeamsNodeId"),
	VALUE("value");
	
	private final PbStoreAddress address;
	
	private Values(final String address) {
	    PbArguments.checkNotNull(address, "address");
	    
	    this.address = PbStoreAddress.newInstance(address);
	}

	@Override
	public PbStoreAddress getAddress() {
	    return address;
	}
    }
}
