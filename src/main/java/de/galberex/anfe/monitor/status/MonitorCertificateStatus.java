/*
 * Keeps an immutable snapshot of one certificate as the monitor reports it, covering version and
 * serial, names, issuer and subject fields, expiry data, usage flags and an optional parsed
 * certificate. Values arrive in three ways: newInstance copies a CertificateStatus field by field,
 * restore rebuilds from a PbStore through the Builder, and newBuilder copies an existing snapshot
 * for editing. The Builder holds the defaults and the null checks, while the private constructor
 * only copies its fields. store writes every field under the addresses in Values and skips the
 * three optionals when they are empty. toString, hashCode and equals all work from these same
 * fields, and the hash is cached after first use.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.primitives.Booleans;

import de.galberex.anynodemon.status.CertificateStatus;
import de.galberex.anynodemon.status.ExpirationWarning;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateTimeUtils;
import de.galberex.xzwo.cry.CryPem;
import de.galberex.xzwo.cry.x509.CryX509Certificate;

/**
 * Immutable snapshot of a certificate's details and expiry state, as the monitor reports it for the
 * dashboard. It can be converted to and from a Store, and every field is non-null after construction, because the builder's setters reject
 * null and its defaults are non-null.
 */
public final class MonitorCertificateStatus {
   
    /**
     * Returns the shared instance built from builder defaults: zeros, empty strings, false flags,
     * ExpirationWarning.NONE and empty optionals.
     */
    public static MonitorCertificateStatus getDefaultInstance () {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Restores through the Builder, so any entry missing from the store keeps its builder default.
     */
    public static MonitorCertificateStatus restore (final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes over every field of the status reported by the monitor.
     */
    public static MonitorCertificateStatus newInstance (final CertificateStatus status) {
        // Every value goes through a builder setter, so the builder's null checks apply to the
        // reported status as well, and a rejected value stops the copy before anything is built.
        PbArguments.checkNotNull(status, "status");
        return Builder.newInstance()
            .setVersion(status.getVersion())
            .setSerialNumber(status.getSerialNumber())
            .setName(status.getName())
            .setAlgorithm(status.getAlgorithm())
            .setExpiresInDays(status.getExpiresInDays())
            .setExpired(status.isExpired())
            .setExpirationWarning(status.getExpirationWarning())
            .setValidFrom(status.getValidFrom())
            .setValidUntil(status.getValidUntil())
            .setIssuerCountry(status.getIssuerCountry())
            .setIssuerCommonName(status.getIssuerCommonName())
            .setIssuerState(status.getIssuerState())
            .setIssuerLocality(status.getIssuerLocality())
            .setIssuerOrganization(status.getIssuerOrganization())
            .setIssuerOrganizationUnit(status.getIssuerOrganizationUnit())
            .setSubjectCountry(status.getSubjectCountry())
            .setSubjectCommonName(status.getSubjectCommonName())
            .setSubjectState(status.getSubjectState())
            .setSubjectLocality(status.getSubjectLocality())
            .setSubjectOrganization(status.getSubjectOrganization())
            .setSubjectOrganizationUnit(status.getSubjectOrganizationUnit())
            .setUsedAsDigitalIdentity(status.isUsedAsDigitalIdentity())
            .setUsedAsDigitalTrust(status.isUsedAsDigitalTrust())
            .setAcmeBased(status.isAcmeBased())
            .setPem(status.getPem())
            .build();
    }

    /**
     * Copies field references from the builder; since builder setters replace references, calling
     * one after build does not change an instance already built.
     */
    private MonitorCertificateStatus (final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.version = builder.version;
        this.serialNumber = builder.serialNumber;
        this.name = builder.name;
        this.algorithm = builder.algorithm;
        this.expiresInDays = builder.expiresInDays;
        this.expired = builder.expired;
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
        this.pem = builder.pem;
    }
  
    public PbIntUnsigned getVersion () {
        return this.version;
    }
    
    public String getSerialNumber () {
        return this.serialNumber;
    }
    
    public String getName () {
        return this.name;
    }
    
    public String getAlgorithm () {
        return this.algorithm;
    }
    
    /**
     * Days left, held as an unsigned value; whether the certificate has expired is carried
     * separately by isExpired.
     */
    public PbIntUnsigned getExpiresInDays () {
        return this.expiresInDays;
    }
    
    public boolean isExpired () {
        return this.expired;
    }
    
    /**
     * Never null: the builder default is ExpirationWarning.NONE, and its setter rejects null.
     */
    public ExpirationWarning getExpirationWarning () {
        return this.expirationWarning;
    }
    
    /**
     * Empty when the validity start was not supplied; store then writes no key for it, and the
     * same holds for validUntil.
     */
    public PbOptional<DateTime> getValidFrom () {
        return this.validFrom;
    }
    
    public PbOptional<DateTime> getValidUntil () {
        return this.validUntil;
    }
    
    /**
     * The issuer and subject strings are held as given, and each defaults to an empty string
     * rather than null.
     */
    public String getIssuerCountry () {
        return this.issuerCountry;
    }
    
    public String getIssuerCommonName () {
        return this.issuerCommonName;
    }
    
    public String getIssuerState () {
        return this.issuerState;
    }
    
    public String getIssuerLocality () {
        return this.issuerLocality;
    }
    
    public String getIssuerOrganization () {
        return this.issuerOrganization;
    }
    
    public String getIssuerOrganizationUnit () {
        return this.issuerOrganizationUnit;
    }
    
    public String getSubjectCountry () {
        return this.subjectCountry;
    }
    
    public String getSubjectCommonName () {
        return this.subjectCommonName;
    }
    
    public String getSubjectState () {
        return this.subjectState;
    }
    
    public String getSubjectLocality () {
        return this.subjectLocality;
    }
    
    public String getSubjectOrganization () {
        return this.subjectOrganization;
    }
    
    public String getSubjectOrganizationUnit () {
        return this.subjectOrganizationUnit;
    }
    
    /**
     * The three usage flags default to false and are written to the store as booleans.
     */
    public boolean isUsedAsDigitalIdentity () {
        return this.usedAsDigitalIdentity;
    }
    
    public boolean isUsedAsDigitalTrust () {
        return this.usedAsDigitalTrust;
    }
    
    public boolean isAcmeBased () {
        return this.acmeBased;
    }
    
    /**
     * Holds a parsed CryX509Certificate; restore obtains it by parsing the stored text first with
     * CryPem and then with CryX509Certificate.
     */
    public PbOptional<CryX509Certificate> getPem () {
        return this.pem;
    }
    
    /**
     * Writes the fields in Values order: numbers through intValue, flags as booleans, and dates as
     * text from AnmMonitorDateTimeUtils.toString, which restore reads back with fromString.
     */
    public PbStore store () {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueInt(Values.VERSION.getAddress(), this.version.intValue());
        storeBuilder.setValue(Values.SERIAL_NUMBER.getAddress(), this.serialNumber);
        storeBuilder.setValue(Values.NAME.getAddress(), this.name);
        storeBuilder.setValue(Values.ALGORITHM.getAddress(), this.algorithm);
        storeBuilder.setValueInt(Values.EXPIRES_IN_DAYS.getAddress(), this.expiresInDays.intValue());
        storeBuilder.setValueBool(Values.EXPIRED.getAddress(), this.expired);
        storeBuilder.setValue(Values.EXPIRATION_WARNING.getAddress(), this.expirationWarning);
        
        // An empty optional writes no key, so restoring this store leaves that builder default
        // empty.
        if (this.validFrom.isPresent()) {
            storeBuilder.setValue(Values.VALID_FROM.getAddress(), AnmMonitorDateTimeUtils.toString(this.validFrom.get()));
        }
        if (this.validUntil.isPresent()) {
            storeBuilder.setValue(Values.VALID_UNTIL.getAddress(), AnmMonitorDateTimeUtils.toString(this.validUntil.get()));
        }
        
        storeBuilder.setValue(Values.ISSUER_COUNTRY.getAddress(), this.issuerCountry);
        storeBuilder.setValue(Values.ISSUER_COMMON_NAME.getAddress(), this.issuerCommonName);
        storeBuilder.setValue(Values.ISSUER_STATE.getAddress(), this.issuerState);
        storeBuilder.setValue(Values.ISSUER_LOCALITY.getAddress(), this.issuerLocality);
        storeBuilder.setValue(Values.ISSUER_ORGANIZATION.getAddress(), this.issuerOrganization);
        storeBuilder.setValue(Values.ISSUER_ORGANIZATION_UNIT.getAddress(), this.issuerOrganizationUnit);
        
        storeBuilder.setValue(Values.SUBJECT_COUNTRY.getAddress(), this.subjectCountry);
        storeBuilder.setValue(Values.SUBJECT_COMMON_NAME.getAddress(), this.subjectCommonName);
        storeBuilder.setValue(Values.SUBJECT_STATE.getAddress(), this.subjectState);
        storeBuilder.setValue(Values.SUBJECT_LOCALITY.getAddress(), this.subjectLocality);
        storeBuilder.setValue(Values.SUBJECT_ORGANIZATION.getAddress(), this.subjectOrganization);
        storeBuilder.setValue(Values.SUBJECT_ORGANIZATION_UNIT.getAddress(), this.subjectOrganizationUnit);
        
        storeBuilder.setValueBool(Values.USED_AS_DIGITAL_IDENTITY.getAddress(), this.usedAsDigitalIdentity);
        storeBuilder.setValueBool(Values.USED_AS_DIGITAL_TRUST.getAddress(), this.usedAsDigitalTrust);
        storeBuilder.setValueBool(Values.ACME_BASED.getAddress(), this.acmeBased);
            
        // The certificate object is stored only when present, so an empty pem leaves the key out.
        if (this.pem.isPresent()) { 
            storeBuilder.setValue(Values.PEM.getAddress(), this.pem.get()); 
        }
        return storeBuilder.build();
    }
    
    /**
     * Copies every field into a new builder, so edits there produce a new instance and leave this
     * one unchanged.
     */
    public Builder newBuilder () {
        return (Builder.copyOf(this));
    }
    
    @Override
    public int hashCode () {
        // A cached hash of 0 means not yet computed, so a true result of 0 is recomputed on each
        // call.
        int hash = this.hash;
        
        if (hash == 0) {
            // Folds all 25 fields in declaration order: each step multiplies the running value by
            // 31 and adds one field's hash, with int overflow wrapping. Booleans use Guava's
            // Booleans.hashCode, which gives 1231 for true and 1237 for false, so a folded flag
            // that is false adds 1237.
            final int prime = 31;
            hash = 1;
            // Object fields call hashCode directly, which relies on the builder keeping them
            // non-null.
            hash = prime * hash + this.version.hashCode();
            hash = prime * hash + this.serialNumber.hashCode();
            hash = prime * hash + this.name.hashCode();
            hash = prime * hash + this.algorithm.hashCode();
            hash = prime * hash + this.expiresInDays.hashCode();
            hash = prime * hash + Booleans.hashCode(this.expired);
            hash = prime * hash + this.expirationWarning.hashCode();
            hash = prime * hash + this.validFrom.hashCode();
            hash = prime * hash + this.validUntil.hashCode();
            hash = prime * hash + this.issuerCountry.hashCode();
            hash = prime * hash + this.issuerCommonName.hashCode();
            hash = prime * hash + this.issuerState.hashCode();
            hash = prime * hash + this.issuerLocality.hashCode();
            hash = prime * hash + this.issuerOrganization.hashCode();
            hash = prime * hash + this.issuerOrganizationUnit.hashCode();
            hash = prime * hash + this.subjectCountry.hashCode();
            hash = prime * hash + this.subjectCommonName.hashCode();
            hash = prime * hash + this.subjectState.hashCode();
            hash = prime * hash + this.subjectLocality.hashCode();
            hash = prime * hash + this.subjectOrganization.hashCode();
            hash = prime * hash + this.subjectOrganizationUnit.hashCode();
            hash = prime * hash + Booleans.hashCode(this.usedAsDigitalIdentity);
            hash = prime * hash + Booleans.hashCode(this.usedAsDigitalTrust);
            hash = prime * hash + Booleans.hashCode(this.acmeBased);
            hash = prime * hash + this.pem.hashCode();
            this.hash = hash;
        }
        return (hash);
    }
    
    @Override
    public boolean equals (final Object obj) {
        if (this == obj) return (true);
        if (!(obj instanceof MonitorCertificateStatus)) return (false);
        final MonitorCertificateStatus other = (MonitorCertificateStatus)obj;
        // If both cached hashes exist and differ, the objects are unequal without further work;
        // otherwise each field is compared in turn, stopping at the first difference.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return (false);
        
        // Object fields compare with equals and primitive flags with !=, covering the same 25
        // fields that hashCode folds.
        if (!this.version.equals(other.version)) return (false);
        if (!this.serialNumber.equals(other.serialNumber)) return (false);
        if (!this.name.equals(other.name)) return (false);
        if (!this.algorithm.equals(other.algorithm)) return (false);
        if (!this.expiresInDays.equals(other.expiresInDays)) return (false);
        if (this.expired != other.expired) return (false);
        if (!this.expirationWarning.equals(other.expirationWarning)) return (false);
        if (!this.validFrom.equals(other.validFrom)) return (false);
        if (!this.validUntil.equals(other.validUntil)) return (false);
        if (!this.issuerCountry.equals(other.issuerCountry)) return (false);
        if (!this.issuerCommonName.equals(other.issuerCommonName)) return (false);
        if (!this.issuerState.equals(other.issuerState)) return (false);
        if (!this.issuerLocality.equals(other.issuerLocality)) return (false);
        if (!this.issuerOrganization.equals(other.issuerOrganization)) return (false);
        if (!this.issuerOrganizationUnit.equals(other.issuerOrganizationUnit)) return (false);
        if (!this.subjectCountry.equals(other.subjectCountry)) return (false);
        if (!this.subjectCommonName.equals(other.subjectCommonName)) return (false);
        if (!this.subjectState.equals(other.subjectState)) return (false);
        if (!this.subjectLocality.equals(other.subjectLocality)) return (false);
        if (!this.subjectOrganization.equals(other.subjectOrganization)) return (false);
        if (!this.subjectOrganizationUnit.equals(other.subjectOrganizationUnit)) return (false);
        if (this.usedAsDigitalIdentity != other.usedAsDigitalIdentity) return (false);
        if (this.usedAsDigitalTrust != other.usedAsDigitalTrust) return (false);
        if (this.acmeBased != other.acmeBased) return (false);
        if (!this.pem.equals(other.pem)) return (false);
        
        return (true);
    }
    
    @Override
    public String toString () {
        // The text is that of store(), so a certificate with empty optionals prints without those
        // keys.
        return(this.store().toString());
    }
    
    /**
     * Mutable collector of all fields with non-null defaults; every setter taking an object
     * rejects null, which is what keeps the built snapshot free of nulls.
     */
    public static final class Builder {
             
        public static Builder newInstance () {
            return (new Builder());
        }
        
        public static Builder copyOf (final MonitorCertificateStatus source) {
            return (new Builder(source));
        }
        
        /**
         * Reads each address in turn and calls the setter only when a value came back, so a store
         * holding some keys yields defaults for the rest.
         */
        public static Builder restore (final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            
            // The stored int is converted by PbIntUnsigned.fromInt; when that gives empty, the
            // default 0 stays, and expiresInDays below is handled the same way.
            PbOptional<PbIntUnsigned> version = PbIntUnsigned.fromInt(store.getValueInt(Values.VERSION.getAddress()));
            if (version.isPresent()) {
                builder.setVersion(version.get());
            }
            
            PbOptional<String> serialNumber = store.getValue(Values.SERIAL_NUMBER.getAddress()); 
            if (serialNumber.isPresent()) {
                builder.setSerialNumber(serialNumber.get());
            }
            
            PbOptional<String> name = store.getValue(Values.NAME.getAddress()); 
            if (name.isPresent()) {
                builder.setName(name.get());
            }
            
            PbOptional<String> algorithm = store.getValue(Values.ALGORITHM.getAddress()); 
            if (algorithm.isPresent()) {
                builder.setAlgorithm(algorithm.get());
            }
            
            PbOptional<PbIntUnsigned> expiresInDays = PbIntUnsigned.fromInt(store.getValueInt(Values.EXPIRES_IN_DAYS.getAddress()));
            if (expiresInDays.isPresent()) {
                builder.setExpiresInDays(expiresInDays.get());
            }
            
            // Booleans use getValueBool, and an empty result keeps the builder default false.
            PbOptional<Boolean> expired = store.getValueBool(Values.EXPIRED.getAddress());
            if (expired.isPresent()) {
                builder.setExpired(expired.get());
            }
            
            // The stored optional text goes to ExpirationWarning.fromString; when that yields
            // empty, the default NONE stays.
            PbOptional<ExpirationWarning> expirationWarning = ExpirationWarning.fromString(store.getValue(Values.EXPIRATION_WARNING.getAddress()));
            if (expirationWarning.isPresent()) {
                builder.setExpirationWarning(expirationWarning.get());
            }
            
            // Dates are parsed from the stored text by AnmMonitorDateTimeUtils.fromString, and the
            // whole optional is passed to the setter that takes an optional.
            PbOptional<DateTime> validFrom = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.VALID_FROM.getAddress()));
            if (validFrom.isPresent()) {
                builder.setValidFrom(validFrom);
            }
            
            PbOptional<DateTime> validUntil = AnmMonitorDateTimeUtils.fromString(store.getValue(Values.VALID_UNTIL.getAddress()));
            if (validUntil.isPresent()) {
                builder.setValidUntil(validUntil);
            }
            
            PbOptional<String> issuerCountry = store.getValue(Values.ISSUER_COUNTRY.getAddress()); 
            if (issuerCountry.isPresent()) {
                builder.setIssuerCountry(issuerCountry.get());
            }
            
            PbOptional<String> issuerCommonName = store.getValue(Values.ISSUER_COMMON_NAME.getAddress()); 
            if (issuerCommonName.isPresent()) {
                builder.setIssuerCommonName(issuerCommonName.get());
            }
            
            PbOptional<String> issuerState = store.getValue(Values.ISSUER_STATE.getAddress()); 
            if (issuerState.isPresent()) {
                builder.setIssuerState(issuerState.get());
            }
            
            PbOptional<String> issuerLocality = store.getValue(Values.ISSUER_LOCALITY.getAddress()); 
            if (issuerLocality.isPresent()) {
                builder.setIssuerLocality(issuerLocality.get());
            }
            
            PbOptional<String> issuerOrganization = store.getValue(Values.ISSUER_ORGANIZATION.getAddress()); 
            if (issuerOrganization.isPresent()) {
                builder.setIssuerOrganization(issuerOrganization.get());
            }
            
            PbOptional<String> issuerOrganizationUnit = store.getValue(Values.ISSUER_ORGANIZATION_UNIT.getAddress()); 
            if (issuerOrganizationUnit.isPresent()) {
                builder.setIssuerOrganizationUnit(issuerOrganizationUnit.get());
            }
            
            PbOptional<String> subjectCountry = store.getValue(Values.SUBJECT_COUNTRY.getAddress()); 
            if (subjectCountry.isPresent()) {
                builder.setSubjectCountry(subjectCountry.get());
            }
            
            PbOptional<String> subjectCommonName = store.getValue(Values.SUBJECT_COMMON_NAME.getAddress()); 
            if (subjectCommonName.isPresent()) {
                builder.setSubjectCommonName(subjectCommonName.get());
            }
            
            PbOptional<String> subjectState = store.getValue(Values.SUBJECT_STATE.getAddress()); 
            if (subjectState.isPresent()) {
                builder.setSubjectState(subjectState.get());
            }
            
            PbOptional<String> subjectLocality = store.getValue(Values.SUBJECT_LOCALITY.getAddress()); 
            if (subjectLocality.isPresent()) {
                builder.setSubjectLocality(subjectLocality.get());
            }
            
            PbOptional<String> subjectOrganization = store.getValue(Values.SUBJECT_ORGANIZATION.getAddress()); 
            if (subjectOrganization.isPresent()) {
                builder.setSubjectOrganization(subjectOrganization.get());
            }
            
            PbOptional<String> subjectOrganizationUnit = store.getValue(Values.SUBJECT_ORGANIZATION_UNIT.getAddress()); 
            if (subjectOrganizationUnit.isPresent()) {
                builder.setSubjectOrganizationUnit(subjectOrganizationUnit.get());
            }
            
            PbOptional<Boolean> usedAsDigitalIdentity =  store.getValueBool(Values.USED_AS_DIGITAL_IDENTITY.getAddress());
            if (usedAsDigitalIdentity.isPresent()) {
                builder.setUsedAsDigitalIdentity(usedAsDigitalIdentity.get());
            }
            
            PbOptional<Boolean> usedAsDigitalTrust =  store.getValueBool(Values.USED_AS_DIGITAL_TRUST.getAddress());
            if (usedAsDigitalTrust.isPresent()) {
                builder.setUsedAsDigitalTrust(usedAsDigitalTrust.get());
            }
            
            PbOptional<Boolean> acmeBased =  store.getValueBool(Values.ACME_BASED.getAddress());
            if (acmeBased.isPresent()) {
                builder.setAcmeBased(acmeBased.get());
            }
            
            // The stored text goes through CryPem.fromString and then CryX509Certificate.fromPem;
            // when the result is empty, pem stays empty.
            PbOptional<CryX509Certificate> pem = CryX509Certificate.fromPem(CryPem.fromString(store.getValue(Values.PEM.getAddress())));
            if (pem.isPresent()) {
                builder.setPem(pem.get());
            }
            return (builder);
        }
        
        private Builder () {
        }
        
        /**
         * Copies references only, so the field objects are shared with the source instance.
         */
        private Builder (final MonitorCertificateStatus source) {
            PbArguments.checkNotNull(source, "source");
            this.version = source.version;
            this.serialNumber = source.serialNumber;
            this.name = source.name;
            this.algorithm = source.algorithm;
            this.expiresInDays = source.expiresInDays;
            this.expired = source.expired;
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
            this.pem = source.pem;
        }
        
        public PbIntUnsigned getVersion () {
            return this.version;
        }
    
        public Builder setVersion (final PbIntUnsigned version) {
            PbArguments.checkNotNull(version, "version");
            this.version = version;
            return (this);
        }

        /**
         * Convenience overload for plain ints: the value is converted by PbIntUnsigned.valueOf and
         * then passed to the checked setter.
         */
        public Builder setVersion (final int version) {
            return (this.setVersion(PbIntUnsigned.valueOf(version)));
        }
        
        public String getSerialNumber () {
            return this.serialNumber;
        }
    
        public Builder setSerialNumber (final String serialNumber) {
            PbArguments.checkNotNull(serialNumber, "serialNumber");
            this.serialNumber = serialNumber;
            return (this);
        }
        
        public String getName () {
            return this.name;
        }
    
        public Builder setName (final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return (this);
        }
        
        public String getAlgorithm () {
            return this.algorithm;
        }
    
        public Builder setAlgorithm (final String algorithm) {
            PbArguments.checkNotNull(algorithm, "algorithm");
            this.algorithm = algorithm;
            return (this);
        }
        
        public PbIntUnsigned getExpiresInDays () {
            return this.expiresInDays;
        }
    
        public Builder setExpiresInDays (final PbIntUnsigned expiresInDays) {
            PbArguments.checkNotNull(expiresInDays, "expiresInDays");      
            this.expiresInDays = expiresInDays;
            return (this);
        }

        /**
         * Same conversion as setVersion: the int goes through PbIntUnsigned.valueOf before the
         * null-checked setter.
         */
        public Builder setExpiresInDays (final int expiresInDays) {
            return (this.setExpiresInDays(PbIntUnsigned.valueOf(expiresInDays)));
        }
        
        public boolean isExpired () {
            return this.expired;
        }
    
        public Builder setExpired (final boolean expired) {
            this.expired = expired;
            return (this);
        }
        
        public ExpirationWarning getExpirationWarning () {
            return this.expirationWarning;
        }
    
        public Builder setExpirationWarning (final ExpirationWarning expirationWarning) {
            PbArguments.checkNotNull(expirationWarning, "expirationWarning");
            this.expirationWarning = expirationWarning;
            return (this);
        }
        
        public PbOptional<DateTime> getValidFrom () {
            return this.validFrom;
        }
    
        /**
         * Takes the optional itself, so passing PbOptional.empty() clears the date; the DateTime
         * overload wraps its argument with PbOptional.of.
         */
        public Builder setValidFrom (final PbOptional<DateTime> validFrom) {
            PbArguments.checkNotNull(validFrom, "validFrom");
            this.validFrom = validFrom;
            return (this);
        }
        
        public Builder setValidFrom (final DateTime validFrom) {
            return (this.setValidFrom(PbOptional.of(validFrom)));
        }
        
        public PbOptional<DateTime> getValidUntil () {
            return this.validUntil;
        }
    
        /**
         * Same rule as setValidFrom: the optional may be empty but not null.
         */
        public Builder setValidUntil (final PbOptional<DateTime> validUntil) {
            PbArguments.checkNotNull(validUntil, "validUntil");      
            this.validUntil = validUntil;
            return (this);
        }
        
        public Builder setValidUntil (final DateTime validUntil) {
            return (this.setValidUntil(PbOptional.of(validUntil)));
        }
        
        public String getIssuerCountry () {
            return this.issuerCountry;
        }
    
        public Builder setIssuerCountry (final String issuerCountry) {
            PbArguments.checkNotNull(issuerCountry, "issuerCountry");
            this.issuerCountry = issuerCountry;
            return (this);
        }
        
        public String getIssuerCommonName () {
            return this.issuerCommonName;
        }
    
        public Builder setIssuerCommonName (final String issuerCommonName) {
            PbArguments.checkNotNull(issuerCommonName, "issuerCommonName");  
            this.issuerCommonName = issuerCommonName;
            return (this);
        }

        public String getIssuerState () {
            return this.issuerState;
        }
    
        public Builder setIssuerState (final String issuerState) {
            PbArguments.checkNotNull(issuerState, "issuerState");
            this.issuerState = issuerState;
            return (this);
        }
        
        public String getIssuerLocality () {
            return this.issuerLocality;
        }
    
        public Builder setIssuerLocality (final String issuerLocality) {
            PbArguments.checkNotNull(issuerLocality, "issuerLocality");  
            this.issuerLocality = issuerLocality;
            return (this);
        }
        
        public String getIssuerOrganization () {
            return this.issuerOrganization;
        }
    
        public Builder setIssuerOrganization (final String issuerOrganization) {
            PbArguments.checkNotNull(issuerOrganization, "issuerOrganization");
            this.issuerOrganization = issuerOrganization;
            return (this);
        }
        
        public String getIssuerOrganizationUnit () {
            return this.issuerOrganizationUnit;
        }
    
        public Builder setIssuerOrganizationUnit (final String issuerOrganizationUnit) {
            PbArguments.checkNotNull(issuerOrganizationUnit, "issuerOrganizationUnit");
            this.issuerOrganizationUnit = issuerOrganizationUnit;
            return (this);
        }
        
        public String getSubjectCountry () {
            return this.subjectCountry;
        }
    
        public Builder setSubjectCountry (final String subjectCountry) {
            PbArguments.checkNotNull(subjectCountry, "subjectCountry");
            this.subjectCountry = subjectCountry;
            return (this);
        }
        
        public String getSubjectCommonName () {
            return this.subjectCommonName;
        }
    
        public Builder setSubjectCommonName (final String subjectCommonName) {
            PbArguments.checkNotNull(subjectCommonName, "subjectCommonName");
            this.subjectCommonName = subjectCommonName;
            return (this);
        }

        public String getSubjectState () {
            return this.subjectState;
        }
    
        public Builder setSubjectState (final String subjectState) {
            PbArguments.checkNotNull(subjectState, "subjectState");
            this.subjectState = subjectState;
            return (this);
        }
        
        public String getSubjectLocality () {
            return this.subjectLocality;
        }
    
        public Builder setSubjectLocality (final String subjectLocality) {
            PbArguments.checkNotNull(subjectLocality, "subjectLocality");
            this.subjectLocality = subjectLocality;
            return (this);
        }
        
        public String getSubjectOrganization () {
            return this.subjectOrganization;
        }
    
        public Builder setSubjectOrganization (final String subjectOrganization) {
            PbArguments.checkNotNull(subjectOrganization, "subjectOrganization");
            this.subjectOrganization = subjectOrganization;
            return (this);
        }
        
        public String getSubjectOrganizationUnit () {
            return this.subjectOrganizationUnit;
        }
    
        public Builder setSubjectOrganizationUnit (final String subjectOrganizationUnit) {
            PbArguments.checkNotNull(subjectOrganizationUnit, "subjectOrganizationUnit");
            this.subjectOrganizationUnit = subjectOrganizationUnit;
            return (this);
        }
        
        public boolean isUsedAsDigitalIdentity () {
            return this.usedAsDigitalIdentity;
        }
    
        public Builder setUsedAsDigitalIdentity (final boolean usedAsDigitalIdentity) {
            PbArguments.checkNotNull(usedAsDigitalIdentity, "usedAsDigitalIdentity");
            this.usedAsDigitalIdentity = usedAsDigitalIdentity;
            return (this);
        }
        
        public boolean isUsedAsDigitalTrust () {
            return this.usedAsDigitalTrust;
        }
    
        public Builder setUsedAsDigitalTrust (final boolean usedAsDigitalTrust) {
            PbArguments.checkNotNull(usedAsDigitalTrust, "usedAsDigitalTrust");
            this.usedAsDigitalTrust = usedAsDigitalTrust;
            return (this);
        }
        
        public boolean isAcmeBased () {
            return this.acmeBased;
        }
    
        public Builder setAcmeBased (final boolean acmeBased) {
            PbArguments.checkNotNull(acmeBased, "acmeBased");
            this.acmeBased = acmeBased;
            return (this);
        }
        
        public PbOptional<CryX509Certificate> getPem () {
            return this.pem;
        }
    
        /**
         * Passing PbOptional.empty() removes the certificate, and the overload below wraps a
         * single certificate with PbOptional.of.
         */
        public Builder setPem (final PbOptional<CryX509Certificate> pem) {
            PbArguments.checkNotNull(pem, "pem");
            this.pem = pem;
            return (this);
        }
        
        public Builder setPem (final CryX509Certificate pem) {
            return (this.setPem(PbOptional.of(pem)));
        }

        /**
         * Each call makes a new instance from the current fields, and the builder stays usable
         * afterward.
         */
        public MonitorCertificateStatus build () {
            return (new MonitorCertificateStatus(this));
        }
        
        /**
         * Builds a new instance only to serialize it.
         */
        public PbStore store () {
            return (this.build().store());
        }
        
        /**
         * Builds a full instance on every call, and the result changes after any setter, so a
         * builder used as a hash key changes its hash when modified.
         */
        @Override
        public int hashCode () {
            return (this.build().hashCode());
        }
        
        /**
         * Builders compare by the instances they would build; a builder is never equal to a
         * MonitorCertificateStatus, because the type check requires another Builder.
         */
        @Override
        public boolean equals (final Object obj) {
            if (this == obj) return (true);
            if (!(obj instanceof Builder)) return (false);
            final Builder other = (Builder)obj;
            return (this.build().equals(other.build()));
        }
        
        @Override
        public String toString () {
            return(this.build().toString());
        }
        
        /**
         * Defaults are 0 for the numbers, empty text for the strings, NONE for the warning and
         * empty for the optionals; the three flags without initializers start as Java's false.
         */
        private PbIntUnsigned version = PbIntUnsigned.valueOf(0);
        private String serialNumber = "";
        private String name = "";
        private String algorithm = "";
        private PbIntUnsigned expiresInDays = PbIntUnsigned.valueOf(0);
        private boolean expired = false;
        private ExpirationWarning expirationWarning = ExpirationWarning.NONE;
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
        private boolean usedAsDigitalIdentity;
        private boolean usedAsDigitalTrust;
        private boolean acmeBased;
        private PbOptional<CryX509Certificate> pem = PbOptional.empty();
    }
    
    /**
     * Store keys, one per field; store and restore both address entries only through these
     * constants, so changing a key here changes what both write and read.
     */
    private enum Values implements PbStoreField {
        VERSION("version"),
        SERIAL_NUMBER("serialNumber"),
        NAME("name"),
        ALGORITHM("algorithm"),
        EXPIRES_IN_DAYS("expiresInDays"),
        EXPIRED("expired"),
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
        PEM("pem");
        
        /**
         * Each address is created once when the enum loads and reused by every store and restore
         * call.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
             return (this.address);
        }
        
        private final PbStoreAddress address;
    }
  
    /**
     * Shared default returned by getDefaultInstance, built from a fresh Builder and therefore
     * holding only the builder defaults.
     */
    private static final MonitorCertificateStatus DEFAULT_INSTANCE = new MonitorCertificateStatus(Builder.newInstance());
    
    /**
     * Final and, by the builder's checks, never null; equals and hashCode rely on this for every
     * object field.
     */
    private final PbIntUnsigned version;
    private final String serialNumber;
    private final String name;
    private final String algorithm;
    private final PbIntUnsigned expiresInDays;
    private final boolean expired;
    private final ExpirationWarning expirationWarning;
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
    private final boolean usedAsDigitalIdentity;
    private final boolean usedAsDigitalTrust;
    private final boolean acmeBased;
    private final PbOptional<CryX509Certificate> pem;
    
    /**
     * Cache for hashCode, where 0 means not yet computed; it is the only field that is not final.
     */
    private int hash;
}
