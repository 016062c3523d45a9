/*
 * Converts request router configuration between the internal RequestRouterOptions form and the
 * ANFE-IPCX struct, in both directions. Export maps the primary side's stack name to the incoming
 * edge and the secondary side's stack name to the outgoing edge. It then walks the secondary
 * side's routes down through the filter and rule converters. Import reverses this chain, building
 * both sides fresh and placing routes on the secondary side only. The two directions are not exact
 * inverses: unnamed routes are dropped on export, and on import operand A is always a named header
 * while operand B is always a literal string.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterFilterOperator;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterFilterRuleOperator;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterOptions;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterRoute;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterRouteFilter;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterRouteFilterRule;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterRouteFilterRuleList;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterRouteList;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.sipfilt.SipfiltComponent;
import de.galberex.xzwo.sipfilt.SipfiltComponentFlags;
import de.galberex.xzwo.sipfilt.SipfiltComponentList;
import de.galberex.xzwo.sipfilt.SipfiltComponentOperand;
import de.galberex.xzwo.sipfilt.SipfiltComponentOperandType;
import de.galberex.xzwo.sipfilt.SipfiltComponentOperator;
import de.galberex.xzwo.sipfilt.SipfiltFilter;
import de.galberex.xzwo.sippx.SippxSideOptions;
import de.galberex.xzwo.sippx.SippxSideRoute;
import de.galberex.xzwo.sippx.SippxSideRouteList;
import de.galberex.xzwo.sipsn.SipsnMessageHeaderName;

/**
 * Encapsulates RequestRouterOptions RestStruct mapping logic
 */
public class RequestRouterOptionsRest
{
    /**
     * The name comes from the caller and is stored as given, possibly empty. Routes are read only
     * from the secondary side options, so routes on the primary side are not exported.
     */
    public static AnfeIpcxRequestRouterOptions toIpcxStruct(RequestRouterOptions config, PbOptional<CsObjectRecordName> requestRouterName)
    {
        final AnfeIpcxRequestRouterOptions.Builder builder = AnfeIpcxRequestRouterOptions.Builder.newInstance();
        builder.setId(requestRouterName);

        builder.setOperationalStateConditionId(config.getCsConditionName());
        builder.setIncomingEdgeSipTransportId(config.getPrimarySideOptions().getSipstStackName());
        builder.setOutgoingEdgeSipTransportId(config.getSecondarySideOptions().getSipstStackName());
        builder.setRoutes(routeListToIpcxStruct(config.getSecondarySideOptions().getRoutes()));

        return builder.build();
    }

    private static AnfeIpcxRequestRouterRouteList routeListToIpcxStruct(SippxSideRouteList sipRouteList)
    {
        PbArguments.checkNotNull(sipRouteList, "routes");

        final AnfeIpcxRequestRouterRouteList.Builder builder = AnfeIpcxRequestRouterRouteList.Builder.newInstance();
        for (SippxSideRoute sippxRoute : sipRouteList)
        {
            // Routes without a name are skipped, because routeToIpcxStruct creates the IPCX route
            // builder from the name via get(); for example, routes [a, unnamed, b] export as [a,
            // b].
            if (sippxRoute.getSiprtRouteName().isPresent())
            {
                builder.add(routeToIpcxStruct(sippxRoute));
            }
        }

        return builder.build();
    }

    private static AnfeIpcxRequestRouterRoute routeToIpcxStruct(SippxSideRoute sippxSideRoute)
    {
        final AnfeIpcxRequestRouterRoute.Builder builder = AnfeIpcxRequestRouterRoute.Builder.newInstance(
            sippxSideRoute.getSiprtRouteName().get());

        builder.setFilter(routeFilterToIpcxStruct(sippxSideRoute.getSipfiltFilter()));

        return builder.build();
    }

    private static PbOptional<AnfeIpcxRequestRouterRouteFilter> routeFilterToIpcxStruct(PbOptional<SipfiltFilter> sipfiltFilter)
    {
        // An absent filter yields an empty optional rather than a filter with no rules, so the
        // exported route carries no filter at all.
        if (!sipfiltFilter.isPresent())
        {
            return PbOptional.empty();
        }

        final AnfeIpcxRequestRouterRouteFilter.Builder builder = AnfeIpcxRequestRouterRouteFilter.Builder.newInstance();

        final SipfiltFilter sipfiltFilterValue = sipfiltFilter.get();
        builder.setOperator(AnfeIpcxRequestRouterFilterOperator.fromXzwo(sipfiltFilterValue.getOperator()));

        builder.setRules(filterRulesToIpcxStruct(sipfiltFilterValue.getComponents()));

        return PbOptional.of(builder.build());
    }

    private static AnfeIpcxRequestRouterRouteFilterRuleList filterRulesToIpcxStruct(SipfiltComponentList components)
    {
        PbArguments.checkNotNull(components, "components");

        final AnfeIpcxRequestRouterRouteFilterRuleList.Builder builder = AnfeIpcxRequestRouterRouteFilterRuleList.Builder.newInstance();
        // Every component becomes one rule, in the same order; unlike routes, nothing is skipped
        // here.
        for (SipfiltComponent component : components)
        {
            builder.add(filterRuleToIpcxStruct(component));
        }

        return builder.build();
    }

    private static AnfeIpcxRequestRouterRouteFilterRule filterRuleToIpcxStruct(SipfiltComponent component)
    {
        PbArguments.checkNotNull(component, "component");

        final AnfeIpcxRequestRouterRouteFilterRule.Builder builder = AnfeIpcxRequestRouterRouteFilterRule.Builder.newInstance();
        // Only known flags are checked: CASE_INSENSITIVE and NEGATE each become a boolean, and any
        // other flag is not exported.
        builder.setCaseInsensitive(component.getFlags().getKnownFlags().contains(SipfiltComponentFlags.CASE_INSENSITIVE));
        builder.setNegate(component.getFlags().getKnownFlags().contains(SipfiltComponentFlags.NEGATE));

        builder.setOperator(AnfeIpcxRequestRouterFilterRuleOperator.fromXzwo(component.getOperator()));

        // Operand A is exported only when it carries a header name; an operand of any other type
        // leaves operand A unset in the rule.
        if (component.getOperandA().isPresent() && component.getOperandA().get().getHeaderName().isPresent())
        {
            builder.setOperandA(component.getOperandA().get().getHeaderName().get().toString());
        }

        // The reverse conversion always stores operand B as a literal string, so a literal operand B
        // is exported as its raw text.
        if (component.getOperandB().isPresent() && component.getOperandB().get().getHeaderName().isPresent())
        {
            builder.setOperandB(component.getOperandB().get().getHeaderName().get().toString());
        }
        else if (component.getOperandB().isPresent() && component.getOperandB().get().getStringLiteral().isPresent())
        {
            // A literal is used only when operand B has no header name; if operand B has neither,
            // it stays unset in the rule.
            builder.setOperandB(component.getOperandB().get().getStringLiteral().get().toString());
        }

        return builder.build();
    }

    public static RequestRouterOptions fromIpcxStruct(AnfeIpcxRequestRouterOptions rrOptions) throws PbRestorationException
    {
        PbArguments.checkNotNull(rrOptions, "restStruct");

        final RequestRouterOptions.Builder builder = RequestRouterOptions.Builder.newInstance();
        // The condition id maps back to the condition name, the counterpart of the export mapping.
        builder.setCsConditionName(rrOptions.getOperationalStateConditionId());

        // The primary side is rebuilt from the incoming transport id alone; it gets no routes, and
        // its ingress setting is left at the builder's default.
        final SippxSideOptions incomingEdgeOptions = SippxSideOptions.Builder.newInstance()
            .setSipstStackName(rrOptions.getIncomingEdgeSipTransportId())
            .build();
        builder.setPrimarySideOptions(incomingEdgeOptions);

        // The secondary side is built with ingress disabled and carries all imported routes,
        // mirroring export, which reads routes only from this side.
        final SippxSideOptions.Builder sippxSideOptionsBuilder = SippxSideOptions.Builder.newInstance()
            .setDisableIngress(true)
            .setSipstStackName(rrOptions.getOutgoingEdgeSipTransportId())
            .setRoutes(routesFromIpcxStruct(rrOptions.getRoutes()));
        builder.setSecondarySideOptions(sippxSideOptionsBuilder.build());

        return builder.build();
    }

    private static SippxSideRouteList routesFromIpcxStruct(AnfeIpcxRequestRouterRouteList routes)
    {
        PbArguments.checkNotNull(routes, "routes");

        final SippxSideRouteList.Builder builder = SippxSideRouteList.Builder.newInstance();
        // Every IPCX route is converted; none are filtered out as they are on export.
        for (AnfeIpcxRequestRouterRoute route : routes)
        {
            builder.add(routeFromIpcxStruct(route));
        }

        return builder.build();
    }

    private static SippxSideRoute routeFromIpcxStruct(AnfeIpcxRequestRouterRoute route)
    {
        PbArguments.checkNotNull(route, "route");

        final SippxSideRoute.Builder builder = SippxSideRoute.Builder.newInstance();
        builder.setSiprtRouteName(route.getRouteId());
        // A route without a filter is built with no filter set, matching the empty result of
        // routeFilterToIpcxStruct.
        if (route.getFilter().isPresent())
        {
            builder.setSipfiltFilter(filterFromIpcxStruct(route.getFilter().get()));
        }

        return builder.build();
    }

    private static SipfiltFilter filterFromIpcxStruct(AnfeIpcxRequestRouterRouteFilter filter)
    {
        PbArguments.checkNotNull(filter, "filter");

        final SipfiltFilter.Builder builder = SipfiltFilter.Builder.newInstance();
        builder.setOperator(filter.getOperator().toXzwo());
        builder.setComponents(filterRulesFromIpcxStruct(filter.getRules()));

        return builder.build();
    }

    private static SipfiltComponentList filterRulesFromIpcxStruct(AnfeIpcxRequestRouterRouteFilterRuleList rules)
    {
        PbArguments.checkNotNull(rules, "rules");

        final SipfiltComponentList.Builder builder = SipfiltComponentList.Builder.newInstance();
        for (AnfeIpcxRequestRouterRouteFilterRule rule : rules)
        {
            builder.add(filterRuleFromIpcxString(rule));
        }

        return builder.build();
    }

    private static SipfiltComponent filterRuleFromIpcxString(AnfeIpcxRequestRouterRouteFilterRule rule)
    {
        PbArguments.checkNotNull(rule, "rule");

        // STRING_CONTAINS only seeds the builder; the rule's own operator replaces it a few steps
        // later.
        final SipfiltComponent.Builder builder = SipfiltComponent.Builder.newInstance(SipfiltComponentOperator.STRING_CONTAINS);
        // The result of addKnownFlags is assigned back each time, and the final set is written
        // with setFlags. For example, caseInsensitive true and negate false give a set holding
        // only CASE_INSENSITIVE.
        PbFlagSet<SipfiltComponentFlags> flags = builder.getFlags();
        if (rule.getCaseInsensitive())
        {
            flags = flags.addKnownFlags(SipfiltComponentFlags.CASE_INSENSITIVE);
        }
        if (rule.getNegate())
        {
            flags = flags.addKnownFlags(SipfiltComponentFlags.NEGATE);
        }
        builder.setFlags(flags);

        builder.setOperator(rule.getOperator().toXzwo());

        // Note: header name might be invalid
        final SipfiltComponentOperand.Builder operandA = SipfiltComponentOperand.Builder.newInstance(SipfiltComponentOperandType.NAMED_HEADER);
        // Operand A is always built as a named header parsed from the rule's text, whatever
        // operand type the exporting side held.
        operandA.setHeaderName(SipsnMessageHeaderName.fromString(rule.getOperandA()));
        builder.setOperandA(operandA.build());

        final SipfiltComponentOperand.Builder operandB = SipfiltComponentOperand.Builder.newInstance(SipfiltComponentOperandType.LITERAL_STRING);
        // The rule's operand B text is stored unchanged as the literal, so a header-name operand B
        // comes back as a literal holding that header's text.
        operandB.setStringLiteral(rule.getOperandB());
        builder.setOperandB(operandB.build());

        return builder.build();
    }
}
