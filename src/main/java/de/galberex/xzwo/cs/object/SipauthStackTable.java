/*
 * Keeps the SipauthStack records of a CsObjectTable and finds which other records name a given
 * stack in an authentication policy. It does this by comparing the stack's name with each optional
 * sipauthStackName held by SipuaStack, SipuaRegistration, SiprtPlainRoute, SipregStack,
 * AnSiprtRoute and SrvlbStack configurations. Each addBy method appends its matches to a builder
 * the caller passes in, and each getBy method runs one addBy into a new builder and builds it.
 * addReferencingObjects chains all fifteen addBy scans onto one builder. traverse walks from a
 * stack to the UsrDirectory records its config names, sharing a set of visited names to stop
 * cycles. The nested Builder rewrites the stacks' directory names and, through tableBuilder,
 * forwards a stack's rename or removal to condition operands and to the same fifteen policy
 * properties the scans read.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.sipauth.SipauthOptions;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;

/**
 * Table of SipauthStack objects.
 *
 * Provides traverse() to traverse all objects referenced by a SipauthStack.
 *
 * Provides a Builder which keeps references consistent when identifiers
 * in the CsObjectTable.Builder are replaced or removed.
 *
 * Provides methods for finding objects which are referencing SipauthStack objects.
 */
public final class SipauthStackTable
    extends CsSortObjectTable<SipauthStack> {


    /**
     * Same value as SipauthStack.SORT, so the table, its Builder and the element type all report
     * one sort; both getSort overrides return this constant.
     */
    public static final PbSort SORT = SipauthStack.SORT;


    /**
     * Private, so a table is created only through Builder.build(table); the lookup methods below
     * reach sibling record tables through the inherited table field.
     */
    private SipauthStackTable(CsObjectTable table, SipauthStackTable.Builder builder) {
        super(table, builder);
    }


    /**
     * Lets code holding only the generic CsSortObjectTable tell which record kind this table
     * carries.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }


    /*
     * OBJECT SipuaStack REFERENCES THIS OBJECT VIA PROPERTY
     *     Rfc3261ClientAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByRfc3261ClientAuthPolicySipauthStackNameReferencingSipuaStacks(SipauthStack object, CsObjectTable.Builder builder) {
        // Checks every SipuaStack in the enclosing table; one counts only when its
        // Rfc3261ClientAuthPolicy is present, that policy's sipauthStackName is present, and that
        // name equals object's name. Example: against stack S, SipuaStack A whose policy names S
        // is added, B whose policy has no stack name is not, and C with no policy is not. This
        // method only adds to the builder, so results from earlier calls on the same builder stay
        // in it.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Linear in the number of SipuaStack records and repeated on each call; no index from
        // referenced name to referencing record is kept.
        for (SipuaStack referencingObject : table.sipuaStacks()) {
            // An absent policy is skipped instead of unwrapped; get() on the policy optional is
            // reached only after isPresent() holds.
            if (referencingObject.getConfig().getRfc3261ClientAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientAuthPolicy().get().getSipauthStackName();

                // The presence test comes first in the && so get() is never called on an empty
                // name; the comparison is CsObjectRecordName.equals with object's name as the
                // receiver.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    // Goes into the SipuaStack sub-builder; when addReferencingObjects runs the
                    // proxy and server scans on the same builder, a stack that names S in several
                    // policies is passed to add once per matching policy.
                    builder.sipuaStacks().add(referencingObject);
                }
            }
        }
    }


    /**
     * No caller builder is involved: a new builder from CsObjectTable.Builder.newInstance()
     * receives only the Rfc3261ClientAuthPolicy matches and is built into the returned table; a
     * null object is rejected inside the addBy call.
     */
    public CsObjectTable getByRfc3261ClientAuthPolicySipauthStackNameReferencingSipuaStacks(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByRfc3261ClientAuthPolicySipauthStackNameReferencingSipuaStacks(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SipuaStack REFERENCES THIS OBJECT VIA PROPERTY
     *     Rfc3261ClientProxyAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByRfc3261ClientProxyAuthPolicySipauthStackNameReferencingSipuaStacks(SipauthStack object, CsObjectTable.Builder builder) {
        // Same scan as the client lookup above but on Rfc3261ClientProxyAuthPolicy, so a
        // SipuaStack that names the stack only for proxy authentication is found here and not
        // there.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipuaStack referencingObject : table.sipuaStacks()) {
            if (referencingObject.getConfig().getRfc3261ClientProxyAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientProxyAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipuaStacks().add(referencingObject);
                }
            }
        }
    }


    /**
     * Returns only proxy-policy matches; use the client and server lookups as well, or
     * addReferencingObjects, to cover all three SipuaStack properties this class checks.
     */
    public CsObjectTable getByRfc3261ClientProxyAuthPolicySipauthStackNameReferencingSipuaStacks(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByRfc3261ClientProxyAuthPolicySipauthStackNameReferencingSipuaStacks(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SipuaStack REFERENCES THIS OBJECT VIA PROPERTY
     *     Rfc3261ServerAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByRfc3261ServerAuthPolicySipauthStackNameReferencingSipuaStacks(SipauthStack object, CsObjectTable.Builder builder) {
        // Third SipuaStack property, Rfc3261ServerAuthPolicy; together with the two scans above it
        // covers each policy through which a SipuaStack can name a stack here.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipuaStack referencingObject : table.sipuaStacks()) {
            if (referencingObject.getConfig().getRfc3261ServerAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ServerAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipuaStacks().add(referencingObject);
                }
            }
        }
    }


    /**
     * Builds a table holding only the SipuaStack records whose server policy names object.
     */
    public CsObjectTable getByRfc3261ServerAuthPolicySipauthStackNameReferencingSipuaStacks(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByRfc3261ServerAuthPolicySipauthStackNameReferencingSipuaStacks(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SipuaRegistration REFERENCES THIS OBJECT VIA PROPERTY
     *     ClientAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByClientAuthPolicySipauthStackNameReferencingSipuaRegistrations(SipauthStack object, CsObjectTable.Builder builder) {
        // Walks SipuaRegistration records; their policy accessor is getClientAuthPolicy, without
        // the Rfc3261 prefix used on SipuaStack, and matches go into the SipuaRegistration
        // sub-builder.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipuaRegistration referencingObject : table.sipuaRegistrations()) {
            if (referencingObject.getConfig().getClientAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipuaRegistrations().add(referencingObject);
                }
            }
        }
    }


    /**
     * Result table contains SipuaRegistration records only, those whose ClientAuthPolicy names
     * object.
     */
    public CsObjectTable getByClientAuthPolicySipauthStackNameReferencingSipuaRegistrations(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByClientAuthPolicySipauthStackNameReferencingSipuaRegistrations(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SipuaRegistration REFERENCES THIS OBJECT VIA PROPERTY
     *     ClientProxyAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByClientProxyAuthPolicySipauthStackNameReferencingSipuaRegistrations(SipauthStack object, CsObjectTable.Builder builder) {
        // ClientProxyAuthPolicy variant for SipuaRegistration; a registration naming the stack in
        // both its client and proxy policies is found by both scans.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipuaRegistration referencingObject : table.sipuaRegistrations()) {
            if (referencingObject.getConfig().getClientProxyAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipuaRegistrations().add(referencingObject);
                }
            }
        }
    }


    /**
     * Built from a new builder, so it never includes the ClientAuthPolicy matches of the
     * registration lookup above.
     */
    public CsObjectTable getByClientProxyAuthPolicySipauthStackNameReferencingSipuaRegistrations(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByClientProxyAuthPolicySipauthStackNameReferencingSipuaRegistrations(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SiprtPlainRoute REFERENCES THIS OBJECT VIA PROPERTY
     *     ClientAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByClientAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(SipauthStack object, CsObjectTable.Builder builder) {
        // Same two-step presence test as the SipuaRegistration scan, applied to SiprtPlainRoute
        // records and their ClientAuthPolicy.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SiprtPlainRoute referencingObject : table.siprtPlainRoutes()) {
            if (referencingObject.getConfig().getClientAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.siprtPlainRoutes().add(referencingObject);
                }
            }
        }
    }


    /**
     * Returns SiprtPlainRoute records whose client policy names object; an empty table results
     * when none do.
     */
    public CsObjectTable getByClientAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByClientAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SiprtPlainRoute REFERENCES THIS OBJECT VIA PROPERTY
     *     ClientProxyAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByClientProxyAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(SipauthStack object, CsObjectTable.Builder builder) {
        // ClientProxyAuthPolicy variant for SiprtPlainRoute; the options type here is the same
        // SiprtPlainOptions that the template scans of AnSiprtRoute and SrvlbStack read.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SiprtPlainRoute referencingObject : table.siprtPlainRoutes()) {
            if (referencingObject.getConfig().getClientProxyAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.siprtPlainRoutes().add(referencingObject);
                }
            }
        }
    }


    /**
     * Wraps the proxy-policy scan for SiprtPlainRoute into a standalone result table.
     */
    public CsObjectTable getByClientProxyAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByClientProxyAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SipregStack REFERENCES THIS OBJECT VIA PROPERTY
     *     ServerAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByServerAuthPolicySipauthStackNameReferencingSipregStackStacks(SipauthStack object, CsObjectTable.Builder builder) {
        // ServerAuthPolicy is the only SipregStack property this class checks for a stack name.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipregStack referencingObject : table.sipregStacks()) {
            if (referencingObject.getConfig().getServerAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.sipregStacks().add(referencingObject);
                }
            }
        }
    }


    /**
     * Returns the SipregStack records whose server policy names object.
     */
    public CsObjectTable getByServerAuthPolicySipauthStackNameReferencingSipregStackStacks(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByServerAuthPolicySipauthStackNameReferencingSipregStackStacks(object, builder);
        return builder.build();
    }


    /*
     * OBJECT AnSiprtRoute REFERENCES THIS OBJECT VIA PROPERTY
     *     AuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByAuthPolicySipauthStackNameReferencingAnSiprtRoutes(SipauthStack object, CsObjectTable.Builder builder) {
        // AnSiprtRoute is matched through five properties in this class; this scan reads the
        // route's own AuthPolicy, while the other four look inside its proxy and registration
        // template options.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (AnSiprtRoute referencingObject : table.anSiprtRoutes()) {
            if (referencingObject.getConfig().getAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.anSiprtRoutes().add(referencingObject);
                }
            }
        }
    }


    /**
     * Covers only the direct AuthPolicy; routes that name the stack only inside a template option
     * are not in this result.
     */
    public CsObjectTable getByAuthPolicySipauthStackNameReferencingAnSiprtRoutes(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByAuthPolicySipauthStackNameReferencingAnSiprtRoutes(object, builder);
        return builder.build();
    }


    /*
     * OBJECT AnSiprtRoute REFERENCES THIS OBJECT VIA PROPERTY
     *     ProxyTemplateOptions.<SiprtPlainOptions>ClientAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByProxyTemplateOptionsClientAuthPolicySipauthStackNameReferencingAnSiprtRoutes(SipauthStack object, CsObjectTable.Builder builder) {
        // Two optional levels must both be present: ProxyTemplateOptions, then its
        // ClientAuthPolicy; only then is the stack name read. A route with no proxy template never
        // matches here, unlike the SrvlbStack scans, which fall back to a default template.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (AnSiprtRoute referencingObject : table.anSiprtRoutes()) {
            // Held in a local so the presence test and the later get() read the same optional
            // without calling getConfig() again.
            PbOptional<SiprtPlainOptions> proxyTemplateOptions = referencingObject.getConfig().getProxyTemplateOptions();
            // && short-circuits, so getClientAuthPolicy() is called only on a present template.
            if (proxyTemplateOptions.isPresent() && proxyTemplateOptions.get().getClientAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = proxyTemplateOptions.get().getClientAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.anSiprtRoutes().add(referencingObject);
                }
            }
        }
    }


    /*
     * OBJECT AnSiprtRoute REFERENCES THIS OBJECT VIA PROPERTY
     *     ProxyTemplateOptions.<SiprtPlainOptions>ClientProxyAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByProxyTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingAnSiprtRoutes(SipauthStack object, CsObjectTable.Builder builder) {
        // Proxy-template counterpart using ClientProxyAuthPolicy; the two proxy-template scans can
        // add the same route twice when both of its template policies name the stack.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (AnSiprtRoute referencingObject : table.anSiprtRoutes()) {
            PbOptional<SiprtPlainOptions> proxyTemplateOptions = referencingObject.getConfig().getProxyTemplateOptions();
            if (proxyTemplateOptions.isPresent() && proxyTemplateOptions.get().getClientProxyAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = proxyTemplateOptions.get().getClientProxyAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.anSiprtRoutes().add(referencingObject);
                }
            }
        }
    }


    /*
     * OBJECT AnSiprtRoute REFERENCES THIS OBJECT VIA PROPERTY
     *     RegistrationTemplateOptions.<SipuaRegistrationOptions>ClientAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByRegistrationTemplateOptionsClientAuthPolicySipauthStackNameReferencingAnSiprtRoutes(SipauthStack object, CsObjectTable.Builder builder) {
        // Reads RegistrationTemplateOptions, typed SipuaRegistrationOptions, with the same
        // absent-template-means-no-match rule as the proxy template scans.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (AnSiprtRoute referencingObject : table.anSiprtRoutes()) {
            PbOptional<SipuaRegistrationOptions> registrationTemplateOptions = referencingObject.getConfig().getRegistrationTemplateOptions();
            if (registrationTemplateOptions.isPresent() && registrationTemplateOptions.get().getClientAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = registrationTemplateOptions.get().getClientAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.anSiprtRoutes().add(referencingObject);
                }
            }
        }
    }


    /*
     * OBJECT AnSiprtRoute REFERENCES THIS OBJECT VIA PROPERTY
     *     RegistrationTemplateOptions.<SipuaRegistrationOptions>ClientProxyAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByRegistrationTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingAnSiprtRoutes(SipauthStack object, CsObjectTable.Builder builder) {
        // Last of the five AnSiprtRoute scans, on the registration template's
        // ClientProxyAuthPolicy.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (AnSiprtRoute referencingObject : table.anSiprtRoutes()) {
            PbOptional<SipuaRegistrationOptions> registrationTemplateOptions = referencingObject.getConfig().getRegistrationTemplateOptions();
            if (registrationTemplateOptions.isPresent() && registrationTemplateOptions.get().getClientProxyAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = registrationTemplateOptions.get().getClientProxyAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.anSiprtRoutes().add(referencingObject);
                }
            }
        }
    }


    /*
     * OBJECT SrvlbStack REFERENCES THIS OBJECT VIA PROPERTY
     *     TargetTemplateOptions.<SiprtPlainOptions>ClientAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByTargetTemplateOptionsClientAuthPolicySipauthStackNameReferencingSrvlbStacks(SipauthStack object, CsObjectTable.Builder builder) {
        // For SrvlbStack an absent target template does not end the check: orDefault substitutes
        // SrvlbOptions.getTargetTemplateOptionsDefault(), and that default's ClientAuthPolicy is
        // tested instead. Example: if the default named stack S, each SrvlbStack without its own
        // target template would be reported as referencing S.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SrvlbStack referencingObject : table.srvlbStacks()) {
            // After orDefault the value is a plain SiprtPlainOptions, so only the policy still
            // needs a presence test.
            SiprtPlainOptions targetTemplateOptions = referencingObject.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
            if (targetTemplateOptions.getClientAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = targetTemplateOptions.getClientAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.srvlbStacks().add(referencingObject);
                }
            }
        }
    }


    /**
     * Result includes SrvlbStack records that match only through the default target template.
     */
    public CsObjectTable getByTargetTemplateOptionsClientAuthPolicySipauthStackNameReferencingSrvlbStacks(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByTargetTemplateOptionsClientAuthPolicySipauthStackNameReferencingSrvlbStacks(object, builder);
        return builder.build();
    }


    /*
     * OBJECT SrvlbStack REFERENCES THIS OBJECT VIA PROPERTY
     *     TargetTemplateOptions.<SiprtPlainOptions>ClientProxyAuthPolicy.CsObjectRecordName<SipauthStack> sipauthStackName.
     */

    public void addByTargetTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingSrvlbStacks(SipauthStack object, CsObjectTable.Builder builder) {
        // ClientProxyAuthPolicy variant with the same default-template fallback as the client scan
        // above.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SrvlbStack referencingObject : table.srvlbStacks()) {
            SiprtPlainOptions targetTemplateOptions = referencingObject.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
            if (targetTemplateOptions.getClientProxyAuthPolicy().isPresent()) {
                PbOptional<CsObjectRecordName> name = targetTemplateOptions.getClientProxyAuthPolicy().get().getSipauthStackName();

                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.srvlbStacks().add(referencingObject);
                }
            }
        }
    }


    /**
     * Returns SrvlbStack records whose effective target template, own or default, names object in
     * its proxy policy.
     */
    public CsObjectTable getByTargetTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingSrvlbStacks(SipauthStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

        addByTargetTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingSrvlbStacks(object, builder);
        return builder.build();
    }


    /**
     * Runs all fifteen addBy scans of this class against one builder, grouped by referencing kind.
     * Each scan only reads the table and adds to the builder, so reordering these calls changes
     * nothing but the order of add calls; a record matched through several properties is passed to
     * add once per matching property.
     */
    @Override
    public void addReferencingObjects(SipauthStack object, CsObjectTable.Builder builder) {
        /*
         * Collects the objects found by each addBy...(object, builder)
         * method of this table into the builder.
         */

        addByRfc3261ClientAuthPolicySipauthStackNameReferencingSipuaStacks(object, builder);
        // Remaining SipuaStack scans; with the call above, all three Rfc3261 policies are covered.
        addByRfc3261ClientProxyAuthPolicySipauthStackNameReferencingSipuaStacks(object, builder);
        addByRfc3261ServerAuthPolicySipauthStackNameReferencingSipuaStacks(object, builder);

        // SipuaRegistration scans, client then proxy policy.
        addByClientAuthPolicySipauthStackNameReferencingSipuaRegistrations(object, builder);
        addByClientProxyAuthPolicySipauthStackNameReferencingSipuaRegistrations(object, builder);

        // SiprtPlainRoute scans, client then proxy policy.
        addByClientAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(object, builder);
        addByClientProxyAuthPolicySipauthStackNameReferencingSiprtPlainRoutes(object, builder);

        // Single SipregStack scan through its server policy.
        addByServerAuthPolicySipauthStackNameReferencingSipregStackStacks(object, builder);

        // The direct AuthPolicy scan and the four template-option scans for AnSiprtRoute all run
        // here.
        addByAuthPolicySipauthStackNameReferencingAnSiprtRoutes(object, builder);
        addByProxyTemplateOptionsClientAuthPolicySipauthStackNameReferencingAnSiprtRoutes(object, builder);
        addByProxyTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingAnSiprtRoutes(object, builder);
        addByRegistrationTemplateOptionsClientAuthPolicySipauthStackNameReferencingAnSiprtRoutes(object, builder);
        addByRegistrationTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingAnSiprtRoutes(object, builder);

        // SrvlbStack matches include stacks relying on the default target template through the
        // orDefault fallback in these scans.
        addByTargetTemplateOptionsClientAuthPolicySipauthStackNameReferencingSrvlbStacks(object, builder);
        addByTargetTemplateOptionsClientProxyAuthPolicySipauthStackNameReferencingSrvlbStacks(object, builder);
    }




    /**
     * Visits the object and, if the visitor returns true, traverses the
     * UsrDirectory objects referenced by its client UsrReference and by
     * its server UsrDirectory name.
     */
    @Override
    public void traverse(
            SipauthStack object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {

        // All four arguments are checked before the visited test, so a null fails even for an
        // object that was already visited.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");


        /*
         * Traverse only, if SipauthStack object has not already been visited.
         * If object was already visited it could cause an infinite loop.
         */
        if (! visitedObjects.contains(object.getName())) {
            // The name is recorded before visitor.visit runs, so a path that leads back to this
            // stack stops at the contains test above; the mark also stays when visit returns
            // false, so a pruned stack is not visited again through another parent.
            visitedObjects.add(object.getName());

            /*
             * Visit SipauthStack object.
             * If visitor.visit() method returns true,
             * continue traversing of SipauthStack object.
             */
            if (visitor.visit(parent, object)) {
                // Reached only when visit returned true; a false return prunes both directory
                // branches of this stack.
                if (object.getConfig().getClientUsrReference().isPresent()) {
                    /*
                     * The object has a UsrReference field which is
                     * present.
                     *
                     * A traverse of the UsrDirectory
                     * of this UsrReference shall be
                     * performed.
                     */

                    PbOptional<UsrDirectory> directory = table
                            .usrDirectories()
                            .get(object.getConfig()
                                    .getClientUsrReference().get().getDirectoryName());

                    // The lookup by directory name can come back empty, for example when the
                    // reference names a directory not in the table; that branch is then skipped
                    // without any report.
                    if (directory.isPresent()) {
                        /*
                         * Traverse the UsrDirectory of UsrReference field
                         * of the SipauthStack object.
                         */
                        table.usrDirectories().traverse(
                                directory.get(),
                                PbOptional.of(object),
                                visitedObjects,
                                visitor);
                    }
                }

                /*
                 * The ServerUsrDirectoryName field of the
                 * SipauthStack object is a pointer to a UsrDirectory
                 * which has to be traversed.
                 */
                PbOptional<UsrDirectory> serverUserDirectory =
                        table.usrDirectories().get(object.getConfig().getServerUsrDirectoryName());

                // Unlike the client branch, there is no presence test on the configured name
                // before this lookup; the presence of the lookup result is the only guard.
                if (serverUserDirectory.isPresent()) {
                    // This stack is passed as parent and the same visitedObjects set is handed on,
                    // so directory traversal sees every name marked so far, including a directory
                    // already reached through the client reference.
                    table.usrDirectories().traverse(
                            serverUserDirectory.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                }
            }
        }
    }


    /**
     * Creates a builder that starts from this table's records through copyOf and is given
     * tableBuilder, which the reference-updating methods use to reach other sorts' builders.
     */
    SipauthStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return SipauthStackTable.Builder.copyOf(tableBuilder, this);
    }



    /**
     * Mutable side of the table. The directory-name methods rewrite this builder's own stacks,
     * while removeReferences and replaceReferences push a stack's removal or rename into other
     * sorts' builders through tableBuilder.
     */
    public static final class Builder
        extends CsSortObjectTable.Builder<SipauthStack> {


        /**
         * Builder with no source table; copyOf is the form that starts from an existing
         * SipauthStackTable.
         */
        static SipauthStackTable.Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new SipauthStackTable.Builder(tableBuilder);
        }


        /**
         * Starts from source's records; used by newBuilder.
         */
        static SipauthStackTable.Builder copyOf(CsObjectTable.Builder tableBuilder, SipauthStackTable source) {
            return new SipauthStackTable.Builder(tableBuilder, source);
        }


        /**
         * Constructors are private, so builders come only from newInstance and copyOf.
         */
        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }


        private Builder(CsObjectTable.Builder tableBuilder, SipauthStackTable source) {
            super(tableBuilder, source);
        }


        /**
         * Same SORT as the built table reports.
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }




        /*
         * FIELD Config.ClientUsrReference.UsrReference.CsObjectRecordName<UsrDirectory> directoryName
         */

        public void replaceClientUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            /**
             * Replaces all objectName where old CsObjectName is equal to 'oldName'
             * by the 'newName' value. Does nothing if 'newName' is equal to 'oldName'.
             */

            PbArguments.checkNotNull(oldName, "oldName");
            // Both names are optionals, so an unset directory name can be matched or produced.
            // Example: oldName empty and newName of(D) gives each stack whose client reference has
            // no directory name the name D; stacks with no client reference at all are left
            // unchanged.
            PbArguments.checkNotNull(newName, "newName");

            // When the names are equal, the rewrite would change nothing, so the loop and the
            // rebuild of records are skipped.
            if (!newName.equals(oldName)) {
                // Each SipauthStack held by this builder is checked, and replace is called with
                // the rebuilt record inside the loop.
                for (SipauthStack object : this) {
                    // Presence of the client reference is tested first, so get() is reached only
                    // on a present UsrReference.
                    if (object.getConfig().getClientUsrReference().isPresent() &&
                            object.getConfig().getClientUsrReference().get().getDirectoryName().equals(oldName)) {
                        // Rebuilt from the inside out because each level is changed only through
                        // its own builder: a new UsrReference with the new directory name, then
                        // options carrying it, then a stack carrying those options.
                        UsrReference clientUsrReference = object.getConfig().getClientUsrReference().get().newBuilder().setDirectoryName(newName).build();
                        SipauthOptions options = object.getConfig().newBuilder().setClientUsrReference(clientUsrReference).build();
                        // Only setConfig is called on the stack's builder, so the stack's name is
                        // as before when the rebuilt record reaches replace.
                        object = object.newBuilder().setConfig(options).build();

                        replace(object);
                    }
                }
            }
        }


        /**
         * Calls replaceClientUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty()).
         */

        public void removeClientUsrReferenceDirectoryName(CsObjectRecordName name) {
            /**
             * Sets all objectName where objectName is equal to 'name'
             * to PbOptional.empty().
             */
            replaceClientUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }


        /*
         * FIELD Config.ServerUsrDirectoryName CsObjectRecordName<UsrDirectory> serverUsrDirectoryName
         */

        public void replaceServerUsrDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            /**
             * Replaces all objectName where old CsObjectName is equal to 'oldName'
             * by the 'newName' value. Does nothing if 'newName' is equal to 'oldName'.
             */

            PbArguments.checkNotNull(oldName, "oldName");
            // Same contract as the client variant, but serverUsrDirectoryName sits directly in the
            // options, so no UsrReference is rebuilt. Example: oldName of(D) and newName empty
            // clear D from each stack whose server directory name is D, which is what
            // removeServerUsrDirectoryName requests.
            PbArguments.checkNotNull(newName, "newName");

            // Equal names skip the loop, as in the client variant.
            if (!newName.equals(oldName)) {
                for (SipauthStack object : this) {
                    // No presence guard is used: the field is compared as an optional, so an empty
                    // oldName matches stacks with no server directory name.
                    if (object.getConfig().getServerUsrDirectoryName().equals(oldName)) {
                        // Two rebuild levels here, options then stack, instead of three in the
                        // client variant.
                        SipauthOptions options = object.getConfig().newBuilder().setServerUsrDirectoryName(newName).build();
                        object = object.newBuilder().setConfig(options).build();

                        replace(object);
                    }
                }
            }
        }


        /**
         * Calls replaceServerUsrDirectoryName(PbOptional.of(name), PbOptional.empty()).
         */

        public void removeServerUsrDirectoryName(CsObjectRecordName name) {
            /**
             * Sets all objectName where objectName is equal to 'name'
             * to PbOptional.empty().
             */

            replaceServerUsrDirectoryName(PbOptional.of(name), PbOptional.empty());
        }




        /**
         * Takes the name of a SipauthStack and asks other sorts' builders to drop it: first the
         * four CsCondition operand fields, then the fifteen policy properties of SipuaStack,
         * SipuaRegistration, SiprtPlainRoute, SipregStack, AnSiprtRoute and SrvlbStack that the
         * addBy scans read. A property left out of this list would keep a name with no stack
         * behind it.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            /**
             * This method removes references to 'name' from the objects
             * of the CsObjectTable builder.
             */


            /*
             * OBJECT CsCondition
             * MEMBER NAME Ruleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_A
             */

            tableBuilder
                    .csConditions()
                    .removeRulesetRulesOperandAObjectName(name);

            /*
             * OBJECT CsCondition
             * MEMBER NAME Ruleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_B
             */

            tableBuilder
                    .csConditions()
                    .removeRulesetRulesOperandBObjectName(name);

            /*
             * OBJECT CsCondition
             * MEMBER NAME HysteresisRuleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_A
             */

            tableBuilder
                    .csConditions()
                    .removeHysteresisRulesetRulesOperandAObjectName(name);

            /*
             * OBJECT CsCondition
             * MEMBER NAME HysteresisRuleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_B
             */

            tableBuilder
                    .csConditions()
                    .removeHysteresisRulesetRulesOperandBObjectName(name);

            /*
             * OBJECT SipuaStack
             * MEMBER NAME Rfc3261ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaStacks()
                    .removeRfc3261ClientAuthPolicySipauthStackName(name);

            /*
             * OBJECT SipuaStack
             * MEMBER NAME Rfc3261ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaStacks()
                    .removeRfc3261ClientProxyAuthPolicySipauthStackName(name);

            /*
             * OBJECT SipuaStack
             * MEMBER NAME Rfc3261ServerAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaStacks()
                    .removeRfc3261ServerAuthPolicySipauthStackName(name);

            /*
             * OBJECT SipuaRegistration
             * MEMBER NAME ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaRegistrations()
                    .removeClientAuthPolicySipauthStackName(name);

            /*
             * OBJECT SipuaRegistration
             * MEMBER NAME ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaRegistrations()
                    .removeClientProxyAuthPolicySipauthStackName(name);

            /*
             * OBJECT SiprtPlainRoute
             * MEMBER NAME ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .siprtPlainRoutes()
                    .removeClientAuthPolicySipauthStackName(name);

            /*
             * OBJECT SiprtPlainRoute
             * MEMBER NAME ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .siprtPlainRoutes()
                    .removeClientProxyAuthPolicySipauthStackName(name);

            /*
             * OBJECT SipregStack
             * MEMBER NAME ServerAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipregStacks()
                    .removeServerAuthPolicySipauthStackName(name);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME AuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .removeAuthPolicySipauthStackName(name);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME ProxyTemplateOptions.SiprtPlainOptions.ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .removeProxyTemplateOptionsClientAuthPolicySipauthStackName(name);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME ProxyTemplateOptions.SiprtPlainOptions.ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .removeProxyTemplateOptionsClientProxyAuthPolicySipauthStackName(name);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME RegistrationTemplateOptions.SipuaRegistrationOptions.ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .removeRegistrationTemplateOptionsClientAuthPolicySipauthStackName(name);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME RegistrationTemplateOptions.SipuaRegistrationOptions.ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .removeRegistrationTemplateOptionsClientProxyAuthPolicySipauthStackName(name);

            /*
             * OBJECT SrvlbStack
             * MEMBER NAME TargetTemplateOptions.SiprtPlainOptions.ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .srvlbStacks()
                    .removeTargetTemplateOptionsClientAuthPolicySipauthStackName(name);

            /*
             * OBJECT SrvlbStack
             * MEMBER NAME TargetTemplateOptions.SiprtPlainOptions.ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .srvlbStacks()
                    .removeTargetTemplateOptionsClientProxyAuthPolicySipauthStackName(name);

        }


        /**
         * Rename counterpart of removeReferences: the same nineteen properties, in the same order,
         * receive the old and new name instead of a removal. This list, removeReferences and the
         * addBy scans must name the same properties, or a renamed stack would be left under its
         * old name in the missed property.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            /**
             * This method replaces references to oldName by newName in the objects
             * of the CsObjectTable builder.
             */


            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            // Wrapped once and reused for all nineteen calls; the per-property replace methods
            // take optionals, the same shape as this Builder's own directory-name replace methods.
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            /*
             * OBJECT CsCondition
             * MEMBER NAME Ruleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_A
             */

            tableBuilder
                    .csConditions()
                    .replaceRulesetRulesOperandAObjectName(optOldName, optNewName);

            /*
             * OBJECT CsCondition
             * MEMBER NAME Ruleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_B
             */

            tableBuilder
                    .csConditions()
                    .replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

            /*
             * OBJECT CsCondition
             * MEMBER NAME HysteresisRuleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_A
             */

            tableBuilder
                    .csConditions()
                    .replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);

            /*
             * OBJECT CsCondition
             * MEMBER NAME HysteresisRuleset
             * MULTI-PARAMETER NAME Rules
             * FIELD OPERAND_B
             */

            tableBuilder
                    .csConditions()
                    .replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            /*
             * OBJECT SipuaStack
             * MEMBER NAME Rfc3261ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaStacks()
                    .replaceRfc3261ClientAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SipuaStack
             * MEMBER NAME Rfc3261ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaStacks()
                    .replaceRfc3261ClientProxyAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SipuaStack
             * MEMBER NAME Rfc3261ServerAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaStacks()
                    .replaceRfc3261ServerAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SipuaRegistration
             * MEMBER NAME ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaRegistrations()
                    .replaceClientAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SipuaRegistration
             * MEMBER NAME ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipuaRegistrations()
                    .replaceClientProxyAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SiprtPlainRoute
             * MEMBER NAME ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .siprtPlainRoutes()
                    .replaceClientAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SiprtPlainRoute
             * MEMBER NAME ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .siprtPlainRoutes()
                    .replaceClientProxyAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SipregStack
             * MEMBER NAME ServerAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .sipregStacks()
                    .replaceServerAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME AuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .replaceAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME ProxyTemplateOptions.SiprtPlainOptions.ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .replaceProxyTemplateOptionsClientAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME ProxyTemplateOptions.SiprtPlainOptions.ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .replaceProxyTemplateOptionsClientProxyAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME RegistrationTemplateOptions.SipuaRegistrationOptions.ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .replaceRegistrationTemplateOptionsClientAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT AnSiprtRoute
             * MEMBER NAME RegistrationTemplateOptions.SipuaRegistrationOptions.ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .anSiprtRoutes()
                    .replaceRegistrationTemplateOptionsClientProxyAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SrvlbStack
             * MEMBER NAME TargetTemplateOptions.SiprtPlainOptions.ClientAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .srvlbStacks()
                    .replaceTargetTemplateOptionsClientAuthPolicySipauthStackName(optOldName, optNewName);

            /*
             * OBJECT SrvlbStack
             * MEMBER NAME TargetTemplateOptions.SiprtPlainOptions.ClientProxyAuthPolicy.Optional
             * FIELD SIPAUTH_STACK_NAME
             */

            tableBuilder
                    .srvlbStacks()
                    .replaceTargetTemplateOptionsClientProxyAuthPolicySipauthStackName(optOldName, optNewName);

        }


        /**
         * Called with the finished enclosing table; passes this builder to the private
         * constructor, the only place in this class a SipauthStackTable is created.
         */
        @Override
        SipauthStackTable build(CsObjectTable table) {
            return new SipauthStackTable(table, this);
        }
    }

}
