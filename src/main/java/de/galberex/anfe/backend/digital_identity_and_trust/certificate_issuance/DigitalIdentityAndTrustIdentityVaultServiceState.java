/*
 * Holds a vault service's status, which may be an error instead of a value, together with an
 * optional X.509 certificate chain, as an immutable object with a mutable Builder. A state is
 * written to a PbStore under the "status" and "certificateChain" addresses and read back through
 * Builder.restore. Restoring tolerates faults: a missing or unreadable field keeps its builder
 * default instead of failing. Equality compares both fields, and the hash code is cached after the
 * first computation.
 */
package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;

public final class DigitalIdentityAndTrustIdentityVaultServiceState
    implements
       Storable
{
     /**
      * Built from a fresh builder, so the default state has an error status wrapping
      * ValueUnknownException and an empty certificate chain.
      */
     private static final DigitalIdentityAndTrustIdentityVaultServiceState
          DEFAULT_INSTANCE =
          new DigitalIdentityAndTrustIdentityVaultServiceState(
          Builder.newInstance());

     public static DigitalIdentityAndTrustIdentityVaultServiceState getDefaultInstance() {
          return(DEFAULT_INSTANCE);
     }

     /**
      * Never fails because of a bad field, since Builder.restore swallows PbRestorationException
      * per field; a store holding only a status gives a state with an empty chain.
      */
     public static DigitalIdentityAndTrustIdentityVaultServiceState
          restore(PbStore store, PbRestoreOptions options) {
          return(
               Builder.restore(
                    store,
                    options).build());
     }

     private final DigitalIdentityAndTrustIdentityVaultServiceStatusOrError status;
     private final PbOptional<CryX509CertificateChain> certificateChain;

     /**
      * Lazily cached hash where 0 means not yet computed; if the real hash happens to be 0, it is
      * recomputed on each call with the same result.
      */
     private int hash;

     /**
      * Copies the builder's field references, so later setter calls on that builder replace the
      * builder's fields and leave this state unchanged.
      */
     private DigitalIdentityAndTrustIdentityVaultServiceState(Builder builder) {
          super();
          PbArguments.checkNotNull(builder, "builder");
          this.status = builder.status;
          this.certificateChain = builder.certificateChain;
     }

     public DigitalIdentityAndTrustIdentityVaultServiceStatusOrError getStatus() {
          return(this.status);
     }

     public PbOptional<CryX509CertificateChain> getCertificateChain() {
          return(this.certificateChain);
     }

     @Override
     public PbStore store(PbStoreOptions options) {
          PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
          // The status is always written, because the builder rejects null and defaults it to an
          // error value, so it is never absent.
          storeBuilder.setStore(Stores.STATUS.getAddress(), this.status.store(options));
          // An absent chain writes no address at all, so restore finds nothing and leaves the
          // chain empty, which gives the same state back.
          if(this.certificateChain.isPresent()) {
               storeBuilder.setStore(
                  Stores.CERTIFICATE_CHAIN.getAddress(),
                  this.certificateChain.get().store(options));
          }
          return(storeBuilder.build());
     }

     public DigitalIdentityAndTrustIdentityVaultServiceState.Builder newBuilder() {
          return(Builder.copyOf(this));
     }

     @Override
     public int hashCode() {
          int result = this.hash;
          if(result == 0) {
               final int prime = 31;
               result = 1;
               result = prime * result + this.status.hashCode();
               result = prime * result + this.certificateChain.hashCode();
               this.hash = result;
          }
          return(result);
     }

     @Override
     public boolean equals(Object obj) {
          if(this == obj) {
               return(true);
          }
          if(!(obj instanceof DigitalIdentityAndTrustIdentityVaultServiceState)) {
               return(false);
          }
          DigitalIdentityAndTrustIdentityVaultServiceState other =
               (DigitalIdentityAndTrustIdentityVaultServiceState)obj;
          // Fast rejection that applies only when both hashes are cached and differ; if either is
          // still 0, the field comparison below decides.
          if(this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
               return(false);
          }
          if(!this.status.equals(other.status)) {
               return(false);
          }
          if(!this.certificateChain.equals(other.certificateChain)) {
               return(false);
          }

          return(true);
     }

     @Override
     public String toString() {
          // Renders the stored form under the to-string store options, so the text follows the
          // same field addresses as persistence.
          return(store(PbStoreOptions.TO_STRING_INSTANCE).toString());
     }


     /**
      * The address strings are the persisted keys, so renaming one makes restore miss data stored
      * under the old name and fall back to the default for that field.
      */
     private enum Stores implements PbStoreField {
          STATUS("status"),
          CERTIFICATE_CHAIN("certificateChain");

          private final PbStoreAddress address;

          private Stores(String address) {
               PbArguments.checkNotNull(address, "address");
               this.address = PbStoreAddress.newInstance(address);
          }

          @Override
          public PbStoreAddress getAddress() {
               return(this.address);
          }
     }

     public static final class Builder {
          public static Builder newInstance() {
               return(new Builder());
          }

          public static Builder copyOf(DigitalIdentityAndTrustIdentityVaultServiceState source) {
               return(new Builder(source));
          }

          /**
           * For each field, restore is used only when its sub-store is present and restores
           * without a PbRestorationException; otherwise the default stays, for example the
           * ValueUnknownException error status. Only the store is checked for null here, while
           * options are passed on as given.
           */
          public static Builder restore(PbStore store, PbRestoreOptions options) {
               PbArguments.checkNotNull(store, "store");
               Builder builder = newInstance();
               PbOptional<PbStore> statusStore = store.getStore(Stores.STATUS.getAddress());
               if(statusStore.isPresent()) {
                    try {
                         builder.setStatus(
                              DigitalIdentityAndTrustIdentityVaultServiceStatusOrError.restore(
                                   statusStore.get(),
                                   options));
                    } catch(PbRestorationException e) {
                        // Keep the default value.
                    }
               }
               PbOptional<PbStore> certificateChainStore = store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
               if(certificateChainStore.isPresent()) {
                    try {
                         builder.setCertificateChain(
                            CryX509CertificateChain.restore(
                                   certificateChainStore.get(),
                                   options));
                    } catch(PbRestorationException e) {
                        // Keep the default value.
                   }
               }
               return(builder);
          }

          /**
           * A builder on which setStatus is never called yields an error of ValueUnknownException,
           * so an unset status reads as unknown rather than as a real status.
           */
          private DigitalIdentityAndTrustIdentityVaultServiceStatusOrError status =
               DigitalIdentityAndTrustIdentityVaultServiceStatusOrError.ofError(
                    ValueUnknownException.newInstance());
          private PbOptional<CryX509CertificateChain> certificateChain = PbOptional.empty();

          private Builder() {
               super();
          }

          /**
           * Starts from the source's current field values; used by copyOf and newBuilder.
           */
          private Builder(DigitalIdentityAndTrustIdentityVaultServiceState source) {
               super();
               PbArguments.checkNotNull(source, "source");
               this.status = source.status;
               this.certificateChain = source.certificateChain;
          }

          public DigitalIdentityAndTrustIdentityVaultServiceStatusOrError getStatus() {
               return(this.status);
          }

          public Builder setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatusOrError status) {
               PbArguments.checkNotNull(status, "status");
               this.status = status;
               return(this);
          }

          /**
           * Convenience overloads that wrap a plain status or an error via the of and ofError
           * factories, then go through the null-checked setter.
           */
          public Builder setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus status) {
               return(
                    setStatus(
                         DigitalIdentityAndTrustIdentityVaultServiceStatusOrError.of(
                              status)));
          }

          public Builder setStatus(PbException error) {
               return(
                    setStatus(
                         DigitalIdentityAndTrustIdentityVaultServiceStatusOrError.ofError(
                              error)));
          }

          public PbOptional<CryX509CertificateChain> getCertificateChain() {
               return(this.certificateChain);
          }

          public Builder setCertificateChain(PbOptional<CryX509CertificateChain> certificateChain) {
               PbArguments.checkNotNull(certificateChain, "certificateChain");
               this.certificateChain = certificateChain;
               return(this);
          }

          /**
           * Wraps the chain in PbOptional.of and stores it through the null-checked optional
           * setter.
           */
          public Builder setCertificateChain(CryX509CertificateChain certificateChain) {
               return(
                    setCertificateChain(
                         PbOptional.of(certificateChain)));
          }

          public DigitalIdentityAndTrustIdentityVaultServiceState build() {
               return(
                    new DigitalIdentityAndTrustIdentityVaultServiceState(this));
          }

          /**
           * Builds a temporary state on each call, so it stores exactly what build would produce
           * now.
           */
          public PbStore store(PbStoreOptions options) {
               return(build().store(options));
          }

          /**
           * Nothing is cached because the builder is mutable; each call builds a fresh state, so
           * the hash changes after any setter, and builders should not be kept in hash-based
           * collections while being modified.
           */
          @Override
          public int hashCode() {
               return(build().hashCode());
          }

          @Override
          public boolean equals(Object obj) {
               if(this == obj) {
                    return(true);
               }
               if(!(obj instanceof Builder)) {
                    return(false);
               }
               Builder other = (Builder)obj;
               // Two builders are equal when the states they would build now are equal, so
               // distinct builders holding the same values compare equal.
               return(build().equals(other.build()));
          }

          @Override
          public String toString() {
               return(build().toString());
          }
     }
}
