/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: the envelope that carries a SoapObject
 * out and gives back the reply's result. getResponse() is the text of the single child of the
 * body's first element (e.g. <getXResponse><return>TEXT</return></getXResponse>) as a
 * SoapPrimitive, or null when that element has no child; a Fault is thrown as a SoapFault.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Sets the object sent in the Body (a SoapObject). */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (bodyOut instanceof SoapObject) {
            ((SoapObject) bodyOut).write(out);
        } else if (bodyOut != null) {
            throw new IllegalStateException("Cannot write a " + bodyOut.getClass().getName());
        }
    }

    /**
     * The result of the last call: a SoapPrimitive whose toString() is the text of the result
     * element, or null when the reply's element has no child (or the result is xsi:nil). When
     * several children come back, the first is the result.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof Element)) {
            return null;
        }
        Element result = firstElement((Element) bodyIn);
        if (result == null || isNil(result)) {
            return null;
        }
        return new SoapPrimitive(result.getNamespaceURI(), localName(result), result.getTextContent());
    }

    private static boolean isNil(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if ("nil".equals(localName(attribute)) && "true".equals(attribute.getNodeValue())) {
                return true;
            }
        }
        return false;
    }
}
