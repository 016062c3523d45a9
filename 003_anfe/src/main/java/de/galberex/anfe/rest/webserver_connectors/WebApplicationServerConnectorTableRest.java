package de.galberex.anfe.rest.webserver_connectors;

import de.galberex.anfe.rest.MissingJsonEntryException;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerConnector;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerConnectorList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;

public
class WebApplicationServerConnectorTableRest {
	public static
	PbJsonArray
	toJson(WebApplicationServerConnectorTable connectorTable) {
		PbJsonArray.Builder builder = PbJsonArray.Builder.newInstance();
		// Entries are placed at consecutive indices in iteration order, starting at 0.
		int index = 0;
		for (WebApplicationServerConnector connector : connectorTable) {
			builder.setObject(index++, WebApplicationServerConnectorRest.toJson(connector));
		}
		return builder.build();
	}
	
	public static
	AnfeIpcxWebApplicationServerConnectorList
	toIpcxStruct(WebApplicationServerConnectorTable source) {
		AnfeIpcxWebApplicationServerConnectorList.Builder builder = AnfeIpcxWebApplicationServerConnectorList.Builder.newInstance();
		for (WebApplicationServerConnector object: source) {
			builder.add(WebApplicationServerConnectorRest.toIpcxStruct(object));
		}
		return builder.build();
	}
	
	public static
	WebApplicationServerConnectorTable
	fromIpcxStruct(AnfeIpcxWebApplicationServerConnectorList source)
	throws
	PbRestorationException {
		WebApplicationServerConnectorTable.Builder builder = WebApplicationServerConnectorTable.Builder.newInstance();
		for (AnfeIpcxWebApplicationServerConnector connector : source) {
			builder.add(WebApplicationServerConnectorRest.fromIpcxStruct(connector));
		}
		return builder.build();
	}
	
	public static
	WebApplicationServerConnectorTable
	fromJson(PbJsonArray json) {
		PbArguments.checkNotNull(json, "json");
		WebApplicationServerConnectorTable.Builder builder = WebApplicationServerConnectorTable.Builder.newInstance();
		for (int i = 0; i < json.size(); ++i) {
			PbOptional<PbJsonObject> connectorJson = json.getObject(i);
			if (connectorJson.isPresent()) {
				try {
					builder.add(WebApplicationServerConnectorRest.fromJson(connectorJson.get()));
				} catch (MissingJsonEntryException ignored) {
					// entries without a valid type are skipped
				}
			}
		}
		return builder.build();
	}
}
