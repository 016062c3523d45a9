/*
 * Holds an immutable snapshot of a certificate's status fields and converts it to and from a
 * PbStore, using the addresses defined in the Values enum. A Builder starts from defaults (empty
 * optionals, empty strings, NONE and false). It is filled either by its setters or by restore
 * reading a store, and build passes it to the constructor, which copies every field. store writes
 * the fields back under the same addresses, toString prints that store form, and newBuilder copies
 * an instance into a Builder so a changed copy can be made. Equality and hashing cover all
 * twenty-four fields, and the hash is cached after its first use.
 */
package de.galberex.anfe_ipcx.dashboard.certificates;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Implements PbToStoreConvertible through store. No field except the hash cache is reassigned
 * after construction.
 */
public class AnfeIpcxMonitorCertificateStatus implements PbToStoreConvertible {
	
	/**
	 * Built from a fresh Builder, so it carries every Builder default. getDefaultInstance hands
	 * out this one shared object instead of making a new one on each call.
	 */
	private static final AnfeIpcxMonitorCertificateStatus DEFAULT_INSTANCE = new AnfeIpcxMonitorCertificateStatus(Builder.newInstance());
	public static AnfeIpcxMonitorCertificateStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	/**
	 * Shorthand for Builder.restore(store).build(). The store must be non-null, and any field
	 * missing from it keeps its Builder default.
	 */
	public static AnfeIpcxMonitorCertificateStatus restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Empty when no day count was set or restored; in that case store writes no entry for it.
	 */
	private final PbOptional<PbIntUnsigned> expiresInDays;
	private final PbOptional<AnfeIpcxCertificateState> state;
	/**
	 * The plain String and Boolean fields are never null: the Builder starts them with non-null
	 * values and each of their setters rejects null. That is why store, hashCode and equals
	 * dereference them without checks.
	 */
	private final String authority;
	private final String commonName;
	/**
	 * Not optional; it is NONE when never set or when a restored store gives no usable value.
	 */
	private final AnfeIpcxExpirationWarning expirationWarning;
	private final PbOptional<DateTime> validFrom;
	private final PbOptional<DateTime> validUntil;
	private final String issuerCountry;
	private final String issuerCommonName;
	private final String issuerState;
	private final String issuerLocality;
	private final String issuerOrganization;
	private final String issuerOrganizationUnit;
	private final String subjectCountry;
	private final String subjectCommonName;
	private final String subjectState;
	private final String subjectLocality;
	private final String subjectOrganization;
	private final String subjectOrganizationUnit;
	private final Boolean usedAsDigitalIdentity;
	private final Boolean usedAsDigitalTrust;
	private final Boolean acmeBased;
	private final Boolean usedByanynode;
	private final Boolean usedByanynodeMonitor;
	/**
	 * Lazily cached hash code, where 0 means not computed yet. It is not final because hashCode
	 * fills it on the first call, and the Builder copy constructor does not copy it.
	 */
	private int hash;
	
	/**
	 * Copies each Builder field reference. Later setter calls on the same Builder only reassign
	 * the Builder's own fields, so they do not change this instance.
	 */
	public AnfeIpcxMonitorCertificateStatus(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.expiresInDays = builder.expiresInDays;
		this.state = builder.state;
		this.authority = builder.authority;
		this.commonName = builder.commonName;
		this.expirationWarning = builder.expirationWarning;
		this.validFrom = builder.validFrom;
		this.validUntil = builder.validUntil;
		this.issuerCountry = builder.issuerCountry;
		this.issuerCommonName = builder.issuerCommonName;
		this.issuerState = builder.issuerState;
		this.issuerLocality = builder.issuerLocality;
		this.issuerOrganization = builder.issuerOrganization;
		this.issuerOrganizationUnit = builder.issuerOrganizationUnit;
		this.subjectCountry = builder.subjectCountry;
		this.subjectCommonName = builder.subjectCommonName;
		this.subjectState = builder.subjectState;
		this.subjectLocality = builder.subjectLocality;
		this.subjectOrganization = builder.subjectOrganization;
		this.subjectOrganizationUnit = builder.subjectOrganizationUnit;
		this.usedAsDigitalIdentity = builder.usedAsDigitalIdentity;
		this.usedAsDigitalTrust = builder.usedAsDigitalTrust;
		this.acmeBased = builder.acmeBased;
		this.usedByanynode = builder.usedByanynode;
		this.usedByanynodeMonitor = builder.usedByanynodeMonitor;
	}
	
	/**
	 * Getters return the held references directly. The optional ones return an empty PbOptional
	 * when nothing was set or restored.
	 */
	public PbOptional<PbIntUnsigned> getExpiresInDays() {
		return this.expiresInDays;
	}
	
	public PbOptional<AnfeIpcxCertificateState> getState() {
		return this.state;
	}
	
	public String getAuthority() {
		return this.authority;
	}
	
	public String getCommonName() {
		return this.commonName;
	}
	
	public AnfeIpcxExpirationWarning getExpirationWarning() {
		return this.expirationWarning;
	}
	
	public PbOptional<DateTime> getValidFrom() {
		return this.validFrom;
	}
	
	public PbOptional<DateTime> getValidUntil() {
		return this.validUntil;
	}
	
	public String getIssuerCountry() {
		return this.issuerCountry;
	}
	
	public String getIssuerCommonName() {
		return this.issuerCommonName;
	}
	
	public String getIssuerState() {
		return this.issuerState;
	}
	
	public String getIssuerLocality() {
		return this.issuerLocality;
	}
	
	public String getIssuerOrganization() {
		return this.issuerOrganization;
	}
	
	public String getIssuerOrganizationUnit() {
		return this.issuerOrganizationUnit;
	}
	
	public String getSubjectCountry() {
		return this.subjectCountry;
	}
	
	public String getSubjectCommonName() {
		return this.subjectCommonName;
	}
	
	public String getSubjectState() {
		return this.subjectState;
	}
	
	public String getSubjectLocality() {
		return this.subjectLocality;
	}
	
	public String getSubjectOrganization() {
		return this.subjectOrganization;
	}
	
	public String getSubjectOrganizationUnit() {
		return this.subjectOrganizationUnit;
	}
	
	public Boolean getUsedAsDigitalIdentity() {
		return this.usedAsDigitalIdentity;
	}
	
	public Boolean getUsedAsDigitalTrust() {
		return this.usedAsDigitalTrust;
	}
	
	public Boolean getAcmeBased() {
		return this.acmeBased;
	}
	
	public Boolean getUsedByanynode() {
		return this.usedByanynode;
	}
	
	public Boolean getUsedByanynodeMonitor() {
		return this.usedByanynodeMonitor;
	}
	
	/**
	 * Writes optional fields only when present and writes all other fields unconditionally. So a
	 * default such as an empty string still appears in the store, while an empty optional leaves
	 * no entry. Builder.restore reads back from the same Values addresses.
	 */
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.expiresInDays.isPresent()) {
			// The unsigned value is stored as a Java int via intValue; Builder.restore turns it
			// back with PbIntUnsigned.fromInt.
			storeBuilder.setValueInt(Values.EXPIRES_IN_DAYS.getAddress(), this.expiresInDays.get().intValue());
		}
		
		if (this.state.isPresent()) {
			// The state enum and the two DateTime values are stored as their toString text and
			// parsed back in restore by the matching fromString methods.
			storeBuilder.setValue(Values.STATE.getAddress(), this.state.get().toString());
		}
		
		// Written even when it is the empty-string default, so the store holds this key for every
		// instance.
		storeBuilder.setValue(Values.AUTHORITY.getAddress(), this.authority.toString());
		
		storeBuilder.setValue(Values.COMMON_NAME.getAddress(), this.commonName.toString());
		
		storeBuilder.setValue(Values.EXPIRATION_WARNING.getAddress(), this.expirationWarning.toString());
		
		if (this.validFrom.isPresent()) {
			storeBuilder.setValue(Values.VALID_FROM.getAddress(), this.validFrom.get().toString());
		}
		
		if (this.validUntil.isPresent()) {
			storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), this.validUntil.get().toString());
		}
		
		storeBuilder.setValue(Values.ISSUER_COUNTRY.getAddress(), this.issuerCountry.toString());
		
		storeBuilder.setValue(Values.ISSUER_COMMON_NAME.getAddress(), this.issuerCommonName.toString());
		
		storeBuilder.setValue(Values.ISSUER_STATE.getAddress(), this.issuerState.toString());
		
		storeBuilder.setValue(Values.ISSUER_LOCALITY.getAddress(), this.issuerLocality.toString());
		
		storeBuilder.setValue(Values.ISSUER_ORGANIZATION.getAddress(), this.issuerOrganization.toString());
		
		storeBuilder.setValue(Values.ISSUER_ORGANIZATION_UNIT.getAddress(), this.issuerOrganizationUnit.toString());
		
		storeBuilder.setValue(Values.SUBJECT_COUNTRY.getAddress(), this.subjectCountry.toString());
		
		storeBuilder.setValue(Values.SUBJECT_COMMON_NAME.getAddress(), this.subjectCommonName.toString());
		
		storeBuilder.setValue(Values.SUBJECT_STATE.getAddress(), this.subjectState.toString());
		
		storeBuilder.setValue(Values.SUBJECT_LOCALITY.getAddress(), this.subjectLocality.toString());
		
		storeBuilder.setValue(Values.SUBJECT_ORGANIZATION.getAddress(), this.subjectOrganization.toString());
		
		storeBuilder.setValue(Values.SUBJECT_ORGANIZATION_UNIT.getAddress(), this.subjectOrganizationUnit.toString());
		
		// The Boolean fields are unboxed for setValueBool. This cannot hit null, because the
		// Builder setters reject null and the defaults are false.
		storeBuilder.setValueBool(Values.USED_AS_DIGITAL_IDENTITY.getAddress(), this.usedAsDigitalIdentity.booleanValue());
		
		storeBuilder.setValueBool(Values.USED_AS_DIGITAL_TRUST.getAddress(), this.usedAsDigitalTrust.booleanValue());
		
		storeBuilder.setValueBool(Values.ACME_BASED.getAddress(), this.acmeBased.booleanValue());
		
		storeBuilder.setValueBool(Values.USED_BYANYNODE.getAddress(), this.usedByanynode.booleanValue());
		
		storeBuilder.setValueBool(Values.USED_BYANYNODE_MONITOR.getAddress(), this.usedByanynodeMonitor.booleanValue());
		
		return storeBuilder.build();
	}
	
	/**
	 * Returns a Builder preloaded with this instance's values. Changing it and calling build
	 * yields a new instance and leaves this one unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * Folds all twenty-four field hashes, in declaration order, with the multiply-by-31 scheme.
	 * equals compares the same fields, so equal instances get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		
		// A computed result of 0 looks the same as the unset cache, so such an instance recomputes
		// on every call. The returned value is the same either way.
		if (result == 0) {
			final int prime = 31;
			// Traced with two fields only: starting at 1, field hashes 5 and 7 give 31*1+5 = 36,
			// then 31*36+7 = 1123. The method continues this for all twenty-four fields.
			result = 1;
			
			result = prime * result + this.expiresInDays.hashCode();
			result = prime * result + this.state.hashCode();
			result = prime * result + this.authority.hashCode();
			result = prime * result + this.commonName.hashCode();
			result = prime * result + this.expirationWarning.hashCode();
			result = prime * result + this.validFrom.hashCode();
			result = prime * result + this.validUntil.hashCode();
			result = prime * result + this.issuerCountry.hashCode();
			result = prime * result + this.issuerCommonName.hashCode();
			result = prime * result + this.issuerState.hashCode();
			result = prime * result + this.issuerLocality.hashCode();
			result = prime * result + this.issuerOrganization.hashCode();
			result = prime * result + this.issuerOrganizationUnit.hashCode();
			result = prime * result + this.subjectCountry.hashCode();
			result = prime * result + this.subjectCommonName.hashCode();
			result = prime * result + this.subjectState.hashCode();
			result = prime * result + this.subjectLocality.hashCode();
			result = prime * result + this.subjectOrganization.hashCode();
			result = prime * result + this.subjectOrganizationUnit.hashCode();
			result = prime * result + this.usedAsDigitalIdentity.hashCode();
			result = prime * result + this.usedAsDigitalTrust.hashCode();
			result = prime * result + this.acmeBased.hashCode();
			result = prime * result + this.usedByanynode.hashCode();
			result = prime * result + this.usedByanynodeMonitor.hashCode();
			
			// Stored once computed, so later calls return it without walking the fields again.
			this.hash = result;
		}
		
		return result;
	}
	
	/**
	 * Matches any AnfeIpcxMonitorCertificateStatus whose fields all equal this one's. Fields are
	 * checked in declaration order and the first mismatch returns false.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof AnfeIpcxMonitorCertificateStatus)) {
			return false;
		}
		final AnfeIpcxMonitorCertificateStatus other = (AnfeIpcxMonitorCertificateStatus) obj;
		
		// If both instances already cached a nonzero hash and the two differ, they cannot be
		// equal, so the field comparison is skipped. If either hash is still 0, no conclusion is
		// drawn here and all fields are compared.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		
		// Optional fields are compared with PbOptional.equals and the other fields with their own
		// equals.
		if (!this.expiresInDays.equals(other.expiresInDays)) {
			return false;
		}
		if (!this.state.equals(other.state)) {
			return false;
		}
		if (!this.authority.equals(other.authority)) {
			return false;
		}
		if (!this.commonName.equals(other.commonName)) {
			return false;
		}
		if (!this.expirationWarning.equals(other.expirationWarning)) {
			return false;
		}
		if (!this.validFrom.equals(other.validFrom)) {
			return false;
		}
		if (!this.validUntil.equals(other.validUntil)) {
			return false;
		}
		if (!this.issuerCountry.equals(other.issuerCountry)) {
			return false;
		}
		if (!this.issuerCommonName.equals(other.issuerCommonName)) {
			return false;
		}
		if (!this.issuerState.equals(other.issuerState)) {
			return false;
		}
		if (!this.issuerLocality.equals(other.issuerLocality)) {
			return false;
		}
		if (!this.issuerOrganization.equals(other.issuerOrganization)) {
			return false;
		}
		if (!this.issuerOrganizationUnit.equals(other.issuerOrganizationUnit)) {
			return false;
		}
		if (!this.subjectCountry.equals(other.subjectCountry)) {
			return false;
		}
		if (!this.subjectCommonName.equals(other.subjectCommonName)) {
			return false;
		}
		if (!this.subjectState.equals(other.subjectState)) {
			return false;
		}
		if (!this.subjectLocality.equals(other.subjectLocality)) {
			return false;
		}
		if (!this.subjectOrganization.equals(other.subjectOrganization)) {
			return false;
		}
		if (!this.subjectOrganizationUnit.equals(other.subjectOrganizationUnit)) {
			return false;
		}
		if (!this.usedAsDigitalIdentity.equals(other.usedAsDigitalIdentity)) {
			return false;
		}
		if (!this.usedAsDigitalTrust.equals(other.usedAsDigitalTrust)) {
			return false;
		}
		if (!this.acmeBased.equals(other.acmeBased)) {
			return false;
		}
		if (!this.usedByanynode.equals(other.usedByanynode)) {
			return false;
		}
		if (!this.usedByanynodeMonitor.equals(other.usedByanynodeMonitor)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the full store on each call and prints it, so the text shows the same keys that store
	 * would write.
	 */
	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	/**
	 * Mutable collector for the fields. Each build call makes a new instance from the current
	 * values, and the same Builder can be changed and built again.
	 */
	public final static class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * source must be non-null; the copy constructor checks it.
		 */
		public static Builder copyOf(final AnfeIpcxMonitorCertificateStatus source) {
			return new Builder(source);
		}
		
		/**
		 * Starts from a default Builder and overwrites a field only when the store yields a
		 * present value for that field's address. An empty store, or one lacking some addresses,
		 * therefore restores with defaults for the missing fields. Each block sits in its own
		 * braces so its local name, which matches the field name, cannot clash with the others.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			{
				// When PbIntUnsigned.fromInt yields an empty optional, expiresInDays keeps its
				// empty default instead of being set.
				final PbOptional<PbIntUnsigned> expiresInDays = PbIntUnsigned.fromInt(store.getValueInt(Values.EXPIRES_IN_DAYS.getAddress()));
				if (expiresInDays.isPresent()) {
					builder.setExpiresInDays(expiresInDays.get());
				}
			}
			
			{
				// The stored text goes through AnfeIpcxCertificateState.fromString. When that
				// yields an empty optional, state stays empty; the expirationWarning and DateTime
				// blocks below follow the same pattern.
				final PbOptional<AnfeIpcxCertificateState> state = AnfeIpcxCertificateState.fromString(store.getValue(Values.STATE.getAddress()));
				if (state.isPresent()) {
					builder.setState(state.get());
				}
			}
			
			{
				// String fields are set straight from the store value. A missing address leaves
				// the empty-string default.
				final PbOptional<String> authority = store.getValue(Values.AUTHORITY.getAddress());
				if (authority.isPresent()) {
					builder.setAuthority(authority.get());
				}
			}
			
			{
				final PbOptional<String> commonName = store.getValue(Values.COMMON_NAME.getAddress());
				if (commonName.isPresent()) {
					builder.setCommonName(commonName.get());
				}
			}
			
			{
				// When fromString yields nothing, expirationWarning remains NONE.
				final PbOptional<AnfeIpcxExpirationWarning> expirationWarning = AnfeIpcxExpirationWarning.fromString(store.getValue(Values.EXPIRATION_WARNING.getAddress()));
				if (expirationWarning.isPresent()) {
					builder.setExpirationWarning(expirationWarning.get());
				}
			}
			
			{
				// Parsed with DateTime.fromString, the counterpart of the toString used in store.
				// An empty result leaves validFrom empty, and validUntil below works the same way.
				final PbOptional<DateTime> validFrom = DateTime.fromString(store.getValue(Values.VALID_FROM.getAddress()));
				if (validFrom.isPresent()) {
					builder.setValidFrom(validFrom.get());
				}
			}
			
			{
				final PbOptional<DateTime> validUntil = DateTime.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
				if (validUntil.isPresent()) {
					builder.setValidUntil(validUntil.get());
				}
			}
			
			{
				final PbOptional<String> issuerCountry = store.getValue(Values.ISSUER_COUNTRY.getAddress());
				if (issuerCountry.isPresent()) {
					builder.setIssuerCountry(issuerCountry.get());
				}
			}
			
			{
				final PbOptional<String> issuerCommonName = store.getValue(Values.ISSUER_COMMON_NAME.getAddress());
				if (issuerCommonName.isPresent()) {
					builder.setIssuerCommonName(issuerCommonName.get());
				}
			}
			
			{
				final PbOptional<String> issuerState = store.getValue(Values.ISSUER_STATE.getAddress());
				if (issuerState.isPresent()) {
					builder.setIssuerState(issuerState.get());
				}
			}
			
			{
				final PbOptional<String> issuerLocality = store.getValue(Values.ISSUER_LOCALITY.getAddress());
				if (issuerLocality.isPresent()) {
					builder.setIssuerLocality(issuerLocality.get());
				}
			}
			
			{
				final PbOptional<String> issuerOrganization = store.getValue(Values.ISSUER_ORGANIZATION.getAddress());
				if (issuerOrganization.isPresent()) {
					builder.setIssuerOrganization(issuerOrganization.get());
				}
			}
			
			{
				final PbOptional<String> issuerOrganizationUnit = store.getValue(Values.ISSUER_ORGANIZATION_UNIT.getAddress());
				if (issuerOrganizationUnit.isPresent()) {
					builder.setIssuerOrganizationUnit(issuerOrganizationUnit.get());
				}
			}
			
			{
				final PbOptional<String> subjectCountry = store.getValue(Values.SUBJECT_COUNTRY.getAddress());
				if (subjectCountry.isPresent()) {
					builder.setSubjectCountry(subjectCountry.get());
				}
			}
			
			{
				final PbOptional<String> subjectCommonName = store.getValue(Values.SUBJECT_COMMON_NAME.getAddress());
				if (subjectCommonName.isPresent()) {
					builder.setSubjectCommonName(subjectCommonName.get());
				}
			}
			
			{
				final PbOptional<String> subjectState = store.getValue(Values.SUBJECT_STATE.getAddress());
				if (subjectState.isPresent()) {
					builder.setSubjectState(subjectState.get());
				}
			}
			
			{
				final PbOptional<String> subjectLocality = store.getValue(Values.SUBJECT_LOCALITY.getAddress());
				if (subjectLocality.isPresent()) {
					builder.setSubjectLocality(subjectLocality.get());
				}
			}
			
			{
				final PbOptional<String> subjectOrganization = store.getValue(Values.SUBJECT_ORGANIZATION.getAddress());
				if (subjectOrganization.isPresent()) {
					builder.setSubjectOrganization(subjectOrganization.get());
				}
			}
			
			{
				final PbOptional<String> subjectOrganizationUnit = store.getValue(Values.SUBJECT_ORGANIZATION_UNIT.getAddress());
				if (subjectOrganizationUnit.isPresent()) {
					builder.setSubjectOrganizationUnit(subjectOrganizationUnit.get());
				}
			}
			
			{
				// Boolean fields are read with getValueBool, matching the setValueBool calls in
				// store. When the value is absent, the false default stays.
				final PbOptional<Boolean> usedAsDigitalIdentity = store.getValueBool(Values.USED_AS_DIGITAL_IDENTITY.getAddress());
				if (usedAsDigitalIdentity.isPresent()) {
					builder.setUsedAsDigitalIdentity(usedAsDigitalIdentity.get());
				}
			}
			
			{
				final PbOptional<Boolean> usedAsDigitalTrust = store.getValueBool(Values.USED_AS_DIGITAL_TRUST.getAddress());
				if (usedAsDigitalTrust.isPresent()) {
					builder.setUsedAsDigitalTrust(usedAsDigitalTrust.get());
				}
			}
			
			{
				final PbOptional<Boolean> acmeBased = store.getValueBool(Values.ACME_BASED.getAddress());
				if (acmeBased.isPresent()) {
					builder.setAcmeBased(acmeBased.get());
				}
			}
			
			{
				final PbOptional<Boolean> usedByanynode = store.getValueBool(Values.USED_BYANYNODE.getAddress());
				if (usedByanynode.isPresent()) {
					builder.setUsedByanynode(usedByanynode.get());
				}
			}
			
			{
				final PbOptional<Boolean> usedByanynodeMonitor = store.getValueBool(Values.USED_BYANYNODE_MONITOR.getAddress());
				if (usedByanynodeMonitor.isPresent()) {
					builder.setUsedByanynodeMonitor(usedByanynodeMonitor.get());
				}
			}
			
			// Returns the Builder rather than an instance, so callers can adjust fields before
			// build. The outer restore builds it immediately.
			return builder;
		}
		
		/**
		 * These initial values are what newInstance gives, and therefore what the default instance
		 * holds: empty optionals, empty strings, NONE and false.
		 */
		private PbOptional<PbIntUnsigned> expiresInDays = PbOptional.empty();
		private PbOptional<AnfeIpcxCertificateState> state = PbOptional.empty();
		private String authority = "";
		private String commonName = "";
		private AnfeIpcxExpirationWarning expirationWarning = AnfeIpcxExpirationWarning.NONE;
		private PbOptional<DateTime> validFrom = PbOptional.empty();
		private PbOptional<DateTime> validUntil = PbOptional.empty();
		private String issuerCountry = "";
		private String issuerCommonName = "";
		private String issuerState = "";
		private String issuerLocality = "";
		private String issuerOrganization = "";
		private String issuerOrganizationUnit = "";
		private String subjectCountry = "";
		private String subjectCommonName = "";
		private String subjectState = "";
		private String subjectLocality = "";
		private String subjectOrganization = "";
		private String subjectOrganizationUnit = "";
		/**
		 * Autoboxed from false to match the boxed Boolean fields of the outer class.
		 */
		private Boolean usedAsDigitalIdentity = false;
		private Boolean usedAsDigitalTrust = false;
		private Boolean acmeBased = false;
		private Boolean usedByanynode = false;
		private Boolean usedByanynodeMonitor = false;
		
		private Builder() {
			// Nothing to do here!
		}
		
		/**
		 * Copies every field reference from source, the reverse of the outer constructor. build on
		 * an unchanged copy therefore gives an instance whose fields are the same references as
		 * source's.
		 */
		private Builder(final AnfeIpcxMonitorCertificateStatus source) {
			PbArguments.checkNotNull(source, "source");
			
			this.expiresInDays = source.expiresInDays;
			this.state = source.state;
			this.authority = source.authority;
			this.commonName = source.commonName;
			this.expirationWarning = source.expirationWarning;
			this.validFrom = source.validFrom;
			this.validUntil = source.validUntil;
			this.issuerCountry = source.issuerCountry;
			this.issuerCommonName = source.issuerCommonName;
			this.issuerState = source.issuerState;
			this.issuerLocality = source.issuerLocality;
			this.issuerOrganization = source.issuerOrganization;
			this.issuerOrganizationUnit = source.issuerOrganizationUnit;
			this.subjectCountry = source.subjectCountry;
			this.subjectCommonName = source.subjectCommonName;
			this.subjectState = source.subjectState;
			this.subjectLocality = source.subjectLocality;
			this.subjectOrganization = source.subjectOrganization;
			this.subjectOrganizationUnit = source.subjectOrganizationUnit;
			this.usedAsDigitalIdentity = source.usedAsDigitalIdentity;
			this.usedAsDigitalTrust = source.usedAsDigitalTrust;
			this.acmeBased = source.acmeBased;
			this.usedByanynode = source.usedByanynode;
			this.usedByanynodeMonitor = source.usedByanynodeMonitor;
		}
		
		public PbOptional<PbIntUnsigned> getExpiresInDays() {
			return this.expiresInDays;
		}
		
		/**
		 * Takes the optional form, so passing an empty optional clears a day count set earlier. A
		 * null optional is rejected.
		 */
		public Builder setExpiresInDays(final PbOptional<PbIntUnsigned> expiresInDays) {
			PbArguments.checkNotNull(expiresInDays, "expiresInDays");
			this.expiresInDays = expiresInDays;
			return this;
		}
		
		/**
		 * Wraps the plain value with PbOptional.of and delegates to the optional setter. State,
		 * validFrom and validUntil use the same two-overload pattern.
		 */
		public Builder setExpiresInDays(final PbIntUnsigned expiresInDays) {
			return setExpiresInDays(PbOptional.of(expiresInDays));
		}
		
		public PbOptional<AnfeIpcxCertificateState> getState() {
			return this.state;
		}
		
		/**
		 * Accepts an empty optional to clear the state; only null is rejected.
		 */
		public Builder setState(final PbOptional<AnfeIpcxCertificateState> state) {
			PbArguments.checkNotNull(state, "state");
			this.state = state;
			return this;
		}
		
		public Builder setState(final AnfeIpcxCertificateState state) {
			return setState(PbOptional.of(state));
		}
		
		public String getAuthority() {
			return this.authority;
		}
		
		/**
		 * Like every String setter here, it rejects null. A caller without a value keeps the
		 * empty-string default or passes an empty string.
		 */
		public Builder setAuthority(final String authority) {
			PbArguments.checkNotNull(authority, "authority");
			this.authority = authority;
			return this;
		}
		
		public String getCommonName() {
			return this.commonName;
		}
		
		public Builder setCommonName(final String commonName) {
			PbArguments.checkNotNull(commonName, "commonName");
			this.commonName = commonName;
			return this;
		}
		
		public AnfeIpcxExpirationWarning getExpirationWarning() {
			return this.expirationWarning;
		}
		
		/**
		 * Rejects null so the field always holds a warning value; NONE is the default.
		 */
		public Builder setExpirationWarning(final AnfeIpcxExpirationWarning expirationWarning) {
			PbArguments.checkNotNull(expirationWarning, "expirationWarning");
			this.expirationWarning = expirationWarning;
			return this;
		}
		
		public PbOptional<DateTime> getValidFrom() {
			return this.validFrom;
		}
		
		/**
		 * Passing an empty optional clears the start date, so store then writes no entry for it.
		 */
		public Builder setValidFrom(final PbOptional<DateTime> validFrom) {
			PbArguments.checkNotNull(validFrom, "validFrom");
			this.validFrom = validFrom;
			return this;
		}
		
		public Builder setValidFrom(final DateTime validFrom) {
			return setValidFrom(PbOptional.of(validFrom));
		}
		
		public PbOptional<DateTime> getValidUntil() {
			return this.validUntil;
		}
		
		public Builder setValidUntil(final PbOptional<DateTime> validUntil) {
			PbArguments.checkNotNull(validUntil, "validUntil");
			this.validUntil = validUntil;
			return this;
		}
		
		public Builder setValidUntil(final DateTime validUntil) {
			return setValidUntil(PbOptional.of(validUntil));
		}
		
		public String getIssuerCountry() {
			return this.issuerCountry;
		}
		
		public Builder setIssuerCountry(final String issuerCountry) {
			PbArguments.checkNotNull(issuerCountry, "issuerCountry");
			this.issuerCountry = issuerCountry;
			return this;
		}
		
		public String getIssuerCommonName() {
			return this.issuerCommonName;
		}
		
		public Builder setIssuerCommonName(final String issuerCommonName) {
			PbArguments.checkNotNull(issuerCommonName, "issuerCommonName");
			this.issuerCommonName = issuerCommonName;
			return this;
		}
		
		public String getIssuerState() {
			return this.issuerState;
		}
		
		public Builder setIssuerState(final String issuerState) {
			PbArguments.checkNotNull(issuerState, "issuerState");
			this.issuerState = issuerState;
			return this;
		}
		
		public String getIssuerLocality() {
			return this.issuerLocality;
		}
		
		public Builder setIssuerLocality(final String issuerLocality) {
			PbArguments.checkNotNull(issuerLocality, "issuerLocality");
			this.issuerLocality = issuerLocality;
			return this;
		}
		
		public String getIssuerOrganization() {
			return this.issuerOrganization;
		}
		
		public Builder setIssuerOrganization(final String issuerOrganization) {
			PbArguments.checkNotNull(issuerOrganization, "issuerOrganization");
			this.issuerOrganization = issuerOrganization;
			return this;
		}
		
		public String getIssuerOrganizationUnit() {
			return this.issuerOrganizationUnit;
		}
		
		public Builder setIssuerOrganizationUnit(final String issuerOrganizationUnit) {
			PbArguments.checkNotNull(issuerOrganizationUnit, "issuerOrganizationUnit");
			this.issuerOrganizationUnit = issuerOrganizationUnit;
			return this;
		}
		
		public String getSubjectCountry() {
			return this.subjectCountry;
		}
		
		public Builder setSubjectCountry(final String subjectCountry) {
			PbArguments.checkNotNull(subjectCountry, "subjectCountry");
			this.subjectCountry = subjectCountry;
			return this;
		}
		
		public String getSubjectCommonName() {
			return this.subjectCommonName;
		}
		
		public Builder setSubjectCommonName(final String subjectCommonName) {
			PbArguments.checkNotNull(subjectCommonName, "subjectCommonName");
			this.subjectCommonName = subjectCommonName;
			return this;
		}
		
		public String getSubjectState() {
			return this.subjectState;
		}
		
		public Builder setSubjectState(final String subjectState) {
			PbArguments.checkNotNull(subjectState, "subjectState");
			this.subjectState = subjectState;
			return this;
		}
		
		public String getSubjectLocality() {
			return this.subjectLocality;
		}
		
		public Builder setSubjectLocality(final String subjectLocality) {
			PbArguments.checkNotNull(subjectLocality, "subjectLocality");
			this.subjectLocality = subjectLocality;
			return this;
		}
		
		public String getSubjectOrganization() {
			return this.subjectOrganization;
		}
		
		public Builder setSubjectOrganization(final String subjectOrganization) {
			PbArguments.checkNotNull(subjectOrganization, "subjectOrganization");
			this.subjectOrganization = subjectOrganization;
			return this;
		}
		
		public String getSubjectOrganizationUnit() {
			return this.subjectOrganizationUnit;
		}
		
		public Builder setSubjectOrganizationUnit(final String subjectOrganizationUnit) {
			PbArguments.checkNotNull(subjectOrganizationUnit, "subjectOrganizationUnit");
			this.subjectOrganizationUnit = subjectOrganizationUnit;
			return this;
		}
		
		public Boolean getUsedAsDigitalIdentity() {
			return this.usedAsDigitalIdentity;
		}
		
		/**
		 * Takes the boxed type but rejects null, which lets the outer store unbox with
		 * booleanValue.
		 */
		public Builder setUsedAsDigitalIdentity(final Boolean usedAsDigitalIdentity) {
			PbArguments.checkNotNull(usedAsDigitalIdentity, "usedAsDigitalIdentity");
			this.usedAsDigitalIdentity = usedAsDigitalIdentity;
			return this;
		}
		
		public Boolean getUsedAsDigitalTrust() {
			return this.usedAsDigitalTrust;
		}
		
		public Builder setUsedAsDigitalTrust(final Boolean usedAsDigitalTrust) {
			PbArguments.checkNotNull(usedAsDigitalTrust, "usedAsDigitalTrust");
			this.usedAsDigitalTrust = usedAsDigitalTrust;
			return this;
		}
		
		public Boolean getAcmeBased() {
			return this.acmeBased;
		}
		
		public Builder setAcmeBased(final Boolean acmeBased) {
			PbArguments.checkNotNull(acmeBased, "acmeBased");
			this.acmeBased = acmeBased;
			return this;
		}
		
		public Boolean getUsedByanynode() {
			return this.usedByanynode;
		}
		
		public Builder setUsedByanynode(final Boolean usedByanynode) {
			PbArguments.checkNotNull(usedByanynode, "usedByanynode");
			this.usedByanynode = usedByanynode;
			return this;
		}
		
		public Boolean getUsedByanynodeMonitor() {
			return this.usedByanynodeMonitor;
		}
		
		public Builder setUsedByanynodeMonitor(final Boolean usedByanynodeMonitor) {
			PbArguments.checkNotNull(usedByanynodeMonitor, "usedByanynodeMonitor");
			this.usedByanynodeMonitor = usedByanynodeMonitor;
			return this;
		}
		
		/**
		 * Each call makes a new instance, and the Builder keeps its values for further changes or
		 * builds.
		 */
		public AnfeIpcxMonitorCertificateStatus build() {
			return new AnfeIpcxMonitorCertificateStatus(this);
		}
		
		/**
		 * Builds a temporary instance only to serialize it, so the result matches calling store on
		 * build().
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}
		
		/**
		 * Computed from a freshly built instance on every call, so the hash follows the Builder's
		 * current values. A Builder used as a hash key and then changed by a setter no longer
		 * matches its earlier hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		/**
		 * Two Builders are equal when the instances they would build are equal, so current values
		 * count, not Builder identity. A Builder never equals an outer-class instance, because the
		 * instanceof check requires a Builder.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			
			return build().equals(other.build());
		}
		
		/**
		 * Prints the store form of the instance this Builder would build at the moment of the
		 * call.
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Maps each field to the store address it is written under and read from. store and
	 * Builder.restore both go through these constants. Changing an address string therefore
	 * changes the stored key, and data written under the old key then restores with defaults.
	 */
	private static enum Values implements PbStoreField {
		EXPIRES_IN_DAYS("expiresInDays"),
		STATE("state"),
		AUTHORITY("authority"),
		COMMON_NAME("commonName"),
		EXPIRATION_WARNING("expirationWarning"),
		VALID_FROM("validFrom"),
		VALID_UNTIL("validUntil"),
		ISSUER_COUNTRY("issuerCountry"),
		ISSUER_COMMON_NAME("issuerCommonName"),
		ISSUER_STATE("issuerState"),
		ISSUER_LOCALITY("issuerLocality"),
		ISSUER_ORGANIZATION("issuerOrganization"),
		ISSUER_ORGANIZATION_UNIT("issuerOrganizationUnit"),
		SUBJECT_COUNTRY("subjectCountry"),
		SUBJECT_COMMON_NAME("subjectCommonName"),
		SUBJECT_STATE("subjectState"),
		SUBJECT_LOCALITY("subjectLocality"),
		SUBJECT_ORGANIZATION("subjectOrganization"),
		SUBJECT_ORGANIZATION_UNIT("subjectOrganizationUnit"),
		USED_AS_DIGITAL_IDENTITY("usedAsDigitalIdentity"),
		USED_AS_DIGITAL_TRUST("usedAsDigitalTrust"),
		ACME_BASED("acmeBased"),
		USED_BYANYNODE("usedByanynode"),
		USED_BYANYNODE_MONITOR("usedByanynodeMonitor");
		
		/**
		 * Created once per constant from its name when the enum initializes, then returned by
		 * every getAddress call.
		 */
		private final PbStoreAddress address;
		
		/**
		 * Rejects a null name before building the address.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
	
}
