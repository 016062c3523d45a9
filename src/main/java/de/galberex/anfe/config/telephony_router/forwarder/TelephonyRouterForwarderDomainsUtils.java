/*
 * Finds the telephony router forwarder domains that depend on a given configuration object by
 * walking references backwards through the object graph. The dispatcher picks a method by the
 * object's sort. Each method asks the object for its referencing objects in the shared
 * ConfigStatusObjectTable, then either takes forwarder domains from that result directly or
 * recurses through referencing objects of intermediate sorts. Results are collected in
 * ImmutableSet builders, so a domain reached along several paths appears once. Every method is
 * static, and the same table is passed unchanged down every recursive call.
 */
package de.galberex.anfe.config.telephony_router.forwarder;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbOptional;

/**
 * Holds only static lookups; the private constructor at the end blocks instantiation.
 */
public class TelephonyRouterForwarderDomainsUtils {

    /**
     * Collects the forwarder domains that directly or indirectly reference the given object,
     * dispatching on the object's sort. Unsupported sorts yield an empty set.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromObject(ConfigStatusObjectRecord<?, ?> object,
                                                                                                            ConfigStatusObjectTable objectTable) {
        // Sorts are compared by identity, and each cast below depends on the sort check just
        // before it. Each branch returns at once, so at most one method runs per call.
        if (object.getSort() == TelephonyForwardingStack.SORT) {
            return getTelephonyRouterForwarderDomainsFromTelephonyForwardingStack(PbOptional.of((TelephonyForwardingStack) object), objectTable);
        }
        if (object.getSort() == MediaRecorder.SORT) {
            return getTelephonyRouterForwarderDomainsFromMediaRecorder(PbOptional.of((MediaRecorder) object), objectTable);
        }
        if (object.getSort() == MediaFileRecorder.SORT) {
            return getTelephonyRouterForwarderDomainsFromMediaFileRecorder(PbOptional.of((MediaFileRecorder) object), objectTable);
        }
        if (object.getSort() == MediaRecordingMultiplexer.SORT) {
            return getTelephonyRouterForwarderDomainsFromMediaRecordingMultiplexer(PbOptional.of((MediaRecordingMultiplexer) object), objectTable);
        }
        if (object.getSort() == SiprecMediaRecorder.SORT) {
            return getTelephonyRouterForwarderDomainsFromSiprecMediaRecorder(PbOptional.of((SiprecMediaRecorder) object), objectTable);
        }
        if (object.getSort() == MediaTelephonyRecorder.SORT) {
            return getTelephonyRouterForwarderDomainsFromMediaTelephonyRecorder(PbOptional.of((MediaTelephonyRecorder) object), objectTable);
        }
        if (object.getSort() == MediaNegotiationForwarderDomain.SORT) {
            return getTelephonyRouterForwarderDomainsFromMediaNegotiationForwarderDomain(PbOptional.of((MediaNegotiationForwarderDomain) object), objectTable);
        }
        if (object.getSort() == MediaTranscodingOptions.SORT) {
            return getTelephonyRouterForwarderDomainsFromMediaTranscodingOptions(PbOptional.of((MediaTranscodingOptions) object), objectTable);
        }
        // Any sort not listed here, the forwarder domain sort included, gives an empty set rather
        // than an error.
        return ImmutableSet.of();
    }


    /**
     * A stack yields domains in two ways: domains that reference the stack directly, and domains
     * reached through media telephony recorders that reference it, which in turn resolve through
     * media recorders.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromTelephonyForwardingStack(PbOptional<TelephonyForwardingStack> object,
                                                                                                                               ConfigStatusObjectTable objectTable) {
        // An absent optional returns an empty set before the table is consulted; every resolver
        // below opens with the same guard.
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        // The result is itself a table, so its typed accessors list the referencing objects one
        // sort at a time.
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        final ImmutableSet.Builder<TelephonyRouterForwarderDomain> telephonyRouterForwarderDomainBuilder = ImmutableSet.builder();
        // Direct referrers are added first, so in the built set's iteration order they come before
        // domains found through recorders.
        telephonyRouterForwarderDomainBuilder.addAll(referencingObjects.telephonyRouterForwarderDomains());
        for (MediaTelephonyRecorder mediaTelephonyRecorder : referencingObjects.mediaTelephonyRecorders()) {
            // The full objectTable is passed on, not referencingObjects, because the recorder's
            // own referrers must be looked up across the whole configuration.
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromMediaTelephonyRecorder(PbOptional.of(mediaTelephonyRecorder), objectTable));
        }
        return telephonyRouterForwarderDomainBuilder.build();
    }

    /**
     * Media recorders end every recorder chain: they contribute only the domains that reference
     * them directly, with no further recursion.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromMediaRecorder(PbOptional<MediaRecorder> object,
                                                                                                                   ConfigStatusObjectTable objectTable) {
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        // copyOf drops any duplicates in the accessor's result and keeps first-seen order.
        return ImmutableSet.copyOf(referencingObjects.telephonyRouterForwarderDomains());
    }

    /**
     * A file recorder counts only through the media recorders that reference it. A forwarder
     * domain that points at the file recorder itself is not collected here.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromMediaFileRecorder(PbOptional<MediaFileRecorder> object,
                                                                                                                       ConfigStatusObjectTable objectTable) {
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        final ImmutableSet.Builder<TelephonyRouterForwarderDomain> telephonyRouterForwarderDomainBuilder = ImmutableSet.builder();
        // Each referencing media recorder is resolved separately; a domain shared by two recorders
        // is added twice but kept once by the builder.
        for (MediaRecorder mediaRecorder : referencingObjects.mediaRecorders()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromMediaRecorder(PbOptional.of(mediaRecorder), objectTable));
        }
        return telephonyRouterForwarderDomainBuilder.build();
    }

    /**
     * Same shape as the file recorder case: a multiplexer reaches forwarder domains only through
     * media recorders that reference it.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromMediaRecordingMultiplexer(PbOptional<MediaRecordingMultiplexer> object,
                                                                                                                               ConfigStatusObjectTable objectTable) {
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        final ImmutableSet.Builder<TelephonyRouterForwarderDomain> telephonyRouterForwarderDomainBuilder = ImmutableSet.builder();
        for (MediaRecorder mediaRecorder : referencingObjects.mediaRecorders()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromMediaRecorder(PbOptional.of(mediaRecorder), objectTable));
        }
        return telephonyRouterForwarderDomainBuilder.build();
    }

    /**
     * Same shape again: SIPREC recorders contribute only through referencing media recorders.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromSiprecMediaRecorder(PbOptional<SiprecMediaRecorder> object,
                                                                                                                         ConfigStatusObjectTable objectTable) {
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        final ImmutableSet.Builder<TelephonyRouterForwarderDomain> telephonyRouterForwarderDomainBuilder = ImmutableSet.builder();
        for (MediaRecorder mediaRecorder : referencingObjects.mediaRecorders()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromMediaRecorder(PbOptional.of(mediaRecorder), objectTable));
        }
        return telephonyRouterForwarderDomainBuilder.build();
    }

    /**
     * Also called from the stack resolver, so a chain from stack to telephony recorder to media
     * recorder to domain resolves in this method.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromMediaTelephonyRecorder(PbOptional<MediaTelephonyRecorder> object,
                                                                                                                             ConfigStatusObjectTable objectTable) {
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        final ImmutableSet.Builder<TelephonyRouterForwarderDomain> telephonyRouterForwarderDomainBuilder = ImmutableSet.builder();
        for (MediaRecorder mediaRecorder : referencingObjects.mediaRecorders()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromMediaRecorder(PbOptional.of(mediaRecorder), objectTable));
        }
        return telephonyRouterForwarderDomainBuilder.build();
    }

    /**
     * A negotiation domain reaches forwarder domains only through stacks that reference it. Each
     * stack then adds its direct domains and its telephony recorder chain.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromMediaNegotiationForwarderDomain(PbOptional<MediaNegotiationForwarderDomain> object,
                                                                                                                                       ConfigStatusObjectTable objectTable) {
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        final ImmutableSet.Builder<TelephonyRouterForwarderDomain> telephonyRouterForwarderDomainBuilder = ImmutableSet.builder();
        // Recursion goes through the stack resolver rather than reading forwarder domains here, so
        // recorder-based paths under each stack are included too.
        for (TelephonyForwardingStack referencingObject : referencingObjects.telephonyForwardingStacks()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromTelephonyForwardingStack(PbOptional.of(referencingObject), objectTable));
        }
        return telephonyRouterForwarderDomainBuilder.build();
    }

    /**
     * Transcoding options fan out over three referencing sorts. For example, options O referenced
     * by negotiation domain N and by stack S, where S also references N and domain D references S:
     * S is resolved once through N and once directly, both give {D}, and the set keeps a single D.
     */
    public static ImmutableSet<TelephonyRouterForwarderDomain> getTelephonyRouterForwarderDomainsFromMediaTranscodingOptions(PbOptional<MediaTranscodingOptions> object,
                                                                                                                              ConfigStatusObjectTable objectTable) {
        if (!object.isPresent()) {
            return ImmutableSet.of();
        }
        final ConfigStatusObjectTable referencingObjects = object.get().getReferencingObjects(objectTable);
        final ImmutableSet.Builder<TelephonyRouterForwarderDomain> telephonyRouterForwarderDomainBuilder = ImmutableSet.builder();
        // Negotiation domains are walked first, then stacks, then file recorders; this order only
        // affects the iteration order of the result.
        for (MediaNegotiationForwarderDomain referencingObject : referencingObjects.mediaNegotiationForwarderDomains()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromMediaNegotiationForwarderDomain(PbOptional.of(referencingObject), objectTable));
        }
        for (TelephonyForwardingStack referencingObject : referencingObjects.telephonyForwardingStacks()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromTelephonyForwardingStack(PbOptional.of(referencingObject), objectTable));
        }
        // File recorders add domains only through their media recorders, following the file
        // recorder resolver above.
        for (MediaFileRecorder mediaFileRecorder : referencingObjects.mediaFileRecorders()) {
            telephonyRouterForwarderDomainBuilder.addAll(getTelephonyRouterForwarderDomainsFromMediaFileRecorder(PbOptional.of(mediaFileRecorder), objectTable));
        }
        return telephonyRouterForwarderDomainBuilder.build();
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private TelephonyRouterForwarderDomainsUtils() {
    }
}
