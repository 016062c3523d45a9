/*
 * Holds an immutable snapshot of the diagnostics service: its state, two flags, a nested
 * diagnostics state and the last HTTP request info. The nested Builder fills instances either
 * empty, by copying an existing one through newBuilder, or from a PbStore through restore. store
 * puts the state text and the two flags under keys in Values and puts the two nested objects as
 * child stores under keys in Stores; Builder.restore reads the same keys and restores the children
 * with their own restore methods. equals and hashCode cover all five parts and the hash is cached
 * after its first computation.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus implements PbToStoreConvertible {
    /**
     * Built from a fresh builder, so all five parts are empty; this single object is shared by
     * every caller of getDefaultInstance.
     */
    private static final AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus DEFAULT_INSTANCE =
	new AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus(Builder.newInstance());
    
    public static AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus getDefaultInstance() {
	return DEFAULT_INSTANCE;
    }
    
    /**
     * Same as Builder.restore(store).build(), and it passes on the PbRestorationException declared
     * there.
     */
    public static AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus restore(final PbStore store)
	    throws PbRestorationException {
	return Builder.restore(store).build();
    }
    
    private final PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> state;
    private final PbOptional<Boolean> enabled;
    private final PbOptional<Boolean> readOnly;
    /**
     * Kept as a nested object rather than as flat values, so it is written and read as a child
     * store under the Stores keys.
     */
    private final PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsState> sbaServiceStatus;
    private final PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> lastSbaServiceStatusRequestState;
    
    /**
     * Cached hashCode result; zero means not yet computed, so a real hash of zero is worked out
     * again on each call.
     */
    private int hash;
    
    /**
     * Copies the builder's optional references; later builder setter calls replace the builder's
     * fields and leave this instance as it was built.
     */
    public AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus(final Builder builder) {
	PbArguments.checkNotNull(builder, "builder");
	
	state = builder.state;
	enabled = builder.enabled;
	readOnly = builder.readOnly;
	sbaServiceStatus = builder.sbaServiceStatus;
	lastSbaServiceStatusRequestState = builder.lastSbaServiceStatusRequestState;
    }
    
    public PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> getState() {
	return state;
    }
    
    public PbOptional<Boolean> getEnabled() {
	return enabled;
    }

    public PbOptional<Boolean> getReadOnly() {
        return readOnly;
    }
    
    public PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsState> getSbaServiceStatus() {
	return sbaServiceStatus;
    }
    
    public PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> getLastSbaServiceStatusRequestState() {
	return lastSbaServiceStatusRequestState;
    }
    
    @Override
    public PbStore store(final PbStoreOptions options) {
	final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
	
	// Only present parts write a key, so an empty part stays empty after a store and restore round
	// trip.
	if (state.isPresent()) {
	    storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
	}
	
	if (enabled.isPresent()) {
	    // Flags use the boolean value calls, and restore reads them back with getValueBool under
	    // the same key.
	    storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled.get().booleanValue());
	}
	
	if (readOnly.isPresent()) {
            storeBuilder.setValueBool(Values.READ_ONLY.getAddress(), readOnly.get().booleanValue());
        }

	if (sbaServiceStatus.isPresent()) {
	    // The nested diagnostics state becomes a child store under its own key, which restore
	    // hands to AnfeIpcxMsTeamsSbaDiagnosticsState.restore.
	    storeBuilder.setStore(Stores.SBA_SERVICE_STATUS.getAddress(), sbaServiceStatus.get().store());
	}
	
	if (lastSbaServiceStatusRequestState.isPresent()) {
	    // The request info is stored with the same options this call was given, so the child store
	    // follows the caller's options.
	    storeBuilder.setStore(
		Stores.LAST_SBA_SERVICE_STATUS_REQUEST_STATE.getAddress(),
		lastSbaServiceStatusRequestState.get().store(options));
	}
	
	return storeBuilder.build();
    }
    
    public Builder newBuilder() {
	return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
	int result = hash;
	
	// With five part hashes a to e the result is 31^5 + 31^4a + 31^3b + 31^2c + 31d + e, which is
	// 28629151 + 923521a + 29791b + 961c + 31d + e, with int overflow wrapping.
	if (result == 0) {
	    final int prime = 31;
	    
	    result = 1;
	    result = prime * result + state.hashCode();
	    result = prime * result + enabled.hashCode();
	    result = prime * result + readOnly.hashCode();
	    result = prime * result + sbaServiceStatus.hashCode();
	    result = prime * result + lastSbaServiceStatusRequestState.hashCode();
	    
	    hash = result;
	}
	
	return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
	if (this == obj) {
	    return true;
	} else if (!(obj instanceof AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus)) {
	    return false;
	}
	
	final AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus other = (AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus)obj;
	
	// Rejects early only when both hashes have been cached and differ; if either is still zero the
	// part comparisons below decide.
	if (hash != 0 && other.hash != 0 && hash != other.hash) {
	    return false;
	} else if (!state.equals(other.state)) {
	    return false;
	} else if (!enabled.equals(other.enabled)) {
	    return false;
	} else if (!readOnly.equals(other.readOnly)) {
	    return false;
	} else if (!sbaServiceStatus.equals(other.sbaServiceStatus)) {
	    return false;
	} else if (!lastSbaServiceStatusRequestState.equals(other.lastSbaServiceStatusRequestState)) {
	    return false;
	}
	
	return true;
    }
    
    @Override
    public String toString() {
	// The text form is the stored form, so it shows the same keys and values that store writes.
	return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    public static final class Builder {
	public static Builder newInstance() {
	    return new Builder();
	}
	
	public static Builder copyOf(final AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus source) {
	    return new Builder(source);
	}
	
	/**
	 * Reads the scalar keys first and then the child stores; each part is set only when its lookup
	 * yields a value, and nested restores are handed the child store found under their key.
	 */
	public static Builder restore(final PbStore store) throws PbRestorationException {
	    PbArguments.checkNotNull(store, "store");
	    
	    final Builder builder = newInstance();
	    
	    // The stored text goes through AnfeIpcxMsTeamsSbaDiagnosticsServiceState.fromString, and
	    // the state is set only when that lookup yields a value.
	    final PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> state =
		AnfeIpcxMsTeamsSbaDiagnosticsServiceState.fromString(store.getValue(Values.STATE.getAddress()));
	    
	    if (state.isPresent()) {
		builder.setState(state.get());
	    }
	    
	    final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
	    
	    if (enabled.isPresent()) {
		builder.setEnabled(enabled.get());
	    }
	    
	    final PbOptional<Boolean> readOnly = store.getValueBool(Values.READ_ONLY.getAddress());
            
            if (readOnly.isPresent()) {
                builder.setReadOnly(readOnly.get());
            }

	    final PbOptional<PbStore> sbaServiceStatusStore =
		store.getStore(Stores.SBA_SERVICE_STATUS.getAddress());
	    
	    if (sbaServiceStatusStore.isPresent()) {
		// A present child store is turned back into the nested diagnostics state by that type's
		// own restore.
		builder.setSbaServiceStatus(AnfeIpcxMsTeamsSbaDiagnosticsState.restore(sbaServiceStatusStore.get()));
	    }
	    
	    final PbOptional<PbStore> lastSbaServiceStatusRequestStateStore =
		store.getStore(Stores.LAST_SBA_SERVICE_STATUS_REQUEST_STATE.getAddress());
	    
	    if (lastSbaServiceStatusRequestStateStore.isPresent()) {
		// A present child store is turned back into the request info by
		// AnfeIpcxMsTeamsSbaHttpRequestInfo.restore.
		builder.setLastSbaServiceStatusRequestState(
		    AnfeIpcxMsTeamsSbaHttpRequestInfo.restore(lastSbaServiceStatusRequestStateStore.get()));
	    }
	    
	    return builder;
	}
	
	/**
	 * Every part starts empty, so an untouched builder builds an instance equal to the default
	 * instance.
	 */
	private PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> state = PbOptional.empty();
	private PbOptional<Boolean> enabled = PbOptional.empty();
	private PbOptional<Boolean> readOnly = PbOptional.empty();
	private PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsState> sbaServiceStatus = PbOptional.empty();
	private PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> lastSbaServiceStatusRequestState = PbOptional.empty();
	
	private Builder() {
	}
	
	/**
	 * Shares the instance's optional references, so an unchanged copy builds an instance equal to
	 * the source.
	 */
	private Builder(final AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus source) {
	    PbArguments.checkNotNull(source, "source");
	    
	    this.state = source.state;
	    this.enabled = source.enabled;
	    this.readOnly = source.readOnly;
	    this.sbaServiceStatus = source.sbaServiceStatus;
	    this.lastSbaServiceStatusRequestState = source.lastSbaServiceStatusRequestState;
	}
	
	public PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> getState() {
	    return state;
	}
	
	/**
	 * A null optional is rejected; use PbOptional.empty() to clear the state.
	 */
	public Builder setState(final PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsServiceState> state) {
	    PbArguments.checkNotNull(state, "state");
	    
	    this.state = state;
	    return this;
	}
	
	public Builder setState(final AnfeIpcxMsTeamsSbaDiagnosticsServiceState state) {
	    return setState(PbOptional.of(state));
	}
	
	public PbOptional<Boolean> getEnabled() {
	    return enabled;
	}
	
	/**
	 * Same rule as the other optional setters: null is rejected and an empty optional clears the
	 * flag.
	 */
	public Builder setEnabled(final PbOptional<Boolean> enabled) {
	    PbArguments.checkNotNull(enabled, "enabled");
	    
	    this.enabled = enabled;
	    return this;
	}
	
	public Builder setEnabled(final Boolean enabled) {
	    return setEnabled(PbOptional.of(enabled));
	}

	public PbOptional<Boolean> getReadOnly() {
            return readOnly;
        }
	
	public Builder setReadOnly(final PbOptional<Boolean> readOnly) {
            PbArguments.checkNotNull(readOnly, "readOnly");
            
            this.readOnly = readOnly;
            return this;
        }

	public Builder setReadOnly(final Boolean readOnly) {
            return setReadOnly(PbOptional.of(readOnly));
        }

	public PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsState> getSbaServiceStatus() {
	    return sbaServiceStatus;
	}
	
	/**
	 * Replaces the whole nested diagnostics state; no merge with the earlier value takes place.
	 */
	public Builder setSbaServiceStatus(
		final PbOptional<AnfeIpcxMsTeamsSbaDiagnosticsState> sbaServiceStatus) {
	    PbArguments.checkNotNull(sbaServiceStatus, "sbaServiceStatus");
	    
	    this.sbaServiceStatus = sbaServiceStatus;
	    return this;
	}
	
	public Builder setSbaServiceStatus(final AnfeIpcxMsTeamsSbaDiagnosticsState sbaServiceStatus) {
	    return setSbaServiceStatus(PbOptional.of(sbaServiceStatus));
	}
	
	public PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> getLastSbaServiceStatusRequestState() {
	    return lastSbaServiceStatusRequestState;
	}
	
	/**
	 * Replaces the stored request info as a whole, and an empty optional removes it from later
	 * stores.
	 */
	public Builder setLastSbaServiceStatusRequestState(
		final PbOptional<AnfeIpcxMsTeamsSbaHttpRequestInfo> lastSbaServiceStatusRequestState) {
	    PbArguments.checkNotNull(lastSbaServiceStatusRequestState, "lastSbaServiceStatusRequestState");
	    
	    this.lastSbaServiceStatusRequestState = lastSbaServiceStatusRequestState;
	    return this;
	}
	
	public Builder setLastSbaServiceStatusRequestState(
		final AnfeIpcxMsTeamsSbaHttpRequestInfo lastSbaServiceStatusRequestState) {
	    return setLastSbaServiceStatusRequestState(PbOptional.of(lastSbaServiceStatusRequestState));
	}
	
	public AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus build() {
	    return new AnfeIpcxMsTeamsSbaDiagnosticsServiceStatus(this);
	}
	
	/**
	 * Builds a fresh instance and stores it, so the output reflects the builder's settings at the
	 * time of the call.
	 */
	public PbStore store(final PbStoreOptions options) {
	    return build().store(options);
	}
	
	@Override
	public int hashCode() {
	    // Each call builds a new instance, so the hash, equality and text follow the builder's
	    // current parts and agree with what build() would give.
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
     * Keys for the scalar values written with setValue and setValueBool; changing a string changes
     * the key both written and read, so stores written under the old key would no longer be read
     * back.
     */
    private enum Values implements PbStoreField {
	STATE("state"),
	ENABLED("enabled"),
	READ_ONLY("readOnly");
	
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
    
    /**
     * Keys for child stores written with setStore and read with getStore; kept apart from Values
     * because these hold whole nested stores rather than single values.
     */
    private enum Stores implements PbStoreField {
	SBA_SERVICE_STATUS("sbaServiceStatus"),
	LAST_SBA_SERVICE_STATUS_REQUEST_STATE("lastSbaServiceStatusRequestState");
	
	private final PbStoreAddress address;
	
	private Stores(final String address) {
	    PbArguments.checkNotNull(address, "address");
	    
	    this.address = PbStoreAddress.newInstance(address);
	}
	
	@Override
	public PbStoreAddress getAddress() {
	    return address;
	}
    }
}
