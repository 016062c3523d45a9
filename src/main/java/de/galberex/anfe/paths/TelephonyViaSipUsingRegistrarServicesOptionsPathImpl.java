package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link TelephonyViaSipUsingRegistrarServicesOptionsPath}.
 *
 * @param <RE> the result type on the path
 * @param <BOE> the base object record type, see {@link ObjectPath}
 * @param <PE> the parent element type, see {@link Path}
 */
public abstract class TelephonyViaSipUsingRegistrarServicesOptionsPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyViaSipRegistrarOptions>
    implements TelephonyViaSipUsingRegistrarServicesOptionsPath<RE, BOE, PE>
{
    /*package*/ TelephonyViaSipUsingRegistrarServicesOptionsPathImpl(
        final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath);
        return;
    }

    /**
     * Narrowed so relocated copies keep this concrete type; subclasses decide how the base object
     * name is swapped.
     */
    @Override
    public abstract TelephonyViaSipUsingRegistrarServicesOptionsPathImpl<RE, BOE, PE> relocate(
        final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

    @Override
    public final SubSipRegistrarPath<RE, BOE, TelephonyViaSipRegistrarOptions> sipRegistrarPath()
    {
        // Each call builds a fresh child path bound to this path as parent, so nothing is cached
        // and relocating this path never changes a child obtained earlier.
        return new SipRegistrarPathImpl<>(this);
    }

    @Override
    public final SubTelephonyStackPath<RE, BOE, TelephonyViaSipRegistrarOptions> fallbackTelephonyStackPath()
    {
        // As with the registrar path, a new child is created per call; it resolves its element
        // through this path at evaluation time.
        return new FallbackTelephonyStackPathImpl<>(this);
    }
}
