/*
 * Stand-in for ksoap2-android's SoapEnvelope: the SOAP 1.1 envelope. It writes the request
 * envelope around the outgoing body and reads the reply's body (or its Fault). Only SOAP 1.1
 * (VER11) is spoken.
 */
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public abstract class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    /** The SOAP 1.1 envelope namespace. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The version this envelope was made for. */
    public final int version;

    /** The outgoing body object. */
    public Object bodyOut;

    /**
     * The body of the last reply read: the DOM element of the body's first element, a
     * {@link SoapFault} when the reply was a fault, or null when the body was empty.
     */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /**
     * Writes the whole request envelope (XML declaration, Envelope, Body and the outgoing body
     * object) as text.
     */
    public String write() {
        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\">");
        out.append("<soap:Body>");
        writeBody(out);
        out.append("</soap:Body>");
        out.append("</soap:Envelope>");
        return out.toString();
    }

    /** Writes the outgoing body object into the Body element. */
    protected abstract void writeBody(StringBuilder out);

    /**
     * Reads a reply envelope. Sets {@link #bodyIn} to the body's first element, or to a
     * {@link SoapFault} when that element is a Fault. Throws an IOException when the text is not
     * a SOAP envelope.
     */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
                // not every parser knows this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {
                @Override
                public void warning(SAXParseException e) {
                }

                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }

                @Override
                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            document = builder.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("The reply is not XML: " + e.getMessage(), e);
        }

        Element envelope = document.getDocumentElement();
        if (envelope == null || !"Envelope".equals(localName(envelope))) {
            throw new IOException("The reply is not a SOAP envelope");
        }
        Element body = null;
        for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(localName(n))) {
                body = (Element) n;
                break;
            }
        }
        if (body == null) {
            throw new IOException("The SOAP envelope has no Body");
        }
        Element first = firstElement(body);
        if (first != null && "Fault".equals(localName(first))) {
            bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
        } else {
            bodyIn = first;
        }
    }

    /** The first child element of a node, or null. */
    protected static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The local name of a node, also when it was parsed without namespaces. */
    protected static String localName(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }

    private static String childText(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) {
                return n.getTextContent();
            }
        }
        return null;
    }
}
