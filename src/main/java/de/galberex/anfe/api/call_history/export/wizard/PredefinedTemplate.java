package de.galberex.anfe.api.call_history.export.wizard;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public enum PredefinedTemplate {

    CUSTOM("custom") {

        @Override
        public String createTemplate(PredefinedTemplateFieldList fields, String missingValuePlaceholder, FieldDisplayNameLookupInterface fieldDisplayNameLookupInterface) {
            PbArguments.checkNotNull(fields, "fields");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            PbArguments.checkNotNull(fieldDisplayNameLookupInterface, "fieldDisplayNameLookupInterface");

            StringBuilder sb = new StringBuilder();

            sb.append("<#macro escape strValue>");
            sb.append("${strValue}");
            sb.append("</#macro>");

            sb.append("\r\n");

            String escapeBegin = "<@escape '";
            String escapeEnd = "'/>";

            String listBegin = "";
            String listEnd = "";

            String rowBegin = "";
            String rowEnd = "";
            String rowSparator = "\r\n";

            PredefinedTemplateField.TitleType titleType = PredefinedTemplateField.TitleType.NONE;
            String titleBegin = "";
            String titleEnd = "";
            String titleSeparator = "";

            String valueBegin = titleBegin;
            String valueEnd = titleEnd;
            String valueSparator = titleSeparator;

            sb.append("<#list sessions as session>\r\n");
            for (int i = 0; i < fields.size(); ++i) {
                PredefinedTemplateField field = fields.get(i);
                sb.append(field.getFtlValue("session", missingValuePlaceholder, escapeBegin, escapeEnd, listBegin, listEnd, rowBegin, rowEnd, rowSparator, titleType, titleBegin, titleEnd, titleSeparator, valueBegin, valueEnd, valueSparator));
                sb.append("\r\n");
            }
            sb.append("</#list>");

            return sb.toString();
        }

    },

    CSV("csv") {

        @Override
        public String createTemplate(PredefinedTemplateFieldList fields, String missingValuePlaceholder, FieldDisplayNameLookupInterface fieldDisplayNameLookupInterface) {
            PbArguments.checkNotNull(fields, "fields");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            PbArguments.checkNotNull(fieldDisplayNameLookupInterface, "fieldDisplayNameLookupInterface");

            StringBuilder sb = new StringBuilder();

            sb.append("<#macro escape strValue>");
            sb.append("${strValue?replace('\"', '\"\"')}");
            sb.append("</#macro>");

            sb.append("\r\n");

            String escapeBegin = "<@escape '";
            String escapeEnd = "'/>";

            String listBegin = "";
            String listEnd = "";

            String rowBegin = "";
            String rowEnd = "";
            String rowSparator = "\r\n";

            PredefinedTemplateField.TitleType titleType = PredefinedTemplateField.TitleType.NONE;
            String titleBegin = "\"";
            String titleEnd = "\"";
            String titleSeparator = ";";

            String valueBegin = titleBegin;
            String valueEnd = titleEnd;
            String valueSparator = titleSeparator;

            for (int i = 0; i < fields.size(); ++i) {
                if (i != 0) {
                    sb.append(titleSeparator);
                }

                PredefinedTemplateField field = fields.get(i);
                sb.append(titleBegin);
                sb.append(escape(fieldDisplayNameLookupInterface.getDisplayName(field)));
                sb.append(titleEnd);
            }

            sb.append("\r\n");

            sb.append("<#list sessions as session>\r\n");
            for (int i = 0; i < fields.size(); ++i) {
                if (i != 0) {
                    sb.append(valueSparator);
                }

                PredefinedTemplateField field = fields.get(i);
                sb.append(field.getFtlValue("session", missingValuePlaceholder, escapeBegin, escapeEnd, listBegin, listEnd, rowBegin, rowEnd, rowSparator, titleType, titleBegin, titleEnd, titleSeparator, valueBegin, valueEnd, valueSparator));
            }
            sb.append("\r\n");
            sb.append("</#list>");

            return sb.toString();
        }

        public String escape(String strValue) {
            PbArguments.checkNotNull(strValue, "strValue");

            return strValue.replace("\"", "\"\"");
        }

    },

    HTML("html") {

        @Override
        public String createTemplate(PredefinedTemplateFieldList fields, String missingValuePlaceholder, FieldDisplayNameLookupInterface fieldDisplayNameLookupInterface) {
            PbArguments.checkNotNull(fields, "fields");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            PbArguments.checkNotNull(fieldDisplayNameLookupInterface, "fieldDisplayNameLookupInterface");

            StringBuilder sb = new StringBuilder();

            sb.append("<#macro escape strValue>");
            sb.append("${strValue?replace('&', '&amp;')?replace('<', '&lt;')?replace('>', '&gt;')?replace('\"', '&quot;')?replace(\"'\", \"&#39;\")}");
            sb.append("</#macro>");

            sb.append("\r\n");

            String escapeBegin = "<@escape '";
            String escapeEnd = "'/>";

            String listBegin = "<table>";
            String listEnd = "</table>";

            String rowBegin = "<tr>";
            String rowEnd = "</tr>";
            String rowSparator = "";

            PredefinedTemplateField.TitleType titleType = PredefinedTemplateField.TitleType.NONE;
            String titleBegin = "<th>";
            String titleEnd = "</th>";
            String titleSeparator = " ";

            String valueBegin = "<td>";
            String valueEnd = "</td>";
            String valueSparator = " ";

            sb.append("<!DOCTYPE html>\r\n");
            sb.append("<html>\r\n");
            sb.append("  <head>\r\n");
            sb.append("    <meta charset=\"utf-8\">\r\n");
            sb.append("  </head>\r\n");
            sb.append("  <body>\r\n");
            sb.append("    <table>\r\n");

            sb.append("    ");
            sb.append(rowBegin);
            sb.append("\r\n");

            for (int i = 0; i < fields.size(); ++i) {
                PredefinedTemplateField field = fields.get(i);
                sb.append("\t\t");
                sb.append(titleBegin);
                sb.append(escape(fieldDisplayNameLookupInterface.getDisplayName(field)));
                sb.append(titleEnd);
                sb.append("\r\n");
            }

            sb.append("    ");
            sb.append(rowEnd);
            sb.append("\r\n");

            sb.append("<#list sessions as session>\r\n");
            {
                sb.append("    ");
                sb.append(rowBegin);
                sb.append("\r\n");
                for (int i = 0; i < fields.size(); ++i) {
                    PredefinedTemplateField field = fields.get(i);
                    sb.append("\t\t");
                    sb.append(field.getFtlValue("session", missingValuePlaceholder, escapeBegin, escapeEnd, listBegin, listEnd, rowBegin, rowEnd, rowSparator, titleType, titleBegin, titleEnd, titleSeparator, valueBegin, valueEnd, valueSparator));
                    sb.append("\r\n");
                }
                sb.append("    ");
                sb.append(rowEnd);
                sb.append("\r\n");
            }
            sb.append("</#list>\r\n");

            sb.append("    </table>\r\n");
            sb.append("  </body>\r\n");
            sb.append("</html>");

            return sb.toString();
        }

        public String escape(String strValue) {
            PbArguments.checkNotNull(strValue, "strValue");

            return strValue.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#39;");
        }

    },

    JSON("json") {

        @Override
        public String createTemplate(PredefinedTemplateFieldList fields, String missingValuePlaceholder, FieldDisplayNameLookupInterface fieldDisplayNameLookupInterface) {
            PbArguments.checkNotNull(fields, "fields");
            PbArguments.checkNotNull(missingValuePlaceholder, "missingValuePlaceholder");
            PbArguments.checkNotNull(fieldDisplayNameLookupInterface, "fieldDisplayNameLookupInterface");

            StringBuilder sb = new StringBuilder();

            sb.append("<#macro escape strValue>");
            sb.append("${strValue?json_string}");
            sb.append("</#macro>");

            sb.append("\r\n");

            String escapeBegin = "<@escape '";
            String escapeEnd = "'/>";

            String listBegin = "[";
            String listEnd = "]";

            String rowBegin = "{";
            String rowEnd = "}";
            String rowSparator = ",";

            PredefinedTemplateField.TitleType titleType = PredefinedTemplateField.TitleType.INLINE;
            String titleBegin = "\"";
            String titleEnd = "\"";
            String titleSeparator = ":";

            String valueBegin = "\"";
            String valueEnd = "\"";
            String valueSparator = ",";

            sb.append(listBegin);
            sb.append("\r\n");

            sb.append("<#list sessions as session>\r\n");
            {
                sb.append(rowBegin);
                sb.append("\r\n");
                for (int i = 0; i < fields.size(); ++i) {
                    sb.append("    ");

                    PredefinedTemplateField field = fields.get(i);
                    sb.append(titleBegin);
                    sb.append(escape(fieldDisplayNameLookupInterface.getDisplayName(field)));
                    sb.append(titleEnd);
                    sb.append(titleSeparator);
                    sb.append(" ");
                    sb.append(field.getFtlValue("session", missingValuePlaceholder, escapeBegin, escapeEnd, listBegin, listEnd, rowBegin, rowEnd, rowSparator, titleType, titleBegin, titleEnd, titleSeparator, valueBegin, valueEnd, valueSparator));
                    if (i != fields.size() - 1) {
                        sb.append(valueSparator);
                    }
                    sb.append("\r\n");
                }
                sb.append(rowEnd);
                sb.append("<#sep>");
                sb.append(",\r\n");
                sb.append("</#sep>");
            }
            sb.append("</#list>");

            sb.append(listEnd);

            return sb.toString();
        }

        public String escape(String strValue) {
            PbArguments.checkNotNull(strValue, "strValue");

            StringBuilder sb = new StringBuilder(strValue.length());
            for (int i = 0; i < strValue.length(); ++i) {
                char c = strValue.charAt(i);

                if ('\u0000' <= c && c <= '\u001f') {
                    sb.append("\\u");
                    sb.append(PbIntegers.toHexString(c, 4).toUpperCase());
                } else if (c == '\\' || c == '\"') {
                    sb.append('\\');
                    sb.append(c);
                } else {
                    sb.append(c);
                }
            }

            return sb.toString();
        }
    };

    private final String name;

    private PredefinedTemplate(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public abstract String createTemplate(PredefinedTemplateFieldList fields, String missingValuePlaceholder, FieldDisplayNameLookupInterface fieldDisplayNameLookupInterface);

    public static PbOptional<PredefinedTemplate> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<PredefinedTemplate> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    public static interface FieldDisplayNameLookupInterface {
        public String getDisplayName(PredefinedTemplateField field);
    }

}
