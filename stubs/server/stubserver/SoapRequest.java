/*
 * Stand-in for the app's web service: one SOAP 1.1 request as the app's ksoap2 client sends it,
 * <soap:Envelope><soap:Body><n0:method xmlns:n0="urn:Service"><prop>text</prop>...</n0:method>
 * </soap:Body></soap:Envelope>. The operation and its properties are read by local name; a
 * property may occur several times.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

final class SoapRequest {

    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    final String service;
    final String method;
    private final List<String> names = new ArrayList<>();
    /** The text of each property; null when it was sent as xsi:nil. */
    private final List<String> values = new ArrayList<>();

    private SoapRequest(String service, String method) {
        this.service = service;
        this.method = method;
    }

    /** Parses the body of a POST to .../services/{service}. */
    static SoapRequest parse(String service, byte[] body) {
        Document document;
        try {
            // the JDK's own parser, whatever a class path's service files name
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // no console noise; fatal errors still throw
            document = builder.parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new BadRequest("O pedido não é XML válido: " + e.getMessage());
        }
        Element envelope = document.getDocumentElement();
        if (!"Envelope".equals(envelope.getLocalName()) || !SOAP_ENV.equals(envelope.getNamespaceURI())) {
            throw new BadRequest("O pedido não é um envelope SOAP 1.1");
        }
        Element soapBody = firstChild(envelope, "Body");
        if (soapBody == null) {
            throw new BadRequest("O envelope SOAP não tem Body");
        }
        Element operation = firstChild(soapBody, null);
        if (operation == null) {
            throw new BadRequest("O Body do envelope está vazio");
        }
        String namespace = operation.getNamespaceURI();
        if (namespace != null && !namespace.equals("urn:" + service)) {
            throw new BadRequest("O namespace " + namespace + " não é o do serviço " + service);
        }
        SoapRequest request = new SoapRequest(service, localName(operation));
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element property = (Element) n;
                boolean nil = "true".equals(property.getAttributeNS(XSI, "nil"));
                request.names.add(localName(property));
                request.values.add(nil ? null : property.getTextContent());
            }
        }
        return request;
    }

    /** A required text property ("" when sent empty or nil). */
    String text(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new BadRequest("Parâmetro obrigatório ausente: " + name);
        }
        String value = values.get(index);
        return value == null ? "" : value;
    }

    /** Whether the property was sent. */
    boolean has(String name) {
        return names.contains(name);
    }

    /** A required int property. */
    int integer(String name) {
        return toInt(name, text(name));
    }

    /** A required property that holds a JSON object. */
    JsonObject jsonObject(String name) {
        JsonElement element = json(name);
        if (!element.isJsonObject()) {
            throw new BadRequest("O parâmetro " + name + " deve ser um objeto JSON");
        }
        return element.getAsJsonObject();
    }

    /** A required property that holds a JSON array. */
    JsonArray jsonArray(String name) {
        JsonElement element = json(name);
        if (!element.isJsonArray()) {
            throw new BadRequest("O parâmetro " + name + " deve ser uma lista JSON");
        }
        return element.getAsJsonArray();
    }

    /** A required property that holds Base64 data (line breaks allowed); it must not be empty. */
    byte[] base64(String name) {
        String text = text(name);
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new BadRequest("O parâmetro " + name + " não é Base64 válido");
        }
        if (data.length == 0) {
            throw new BadRequest("O parâmetro " + name + " está vazio");
        }
        return data;
    }

    private JsonElement json(String name) {
        try {
            return JsonParser.parseString(text(name));
        } catch (JsonParseException e) {
            throw new BadRequest("O parâmetro " + name + " não é JSON válido");
        }
    }

    private static int toInt(String name, String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest("O parâmetro " + name + " deve ser um número inteiro");
        }
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(localName(n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node node) {
        String name = node.getLocalName();
        return name != null ? name : node.getNodeName();
    }
}
