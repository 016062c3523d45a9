/*
 * Defines a path to a websocket controller record and a child path that follows the controller's
 * backend name to a websocket stack. The child path finds its target in steps: it resolves the
 * parent controller, reads the backend name from that controller's config, and then looks up a
 * stack under that name. Relocation moves the parent path first and then builds a new child on top
 * of it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.anfe.config.websocket_controller.WebsocketControllerOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

public interface WebsocketControllerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends ObjectChildPath<RE, BOE, PE, WebsocketController> {

  @Override
  WebsocketControllerPath<RE, BOE, PE> relocate(
      CsObjectRecordName targetName, ConfigStatusConfiguration configuration);

  public static final class BackendNamePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubWebsocketStackPathImpl<RE, BOE, WebsocketController> {
    public static final String QUALIFIER =
        WebsocketControllerOptions.Values.BACKEND_NAME.getAddress().toString();

    /**
     * The parent must be a controller path because getParentPath casts back to that type
     * unchecked.
     */
    BackendNamePathImpl(WebsocketControllerPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @SuppressWarnings("unchecked")
    @Override
    public WebsocketControllerPath<RE, BOE, ?> getParentPath() {
      return (WebsocketControllerPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<WebsocketStack> getElement(ConfigStatusConfiguration configuration) {
      // The stack lookup is keyed by the optional name from getName, so a missing controller or a
      // missing backend name feeds an empty key into the lookup.
      return getObjectTable(configuration)
          .websocketStacks()
          .get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      // Returns empty when the controller is absent. Otherwise it returns whatever backend name
      // the controller's config holds, which may itself be empty.
      final PbOptional<WebsocketController> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getBackendName();
      }
      return PbOptional.empty();
    }

    @Override
    public BackendNamePathImpl<RE, BOE> relocate(
        CsObjectRecordName targetName, ConfigStatusConfiguration configuration) {
      // Only the parent moves. The new child computes its name again from the relocated controller
      // and stores no name of its own.
      final WebsocketControllerPath<RE, BOE, ?> newParentPath = getParentPath()
          .relocate(targetName, configuration);
      return new BackendNamePathImpl<>(newParentPath);
    }
  }

  SubWebsocketStackPath<RE, BOE, WebsocketController> backendNamePath();
}
