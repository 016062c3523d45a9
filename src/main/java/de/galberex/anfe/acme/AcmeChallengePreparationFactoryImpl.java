/*
 * Creates preparations for ACME challenges, supporting only HTTP challenges and only once a web
 * server request-queue registrar has been set. The registrar is held in an optional field guarded
 * by the monitor. The setters swap it, the getter hands out a retained reference, and onRelease
 * drops it. newInstance requires options of type AcmeChallengePreparationOptionsImpl. It passes
 * the current registrar, the options, the challenge, the key and the anchor factory to
 * AcmeChallengePreparationImpl.
 */
package de.galberex.anfe.acme;

import de.galberex.acme.challenge.AcmeChallengePreparation;
import de.galberex.acme.challenge.AcmeChallengePreparationFactory;
import de.galberex.acme.challenge.AcmeChallengePreparationOptions;
import de.galberex.acme.protocol.AcmeChallenge;
import de.galberex.acme.protocol.AcmeHttpChallenge;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerRequestQueueRegistrar;
import de.galberex.cry.pkey.CryPkeyPublic;

public final class AcmeChallengePreparationFactoryImpl extends BaseReferenceCountedObject implements AcmeChallengePreparationFactory {
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AcmeChallengePreparationFactoryImpl.class);

    public static AcmeChallengePreparationFactoryImpl newInstance() {
        return(new AcmeChallengePreparationFactoryImpl());
    }

    /**
     * Empty until a setter is called; it is released only in onRelease.
     */
    private PbOptional<WebServerRequestQueueRegistrar> extRequestQueueRegistrar = PbOptional.empty();

    private AcmeChallengePreparationFactoryImpl() {
        super(SORT);
    }

    public AcmeChallengePreparation newInstance(
            PbOptional<AcmeChallengePreparationOptions> options,
            AcmeChallenge challenge,
            CryPkeyPublic publicKey,
            TraceAnchorFactory anchorFactory) throws PbException {
        PbArguments.checkNotNull(challenge, "challenge");

        synchronized( isMonitor ) {
            checkReleased();

            if( !options.isPresent() )
                throw(PbException.newInstance("The ACME challenge preparation options are not present."));
            // The cast below needs this concrete class, whose web server connector identifier the
            // preparation reads.
            if( !(options.get() instanceof AcmeChallengePreparationOptionsImpl ) )
                throw(PbException.newInstance(String.format("Unexpected ACME challenge preparation options class. Class: %s", options.get().getClass().getName())));

            // An HTTP challenge with no registrar set also falls through to the unsupported-type
            // exception, so the message names the challenge type in that case too.
            if( challenge instanceof AcmeHttpChallenge && this.extRequestQueueRegistrar.isPresent() )
                return(AcmeChallengePreparationImpl.newInstance(this.extRequestQueueRegistrar.get(), (AcmeChallengePreparationOptionsImpl)options.get(), (AcmeHttpChallenge)challenge, publicKey, anchorFactory));

           throw(PbException.newInstance(String.format("Unsupported ACME challenge type. Type: %s", challenge.getType())));
        }
    }

    public PbOptional<WebServerRequestQueueRegistrar> getRequestQueueRegistrar() {
        synchronized( isMonitor ) {
            checkReleased();
            // The caller receives its own reference and must clean it up.
            return(References.retain(this.extRequestQueueRegistrar));
        }
    }

    public void setRequestQueueRegistrar(
            WebServerRequestQueueRegistrar requestQueueRegistrar) {
        setRequestQueueRegistrar(PbOptional.of(requestQueueRegistrar));
    }

    public void setRequestQueueRegistrar(
            PbOptional<WebServerRequestQueueRegistrar> requestQueueRegistrar) {
        PbArguments.checkNotNull(requestQueueRegistrar, "requestQueueRegistrar");
        synchronized( isMonitor ) {
            checkReleased();
            PbOptional<WebServerRequestQueueRegistrar> oldRequestQueueRegistrar = this.extRequestQueueRegistrar;
            // The new value is retained before the old one is released. Passing the registrar that
            // is already set therefore never drops its count to zero in between.
            this.extRequestQueueRegistrar = References.retain(requestQueueRegistrar);
            References.cleanup(oldRequestQueueRegistrar);
        }
    }

    // isMonitor must be held.
    @Override
    protected void onRelease() {
        References.cleanup(this.extRequestQueueRegistrar);
    }
}
