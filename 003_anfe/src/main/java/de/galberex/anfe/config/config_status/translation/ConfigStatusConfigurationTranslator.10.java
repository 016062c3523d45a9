package de.galberex.anfe.config.config_status.translation;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.mns.MnsOptions;
import de.galberex.xzwo.mns.teams.MnsTeamsDomainOptions;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.tel.TelOptions;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.teldtmf.TeldtmfOptions;
import de.galberex.xzwo.teldtmf.TeldtmfStack;
import de.galberex.xzwo.telelin.TelelinOptions;
import de.galberex.xzwo.telelin.TelelinStack;
import de.galberex.xzwo.telms.TelmsOptions;
import de.galberex.xzwo.telms.TelmsStack;
import de.galberex.xzwo.telpol.TelpolOptions;
import de.galberex.xzwo.telpol.TelpolStack;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsipreg.TelsipregOptions;
import de.galberex.xzwo.telsipreg.TelsipregPath;
import de.galberex.xzwo.telsipreg.TelsipregStack;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrarOptions;

/**
 * Translates xzwo configuration objects into config status objects.
 */
public final class ConfigStatusConfigurationTranslator {

    /**
     * Creates a new <code>ConfigStatusObjectTable.Builder</code> containing the data from the given <code>CsObjectTable.Builder</code>.
     * The translated objects are cleared from the given <code>CsObjectTable.Builder</code>.
     *
     * @param objects <code>CsObjectTable.Builder</code> to extract the data from
     * @return a new <code>ConfigStatusObjectTable.Builder</code> containing the data from the given <code>CsObjectTable.Builder</code>
     */
    private static ConfigStatusObjectTable.Builder extractFrom(final CsObjectTable.Builder objects) {
        Arguments.checkNotNull(objects, "objects");

        // Snapshot taken before any kind is cleared, so the media pump domains below can still
        // look at every object even after earlier kinds have been removed from the builder.
        final CsObjectTable objectsImmutable = objects.build();

        var builder = ConfigStatusObjectTable.Builder.newInstance();

        // The same flag is passed to every clear() and reference extraction, so objects are
        // cleared without touching references to them in other objects.
        final boolean removeReferences = false;

        // Translate remaining an siplb stacks
        for (var object : objects.anSiplbStacks()) {
            fromXzwo(object, builder);
        }
        objects.anSiplbStacks().clear(removeReferences);

        // Translate remaining routes
        for (var object : objects.anSiprtRoutes()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, removeReferences), builder);
        }
        objects.anSiprtRoutes().clear(removeReferences);

        for (var object : objects.capicStacks()) {
            fromXzwo(object, builder);
        }
        objects.capicStacks().clear(removeReferences);

        for (var object : objects.capisDomains()) {
            fromXzwo(object, builder);
        }
        objects.capisDomains().clear(removeReferences);

        for (var object : objects.capisStacks()) {
            fromXzwo(object, builder);
        }
        objects.capisStacks().clear(removeReferences);

        for (var object : objects.csSchedulers()) {
            fromXzwo(object, builder);
        }
        objects.csSchedulers().clear(removeReferences);

        for (var object : objects.csStubs()) {
            fromXzwo(object, builder);
        }
        objects.csStubs().clear(removeReferences);

        for (var object : objects.unknownObjects()) {
            fromXzwo(object, builder);
        }
        // Unknown objects have their own clear method and take no reference flag.
        objects.clearUnknownObjects();

        for (var object : objects.csWrappeds()) {
            fromXzwo(object, builder);
        }
        objects.csWrappeds().clear(removeReferences);

        for (var object : objects.mediaPumpDomains()) {
            fromXzwo(object, builder, objectsImmutable);
        }
        // Media domains are cleared together with media pump domains although only the pump
        // domains are iterated here.
        objects.mediaDomains().clear(removeReferences);
        objects.mediaPumpDomains().clear(removeReferences);

        for (var object : objects.miscTimeReporters()) {
            fromXzwo(object, builder);
        }
        objects.miscTimeReporters().clear(removeReferences);

        for (var object : objects.httpClients()) {
            fromXzwo(object, builder);
        }
        objects.httpClients().clear(removeReferences);

        for (var object : objects.httpServers()) {
            fromXzwo(object, builder);
        }
        objects.httpServers().clear(removeReferences);

        for (var object : objects.inFilters()) {
            fromXzwo(object, builder);
        }
        objects.inFilters().clear(removeReferences);

        for (var object : objects.inMapStacks()) {
            fromXzwo(object, builder);
        }
        objects.inMapStacks().clear(removeReferences);

        for (var object : objects.inMapStaticStacks()) {
            fromXzwo(object, builder);
        }
        objects.inMapStaticStacks().clear(removeReferences);

        for (var object : objects.inStacks()) {
            fromXzwo(object, builder);
        }
        objects.inStacks().clear(removeReferences);

        for (var object : objects.ipcServers()) {
            fromXzwo(object, builder);
        }
        objects.ipcServers().clear(removeReferences);

        for (var object : objects.ipcClients()) {
            fromXzwo(object, builder);
        }
        objects.ipcClients().clear(removeReferences);

        for (var object : objects.mnsForwarderDomains()) {
            fromXzwo(object, builder);
        }
        objects.mnsForwarderDomains().clear(removeReferences);

        // Records ice stacks that an mns stack or mns teams domain refers to, because they are
        // translated together with that stack and must not stay behind on their own.
        var iceStacksUsed = CsObjectRecordNameSet.Builder.newInstance();
        for (var object : objects.mnsStacks()) {
            MnsOptions config = (MnsOptions)object.getConfig();
            Optional<IceStack> iceStack = objects.iceStacks().get(config.getNetworkOptions().getIceStackName());
            if (iceStack.isPresent()) {
                iceStacksUsed.add(iceStack.get().getName());
            }
            fromXzwo(object, iceStack, builder);
        }
        objects.mnsStacks().clear(removeReferences);

        // The ice stack is only looked up when internal network options exist; otherwise the
        // domain is translated with an empty ice stack.
        for (var object : objects.mnsTeamsDomains()) {
            final MnsTeamsDomainOptions config = (MnsTeamsDomainOptions)object.getConfig();
            Optional<IceStack> iceStack = Optional.empty();
            if (config.getInternalNetworkOptions().isPresent()) {
                iceStack = objects.iceStacks().get(config.getInternalNetworkOptions().get().getIceStackName());
                if (iceStack.isPresent()) {
                    iceStacksUsed.add(iceStack.get().getName());
                }
            }
            fromXzwo(object, iceStack, builder);
        }
        objects.mnsTeamsDomains().clear(removeReferences);

        // Only ice stacks that were used are removed; unused ice stacks stay in the given builder.
        objects.iceStacks().removeAll(iceStacksUsed.build()); //remove all ice stacks that where moved to a mns stack

        // Translate remaining ms providers
        for (var object : objects.msAudioProviders()) {
            fromXzwo(object, extractReferencingMsProviders(object.getName(), objects, false), builder);
        }
        objects.msAudioProviders().clear(removeReferences);
        for (var object : objects.msfileProviders()) {
            fromXzwo(object, extractReferencingMsProviders(object.getName(), objects, false), builder);
        }
        objects.msfileProviders().clear(removeReferences);
        for (var object : objects.msgraphClients()) {
            fromXzwo(object, builder);
        }
        objects.msgraphClients().clear(removeReferences);
        for (var object : objects.oauthClients()) {
            fromXzwo(object, builder);
        }
        objects.oauthClients().clear(removeReferences);
        for (var object : objects.mstelProviders()) {
            fromXzwo(object, extractReferencingMsProviders(object.getName(), objects, false), builder);
        }
        objects.mstelProviders().clear(removeReferences);

        // Translate remaining numvalrts
        for (var object : objects.numvalrts()) {
            fromXzwo(object, extractReferencingTelrtRouteSvs(object.getName(), objects, false), builder);
        }
        objects.numvalrts().clear(removeReferences);

        for (var object : objects.inQosStacks()) {
            fromXzwo(object, builder);
        }
        objects.inQosStacks().clear(removeReferences);

        for (var object : objects.recFileStacks()) {
            fromXzwo(object, builder);
        }
        objects.recFileStacks().clear(removeReferences);

        for (var object : objects.recmuxStacks()) {
            fromXzwo(object, builder);
        }
        objects.recmuxStacks().clear(removeReferences);

        for (var object : objects.recsiprecStacks()) {
            fromXzwo(object, builder);
        }
        objects.recsiprecStacks().clear(removeReferences);

        for (var object : objects.recTelStacks()) {
            fromXzwo(object, builder);
        }
        objects.recTelStacks().clear(removeReferences);

        for (var object : objects.recStacks()) {
            fromXzwo(object, builder);
        }
        objects.recStacks().clear(removeReferences);

        // Translate remaining restrt route servers
        for (var object : objects.restrtRouteSvs()) {
            fromXzwo(object, extractReferencingTelrtRouteSvs(object.getName(), objects, false), builder);
        }
        objects.restrtRouteSvs().clear(removeReferences);

        for (var object : objects.sipauthStacks()) {
            fromXzwo(object, builder);
        }
        objects.sipauthStacks().clear(removeReferences);

        // Translate remaining siplb stacks
        for (var object : objects.siplbStacks()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, false), builder);
        }
        objects.siplbStacks().clear(removeReferences);

        // Translate remaining sip plain route
        for (var object : objects.siprtPlainRoutes()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, false), builder);
        }
        objects.siprtPlainRoutes().clear(removeReferences);

        for (var object : objects.sipstStacks()) {
            fromXzwo(object, builder);
        }
        objects.sipstStacks().clear(removeReferences);

        // Translate remaining sip registrations
        for (var object : objects.sipuaRegistrations()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, false), builder);
        }
        objects.sipuaRegistrations().clear(removeReferences);

        for (var object : objects.sipuaStacks()) {
            fromXzwo(object, builder);
        }
        objects.sipuaStacks().clear(removeReferences);

        // Translate remaining srvlb stacks
        for (var object : objects.srvlbStacks()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, removeReferences), builder);
        }
        objects.srvlbStacks().clear(removeReferences);

        // Translate remaining telelin domains
        for (var object : objects.telelinDomains()) {
            fromXzwo(object, builder);
        }
        objects.telelinDomains().clear(removeReferences);

        // Translate remaining telrewrite domains
        for (var object : objects.telRewriteDomains()) {
            fromXzwo(object, builder);
        }
        objects.telRewriteDomains().clear(removeReferences);

        // Translate sipreg stacks before provisioning servers to use sipreg stack data for sipreg registrar creation
        var xzwoSipregStackToSipRegistrarMapBuilder = CsObjectRecordNameMap.Builder.newInstance();
        for (var object : objects.telsipregRegistrars()) {
            final var config = (TelsipregRegistrarOptions)object.getConfig();
            // An empty Optional is passed on when the registrar's sipreg stack name does not match
            // any sipreg stack.
            final Optional<SipregStack> sipregStack = objects.sipregStacks().get(config.getSipregStackName());
            fromXzwo(object, sipregStack, extractReferencingUsrDirectories(object.getName(), objects, false), builder, xzwoSipregStackToSipRegistrarMapBuilder);
        }
        objects.telsipregRegistrars().clear(removeReferences);

        for (var object : objects.sipregStacks()) {
            // A sipreg stack already entered in the map through a registrar is skipped, so it is
            // translated only once.
            if (!xzwoSipregStackToSipRegistrarMapBuilder.containsKey(object.getName())) {
                // only add sipreg stacks to the sip registrar stacks table that got not handled above
                fromXzwo(object, builder, xzwoSipregStackToSipRegistrarMapBuilder);
            }
        }
        objects.sipregStacks().clear(removeReferences);

        // The map is built only after both the registrar loop and the sipreg loop, so it holds the
        // stacks from both when handed to the provisioning servers.
        final var xzwoSipregStackToSipRegistrarMap = xzwoSipregStackToSipRegistrarMapBuilder.build();

        for (var object : objects.provisioningServers()) {
            fromXzwo(object, builder, xzwoSipregStackToSipRegistrarMap);
        }
        objects.provisioningServers().clear(removeReferences);

        for (var object : objects.usraadDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usraadDirectories().clear(removeReferences);

        for (var object : objects.usraggDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usraggDirectories().clear(removeReferences);

        for (var object : objects.usrdbDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrdbDirectories().clear(removeReferences);

        for (var object : objects.usrldapDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrldapDirectories().clear(removeReferences);

        for (var object : objects.usrrtRouteSvs()) {
            fromXzwo(object, extractReferencingTelrtRouteSvs(object.getName(), objects, false), builder);
        }
        objects.usrrtRouteSvs().clear(removeReferences);

        for (var object : objects.usrtDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrtDirectories().clear(removeReferences);

        for (var object : objects.usrtelDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrtelDirectories().clear(removeReferences);

        for (var object : objects.telfwStacks()) {
            fromXzwo(object, builder);
        }
        objects.telfwStacks().clear(removeReferences);

        for (var object : objects.telrtForwarderDomains()) {
            fromXzwo(object, builder);
        }
        objects.telrtForwarderDomains().clear(removeReferences);

        for (var object : objects.telrtStacks()) {
            fromXzwo(object, builder);
        }
        objects.telrtStacks().clear(removeReferences);

        // Translate telephony stacks
        var intermediateTelStacks = CsObjectRecordNameSet.Builder.newInstance();

        for (var object : objects.telpolStacks()) {
            Optional<TelStack> telStack = objects.telStacks().get(((TelpolOptions)object.getConfig()).getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        for (var object : objects.telmsStacks()) {
            Optional<TelStack> telStack = objects.telStacks().get(((TelmsOptions)object.getConfig()).getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        for (var object : objects.telsipregStacks()) {
            for (var path : ((TelsipregOptions)object.getConfig()).getPaths()) {
                Optional<TelStack> telStack = objects.telStacks().get(path.getTelStackName());
                if (telStack.isPresent()) {
                    intermediateTelStacks.add(telStack.get().getName());
                }
            }
        }

        for (var object : objects.telelinStacks()) {
            Optional<TelStack> telStack = objects.telStacks().get(((TelelinOptions)object.getConfig()).getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        for (var object : objects.teldtmfStacks()) {
            Optional<TelStack> telStack = objects.telStacks().get(((TeldtmfOptions)object.getConfig()).getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        var consumedTelsipStacks = CsObjectRecordNameSet.Builder.newInstance();
        for (var object : objects.telStacks()) {
            if (intermediateTelStacks.contains(object.getName())) {
                continue; // skip intermediate telephony stacks
            }

            // Each non-intermediate tel stack is treated as the head of a chain; the loop below
            // follows backend stack names through telpol, telms, telelin, teldtmf and telsipreg
            // stacks until a name matches none of these kinds or no name is left.
            TelStack headmostTelStack = object;

            // first stack of each type found in the chain, used as candidates for creating the config status
            Optional<TelpolStack> telpolStack = Optional.empty();
            Optional<TelmsStack> telmsStack = Optional.empty();
            Optional<TelsipregStack> telsipregStack = Optional.empty();
            Optional<TelpolStack> telpolStackBelowTelsipregStack = Optional.empty();
            Optional<TelelinStack> telelinStack = Optional.empty();
            Optional<TeldtmfStack> teldtmfStack = Optional.empty();

            var backendStackName = ((TelOptions)headmostTelStack.getConfig()).getBackendStackName();

            //move along the chain of backend stacks
            while (true) {
                // The kinds are tried in a fixed order (telpol, telms, telelin, teldtmf,
                // telsipreg); a name that matches none of them ends the walk with backendStackName
                // still set, so it names the last backend, e.g. a telsip stack.
                Optional<TelpolStack> tempTelpolStack = objects.telpolStacks().get(backendStackName);

                if (tempTelpolStack.isPresent()) {
                    // A telpol stack met after a telsipreg stack is kept apart from the one met
                    // before it, so the headmost telpol stack above the telsipreg stack keeps
                    // precedence.
                    if (telsipregStack.isPresent()) {
                        // found a telpol stack below a telsipreg stack
                        if (!telpolStackBelowTelsipregStack.isPresent()) {
                            telpolStackBelowTelsipregStack = tempTelpolStack;
                        }
                    } else if (!telpolStack.isPresent()) {
                        telpolStack = tempTelpolStack;
                    }

                    // If the telpol stack's tel stack is missing, backendStackName stays empty and
                    // the check at the end of the loop stops the walk.
                    backendStackName = Optional.empty();
                    final Optional<TelStack> telStack = objects.telStacks().get(tempTelpolStack.get().getConfig().getTelStackName());
                    if (telStack.isPresent()) {
                        backendStackName = telStack.get().getConfig().getBackendStackName();
                    }
                } else {
                    Optional<TelmsStack> tempTelmsStack = objects.telmsStacks().get(backendStackName);
                    if (tempTelmsStack.isPresent()) {
                        if (!telmsStack.isPresent()) {
                            telmsStack = tempTelmsStack;
                        }

                        backendStackName = Optional.empty();
                        Optional<TelStack> telStack = objects.telStacks().get(tempTelmsStack.get().getConfig().getTelStackName());
                        if (telStack.isPresent()) {
                            backendStackName = telStack.get().getConfig().getBackendStackName();
                        }
                    } else {
                        Optional<TelelinStack> tempTelelinStack = objects.telelinStacks().get(backendStackName);
                        if (tempTelelinStack.isPresent()) {
                            if (!telelinStack.isPresent()) {
                                telelinStack = tempTelelinStack;
                            }

                            backendStackName = Optional.empty();
                            Optional<TelStack> telStack = objects.telStacks().get(tempTelelinStack.get().getConfig().getTelStackName());
                            if (telStack.isPresent()) {
                                backendStackName = telStack.get().getConfig().getBackendStackName();
                            }
                        } else {
                            Optional<TeldtmfStack> tempTeldtmfStack = objects.teldtmfStacks().get(backendStackName);
                            if (tempTeldtmfStack.isPresent()) {
                                if (!teldtmfStack.isPresent()) {
                                    teldtmfStack = tempTeldtmfStack;
                                }

                                backendStackName = Optional.empty();
                                Optional<TelStack> telStack = objects.telStacks().get(tempTeldtmfStack.get().getConfig().getTelStackName());
                                if (telStack.isPresent()) {
                                    backendStackName = telStack.get().getConfig().getBackendStackName();
                                }
                            } else {
                                Optional<TelsipregStack> tempTelsipregStack = objects.telsipregStacks().get(backendStackName);
                                if (tempTelsipregStack.isPresent()) {
                                    // remember the telsipreg stack
                                    telsipregStack = tempTelsipregStack;

                                    // A telpol stack seen under an earlier telsipreg stack is
                                    // promoted only when none was found above it; after that the
                                    // slot is reset so it only ever holds telpol stacks below the
                                    // current telsipreg stack.
                                    if (!telpolStack.isPresent() && telpolStackBelowTelsipregStack.isPresent()) {
                                        // use topmost telpol stack
                                        telpolStack = telpolStackBelowTelsipregStack;
                                    }
                                    telpolStackBelowTelsipregStack = Optional.empty();

                                    backendStackName = Optional.empty(); // stop further iterations
                                    // The walk continues only through the first path of the
                                    // telsipreg stack; other paths are not followed. With no
                                    // paths, the walk ends here.
                                    if (!tempTelsipregStack.get().getConfig().getPaths().isEmpty()) {
                                        Optional<TelStack> telStack = objects.telStacks().get(tempTelsipregStack.get().getConfig().getPaths().get(0).getTelStackName());
                                        if (telStack.isPresent()) {
                                            backendStackName = telStack.get().getConfig().getBackendStackName();
                                        }
                                    }
                                } else {
                                    break; // stop further iterations
                                }
                            }
                        }
                    }
                }

                // The loop has no bound of its own; it ends only when a name is missing or
                // unmatched, so a chain whose backend names loop back to an earlier stack would
                // not end.
                if (!backendStackName.isPresent()) {
                    break;
                }
            }

            // backendStackName is whatever the walk ended on: empty when a lookup failed,
            // otherwise the name that matched none of the handled kinds.
            fromXzwo(headmostTelStack, telpolStack, telmsStack, telelinStack, teldtmfStack, backendStackName, builder);

            // The combined telsipreg entry is made only when the chain ends on a telsip stack;
            // that telsip stack is recorded so the telsip loop further down does not translate it
            // a second time.
            if (telsipregStack.isPresent() && !telsipregStack.get().getConfig().getPaths().isEmpty()) {
                final Optional<TelsipStack> telsipStack = objects.telsipStacks().get(backendStackName);
                if (telsipStack.isPresent()) {
                    consumedTelsipStacks.add(telsipStack.get().getName());
                    final TelsipregPath path0 = (telsipregStack.get().getConfig()).getPaths().get(0);

                    fromXzwo(telsipregStack.get(), telsipStack.get(), path0, telpolStackBelowTelsipregStack, builder);
                }
            }
        }

        // The chain kinds are cleared only after the whole walk, because the walk looks up stacks
        // of every kind by name for each headmost tel stack.
        objects.telStacks().clear(removeReferences);
        objects.telpolStacks().clear(removeReferences);
        objects.telmsStacks().clear(removeReferences);
        objects.telsipregStacks().clear(removeReferences);
        objects.telelinStacks().clear(removeReferences);
        objects.teldtmfStacks().clear(removeReferences);

        // Translate remaining telsip stacks
        for (var object : objects.telsipStacks()) {
            // Telsip stacks taken into a telsipreg entry above are skipped; every other telsip
            // stack is translated here on its own.
            if (consumedTelsipStacks.contains(object.getName())) {
                continue; // skip sip stacks already handled in telephony section
            }

            fromXzwo(object, builder);
        }
        objects.telsipStacks().clear(removeReferences);

        // Translate cti and telephony provider stacks
        for (var object : objects.telcapicStacks()) {
            fromXzwo(object, builder);
        }
        objects.telcapicStacks().clear(removeReferences);

        for (var object : objects.telcapisStacks()) {
            fromXzwo(object, builder);
        }
        objects.telcapisStacks().clear(removeReferences);

        for (var object : objects.telteamsStacks()) {
            fromXzwo(object, builder);
        }
        objects.telteamsStacks().clear(removeReferences);

        for (var object : objects.telteamsTenants()) {
            fromXzwo(object, builder);
        }
        objects.telteamsTenants().clear(removeReferences);

        for (var object : objects.telucmaStacks()) {
            fromXzwo(object, builder);
        }
        objects.telucmaStacks().clear(removeReferences);

        for (var object : objects.telwebrtcStacks()) {
            fromXzwo(object, builder);
        }
        objects.telwebrtcStacks().clear(removeReferences);

        // Translate remaining webrtc and websocket stacks
        for (var object : objects.webrtcStacks()) {
            fromXzwo(object, builder);
        }
        objects.webrtcStacks().clear(removeReferences);

        for (var object : objects.websocketStacks()) {
            fromXzwo(object, builder);
        }
        objects.websocketStacks().clear(removeReferences);

        // remove references to the intermediate telephony stacks
        for (var name : intermediateTelStacks) {
            builder.telephonyStacks().removeReferences(name);
        }

        return builder;
    }
}
