// Stand-in for Globus Java WS Core's org.globus.wsrf.encoding.ObjectDeserializer, which no
// registry serves: only the calls this library makes, handed on to Apache Axis 1.4 bean
// deserialization.
package org.globus.wsrf.encoding;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.SimpleDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;
import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.axis.message.addressing.ReferenceParametersType;
import org.apache.axis.message.addressing.ReferencePropertiesType;
import org.apache.axis.utils.XMLUtils;
import org.cytato.common.searchservice.resultsetservice.stubs.ReclaimNotificationMessageType;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class ObjectDeserializer {

	private static final String WSA = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

	/** Parses the XML and fills an instance of javaClass from its root element. */
	public static Object deserialize(InputSource input, Class javaClass) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return toObject(factory.newDocumentBuilder().parse(input).getDocumentElement(), javaClass);
	}

	/** Fills an instance of javaClass from the element, read as the body of an Axis message. */
	public static Object toObject(Element element, Class javaClass) throws Exception {
		// Only the types registered below can be read here, unlike Globus, whose deserializer
		// takes its type mappings from the configured Axis engine.
		MessageContext context = new MessageContext(new AxisClient());
		TypeMapping mapping = context.getTypeMapping();
		registerBean(mapping, EndpointReferenceType.class, new QName(WSA, "EndpointReferenceType"));
		registerBean(mapping, ReferencePropertiesType.class, new QName(WSA, "ReferencePropertiesType"));
		registerBean(mapping, ReferenceParametersType.class, new QName(WSA, "ReferenceParametersType"));
		registerBean(mapping, ReclaimNotificationMessageType.class, ReclaimNotificationMessageType.TYPE);
		QName address = new QName(WSA, "Address");
		mapping.register(Address.class, address, new SimpleSerializerFactory(Address.class, address),
				new SimpleDeserializerFactory(Address.class, address));
		Message message = new Message("<e:Envelope xmlns:e=\"" + Constants.URI_SOAP11_ENV + "\"><e:Body>"
				+ XMLUtils.ElementToString(element) + "</e:Body></e:Envelope>");
		message.setMessageContext(context);
		return message.getSOAPEnvelope().getFirstBody().getObjectValue(javaClass);
	}

	private static void registerBean(TypeMapping mapping, Class type, QName xmlType) {
		mapping.register(type, xmlType, new BeanSerializerFactory(type, xmlType),
				new BeanDeserializerFactory(type, xmlType));
	}
}
