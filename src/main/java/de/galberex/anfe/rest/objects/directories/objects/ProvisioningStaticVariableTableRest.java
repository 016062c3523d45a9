/*
 * Maps a provisioning static variable table to a flat JSON object of name-to-string pairs and
 * back.
 */
package de.galberex.anfe.rest.objects.directories.objects;

import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariable;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariableName;
import de.galberex.xzwo.provisioning.ProvisioningStaticVariableTable;

public class ProvisioningStaticVariableTableRest {

public static JsonObject otJson(ProvisioningStaticVariableTable source) {
	JsonObject.Builder output = JsonObject.Builder.newInstance();

	// Each variable becomes one key, the string form of its name, holding its value.
	for (ProvisioningStaticVariable var : source) {
		output.putString(var.getName().toString(), var.getValue());
	}

	return output.build();
}

public static ProvisioningStaticVariableTable fromJson(JsonObject object) {
	PbArguments.checkNotNull(object, "object");

	ProvisioningStaticVariableTable.Builder outputBuilder = ProvisioningStaticVariableTable.Builder.newInstance();

	for (String key : object.keySet()) {
		PbOptional<ProvisioningStaticVariableName> name = ProvisioningStaticVariableName.fromString(key);
		PbOptional<String> value = object.getString(key);
		// Keys that don't parse as a variable name, or whose value isn't read as a string, are
		// skipped without error, so a key holding a number adds nothing to the table.
		if (name.isPresent() && value.isPresent()) {
			outputBuilder.add(ProvisioningStaticVariable.newInstance(name.get(), value.get()));
		}

	}

	return outputBuilder.build();
}

}
