package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubDigitalIdentityAndTrustPath}.
 *
 * @param <RE>
 *         the return type
 * @param <BOE>
 *         the base object element type
 * @param <PE>
 *         parent element type
 *
 * @see SubDigitalIdentityAndTrustPath
 */
public abstract class SubDigitalIdentityAndTrustPathImpl<
        RE,
        BOE extends ConfigStatusObjectRecord<?, ?>,
        PE>

        extends SubObjectChildPathImpl<RE, BOE, PE, DigitalIdentityAndTrust>
        implements SubDigitalIdentityAndTrustPath<RE, BOE, PE> {

    /**
     * Fixes the sort to the digital identity and trust sort; the parent must be object-based so
     * this child resolves relative to the parent's base object.
     */
    SubDigitalIdentityAndTrustPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, DigitalIdentityAndTrust.SORT);
    }

    /**
     * Abstract with the narrowed type, so each concrete subclass returns its own kind when moved
     * to another base object.
     */
    @Override
    public abstract SubDigitalIdentityAndTrustPathImpl<RE, BOE, PE> relocate(
            CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
}
