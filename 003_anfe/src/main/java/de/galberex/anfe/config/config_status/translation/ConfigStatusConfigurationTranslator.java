package de.galberex.anfe.config.config_status.translation;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.StoreAddress;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.sipdi.SipdiServerAuthPolicy;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipRouteList;

/**
 * Translates the config-status configuration into and out of the xzwo configuration model.
 */
public final class ConfigStatusConfigurationTranslator {

    private static final CsObjectRecordName DEFAULT_TRACE_FILE_OBJECT_NAME =
            CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_FILE-1");
    private static final CsObjectRecordName DEFAULT_TRACE_SPLIT_OBJECT_NAME =
            CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_SPLIT-1");
    private static final CsObjectRecordName TRACE_STUB_OBJECT_NAME = CsObjectRecordName
            .newInstance("anynodefe-trace-STUB-1");
    private static final String DEFAULT_TRACE_OBJECT_DISPLAY_NAME = "anynodefe-trace";
    private static final StoreAddress ANYNODEFE_META_DATA = StoreAddress.newInstance("anynodefe");

    /**
     * Writes the config-status objects into the given xzwo configuration builder, replacing its
     * object table with the extended one. Info, modules and sorts are left as they are.
     */
    public static void insertInto(CsConfiguration.Builder xzwoConfig, ConfigStatusConfiguration config,
                                  AnynodeCsConfigurationGenerationOptions options) {

        // The object table is edited through a builder and set back afterwards. Any change made
        // only to the builder is lost unless line 39 runs.
        CsObjectTable.Builder xzwoObjects = xzwoConfig.getObjects().newBuilder();

        insertInto(xzwoObjects, config.getObjects(), options);

        xzwoConfig.setObjects(xzwoObjects.build());
    }

    /**
     * Builds a config-status configuration from the xzwo builder. Info, modules and sorts are
     * copied across as they are, while objects go through extraction and reference relinking. The
     * passed builder is modified: its object table is replaced at the end.
     */
    public static ConfigStatusConfiguration.Builder extractFrom(CsConfiguration.Builder xzwoConfig) {

        ConfigStatusConfiguration.Builder builder = ConfigStatusConfiguration.Builder.newInstance();

        builder.setInfo(xzwoConfig.getInfo())
               .setModules(xzwoConfig.getModules())
               .setSorts(xzwoConfig.getSorts());

        CsObjectTable.Builder xzwoObjects = xzwoConfig.getObjects().newBuilder();

        // Extraction happens in two steps on the same working builder: first the table builder is
        // created from xzwoObjects, then its own extractFrom pulls records out of that builder.
        ConfigStatusObjectTable.Builder objects = extractFrom(xzwoObjects);
        objects.extractFrom(xzwoObjects);
        // The relink passes run only after objects.extractFrom, so the records whose references
        // they rewrite already exist. They resolve names against xzwoConfig.getObjects(), not
        // against the working builder xzwoObjects.
        relinkSiprtRouteReferencesToTransportConnections(objects, xzwoConfig.getObjects());
        relinkMsProviderReferencesToMediaSources(objects, xzwoConfig.getObjects());
        relinkTelrtRouteSvReferencesToRouteSupervisions(objects, xzwoConfig.getObjects());
        relinkUsrDirectoryReferencesToDirectories(objects, xzwoConfig.getObjects());

        builder.setObjects(objects.build());
        // The working builder is written back into xzwoConfig last. This runs after every relink
        // pass has read xzwoConfig.getObjects(), so those passes all see the same object table.
        xzwoConfig.setObjects(xzwoObjects.build());

        return builder;
    }

    /**
     * The client policy maps three fields: stack name, usr reference and credentials. The FromXzwo
     * counterpart maps the same three back.
     */
    public static de.galberex.xzwo.sipdi.SipdiClientAuthPolicy
    sipDialogsClientAuthenticationPolicyToXzwo(de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy policy) {

        Arguments.checkNotNull(policy, "policy");

        return de.galberex.xzwo.sipdi.SipdiClientAuthPolicy.Builder.newInstance()
                .setSipauthStackName(policy.getSipAuthenticationStackName())
                .setUsrReference(policy.getUsrReference())
                .setSipauthCredentials(policy.getSipauthCredentials())
                .build();
    }

    /**
     * An empty Optional maps to an empty Optional. A present value is converted by the
     * non-Optional overload, which rejects a null policy.
     */
    public static Optional<de.galberex.xzwo.sipdi.SipdiClientAuthPolicy>
    sipDialogsClientAuthenticationPolicyToXzwo(Optional<de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy> policy) {

        if (policy.isPresent()) {
            return Optional.of(sipDialogsClientAuthenticationPolicyToXzwo(policy.get()));
        }
        return Optional.empty();
    }

    /**
     * The server policy carries only the stack name and the outgoing flag in either direction.
     */
    public static de.galberex.xzwo.sipdi.SipdiServerAuthPolicy
    sipDialogsServerAuthenticationPolicyToXzwo(de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy policy) {

        Arguments.checkNotNull(policy, "policy");

        return de.galberex.xzwo.sipdi.SipdiServerAuthPolicy.Builder.newInstance()
                .setSipauthStackName(policy.getSipAuthenticationStackName())
                .setOutgoing(policy.isOutgoing())
                .build();
    }

    public static Optional<SipdiServerAuthPolicy>
    sipDialogsServerAuthenticationPolicyToXzwo(Optional<de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy> policy) {

        if (policy.isPresent()) {
            return Optional.of(sipDialogsServerAuthenticationPolicyToXzwo(policy.get()));
        }
        return Optional.empty();
    }

    /**
     * Only match, rewrite table and route name are carried over. The SIP routes route name maps to
     * the siprt route name.
     */
    public static TelsipRoute
    telephonyViaSipRouteToXzwo(de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute route) {

        Arguments.checkNotNull(route, "route");

        return TelsipRoute.Builder.newInstance().setMatch(route.getMatch())
                .setRewriteTable(route.getRewriteTable())
                .setSiprtRouteName(route.getSipRoutesRouteName())
                .build();
    }

    /**
     * Routes are converted one by one in iteration order, so the xzwo list keeps the source order
     * and its length. Example: three routes produce three TelsipRoutes in the same positions.
     */
    public static TelsipRouteList
    telephonyViaSipRouteListToXzwo(de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList routeList) {

        Arguments.checkNotNull(routeList, "routeList");

        // The builder is given the source size up front, since exactly one route is added per
        // source route.
        TelsipRouteList.Builder resultBuilder = TelsipRouteList.Builder.newInstance(routeList.size());
        for (de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute route : routeList) {
            resultBuilder.add(telephonyViaSipRouteToXzwo(route));
        }
        return (TelsipRouteList) (Object) resultBuilder.build();
    }

    public static de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy
    sipDialogsClientAuthenticationPolicyFromXzwo(SipdiClientAuthPolicy policy) {

        Arguments.checkNotNull(policy, "policy");

        return de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy.Builder.newInstance()
                .setSipAuthenticationStackName(policy.getSipauthStackName())
                .setUsrReference(policy.getUsrReference())
                .setSipauthCredentials(policy.getSipauthCredentials())
                .build();
    }

    /**
     * The Optional itself must not be null. Presence is then passed through unchanged, so empty in
     * gives empty out.
     */
    public static Optional<de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy>
    sipDialogsClientAuthenticationPolicyFromXzwo(Optional<SipdiClientAuthPolicy> policy) {

        Arguments.checkNotNull(policy, "policy");

        if (policy.isPresent()) {
            return Optional.of(sipDialogsClientAuthenticationPolicyFromXzwo(policy.get()));
        }
        return Optional.empty();
    }

    public static de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy
    sipDialogsServerAuthenticationPolicyFromXzwo(SipdiServerAuthPolicy policy) {

        Arguments.checkNotNull(policy, "policy");

        return de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy.Builder.newInstance()
                .setSipAuthenticationStackName(policy.getSipauthStackName())
                .setOutgoing(policy.isOutgoing())
                .build();
    }

    public static Optional<de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy>
    sipDialogsServerAuthenticationPolicyFromXzwo(Optional<SipdiServerAuthPolicy> policy) {

        Arguments.checkNotNull(policy, "policy");

        if (policy.isPresent()) {
            return Optional.of(sipDialogsServerAuthenticationPolicyFromXzwo(policy.get()));
        }
        return Optional.empty();
    }

    public static de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute
    telephonyViaSipRouteFromXzwo(TelsipRoute route) {

        Arguments.checkNotNull(route, "route");

        return de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute.Builder.newInstance()
                .setMatch(route.getMatch())
                .setRewriteTable(route.getRewriteTable())
                .setSipRoutesRouteName(route.getSiprtRouteName())
                .build();
    }

    /**
     * This is the inverse of telephonyViaSipRouteListToXzwo. Order and count are kept, one route
     * per entry.
     */
    public static de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList
    telephonyViaSipRouteListFromXzwo(TelsipRouteList routeList) {

        Arguments.checkNotNull(routeList, "routeList");

        de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList.Builder resultBuilder =
                de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList.Builder.newInstance(routeList.size());
        for (TelsipRoute route : routeList) {
            resultBuilder.add(telephonyViaSipRouteFromXzwo(route));
        }
        return resultBuilder.build();
    }

    /**
     * Table objects are inserted first, then toXzwo runs on the same builder. Objects added by the
     * first step are therefore already present during the second.
     */
    private static void insertInto(CsObjectTable.Builder xzwoObjects,
                                   ConfigStatusObjectTable objects,
                                   AnynodeCsConfigurationGenerationOptions options) {

        Arguments.checkNotNull(objects, "objects");

        objects.insertInto(xzwoObjects, options);
        toXzwo(objects, xzwoObjects, options);
    }

}
