/*
 * Converts a whole connector table to and from a JSON array and an IPCX connector list, passing
 * each entry through WebApplicationServerConnectorRest in iteration order. Reading JSON is lenient
 * and reading IPCX is not: a JSON element that is not an object or lacks a valid type is skipped,
 * while a bad IPCX entry aborts the whole restore with its exception.
 */
package de.galberex.anfe.rest.webserver_connectors;

import de.galberex.anfe.rest.MissingJsonEntryException;
import de.galberex.anfe.web_application_server.WebApplicationServerConnector;
import de.galberex.anfe.web_application_server.WebApplicationServerConnectorTable;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerConnector;
import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebApplicationServerConnectorList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public
class WebApplicationServerConnectorTableRest {
	public static
	JsonArray
	toJson(WebApplicationServerConnectorTable connectorTable) {
		JsonArray.Builder builder = JsonArray.Builder.newInstance();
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
		// List order follows the table's iteration order, as the JSON array does.
		for (WebApplicationServerConnector object: source) {
			builder.add(WebApplicationServerConnectorRest.toIpcxStruct(object));
		}
		return builder.build();
	}
	
	/**
	 * Any entry without an HTTP mode makes fromIpcxStruct throw; the exception propagates and the
	 * partly filled builder is discarded, so no partial table is returned.
	 */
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
	
	/**
	 * Skipped elements leave no gap, so the table can be shorter than the array, e.g. an array of
	 * three where the second lacks "httpMode" yields a two-entry table holding the first and
	 * third.
	 */
	public static
	WebApplicationServerConnectorTable
	fromJson(JsonArray json) {
		PbArguments.checkNotNull(json, "json");
		WebApplicationServerConnectorTable.Builder builder = WebApplicationServerConnectorTable.Builder.newInstance();
		for (int i = 0; i < json.size(); ++i) {
			// An element that is not a JSON object gives an empty optional and is skipped without
			// an error.
			PbOptional<JsonObject> connectorJson = json.getObject(i);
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
