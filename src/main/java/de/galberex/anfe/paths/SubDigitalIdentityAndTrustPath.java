package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Represents a path to a child {@link DigitalIdentityAndTrust}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 */
public interface SubDigitalIdentityAndTrustPath<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends DigitalIdentityAndTrustPath<RE, BOE, PbOptional<PE>>,
                SubObjectChildPath<RE, BOE, PE, DigitalIdentityAndTrust> {

    /**
     * Narrows the return type so relocating keeps a digital identity and trust sub-path with the
     * parent element wrapped in Optional.
     */
    @Override
    SubDigitalIdentityAndTrustPath<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
