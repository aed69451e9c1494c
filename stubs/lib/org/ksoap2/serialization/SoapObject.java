/*
 * Stand-in for ksoap2-android's SoapObject: one SOAP operation (its namespace and name) with its
 * named properties, kept in the order they were added. It is written as
 * <n0:name xmlns:n0="namespace"><property>value</property>...</n0:name>.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property; the value is written as text (its toString()), null as an empty element. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** Writes this object as the operation element, its properties as unqualified children. */
    void write(StringBuilder out) {
        out.append("<n0:").append(name).append(" xmlns:n0=\"")
                .append(escape(namespace == null ? "" : namespace)).append("\">");
        for (int i = 0; i < propertyNames.size(); i++) {
            String property = propertyNames.get(i);
            Object value = propertyValues.get(i);
            if (value == null) {
                out.append('<').append(property).append("/>");
            } else {
                out.append('<').append(property).append('>')
                        .append(escape(value.toString()))
                        .append("</").append(property).append('>');
            }
        }
        out.append("</n0:").append(name).append('>');
    }

    /** XML-escapes text; characters XML 1.0 cannot carry are left out. */
    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                case '\r': out.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') {
                        if (c == 0xFFFE || c == 0xFFFF) {
                            break;
                        }
                        out.append(c);
                    }
                    break;
            }
        }
        return out.toString();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(name == null ? "" : name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            out.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return out.append('}').toString();
    }
}
