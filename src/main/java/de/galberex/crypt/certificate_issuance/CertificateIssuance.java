/*
 * Declares the contract for one certificate issuance. It has an identifying key, plus an optional
 * display name, an optional certificate chain with its private key, and an optional state. Each of
 * those three is paired with methods that add and remove a Signalable for updates to it. Renewal
 * is requested through renew, whose future completes either with no value or with a PbException.
 */
package de.galberex.crypt.certificate_issuance;

import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;

/**
 * The interface implemented by certificate issuance implementations.
 */
public interface CertificateIssuance
extends
    PbRcObject
    {

    //___________________
    // public key()
    // ~~~~~~~~~~~~

        public abstract
        CertificateIssuanceKey
        getKey();

    //___________________
    // public displayName()
    // ~~~~~~~~~~~~~~~~~~~~

        public abstract
        PbOptional<CertificateIssuanceDisplayName>
        getDisplayName();
        
        /**
         * Registering here covers display name updates only; value and state updates have their
         * own add and remove pairs.
         */
        public abstract
        void
        addDisplayNameUpdatedSignalable(
            Signalable signalable);
            
        public abstract
        void
        removeDisplayNameUpdatedSignalable(
            Signalable signalable);

    //___________________
    // public value()
    // ~~~~~~~~~~~~~~

        public abstract
        PbOptional<CryX509CertificateChainAndPrivateKey>
        getValue();

        public abstract
        void
        addValueUpdatedSignalable(
            Signalable signalable);
            
        public abstract
        void
        removeValueUpdatedSignalable(
            Signalable signalable);

    //___________________
    // public state()
    // ~~~~~~~~~~~~~~

    	public abstract
        PbOptional<? extends CertificateIssuanceState>
        getState();
        
        /**
         * The wildcard return type of getState lets an implementation return its own
         * CertificateIssuanceState subtype.
         */
        public abstract
        void
        addStateUpdatedSignalable(
            Signalable signalable);
            
        public abstract
        void
        removeStateUpdatedSignalable(
            Signalable signalable);

    //___________________
    // public renew()
    // ~~~~~~~~~~~~~~

        public abstract
        PbFutureResult<PbVoid, PbException>
        renew();

    }
