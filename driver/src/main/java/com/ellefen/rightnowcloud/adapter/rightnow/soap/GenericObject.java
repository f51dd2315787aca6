/*
 * Sends a custom object in the generic schema. In place of the typed element RNObject writes, it
 * writes an ObjectType naming the namespace and type name, then one GenericFields element per
 * field with every value typed STRING. Reading a response goes one tag further than RNObject does
 * and ends on the closing RNObjects tag.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamConstants;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamException;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamReader;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamWriter;

import java.util.Map;

/**
 * A custom object: its type is named by a namespace and a type name, and its fields are sent as
 * GenericFields holding string values.
 */
public class GenericObject extends RNObject
{
  static final String GENERIC_NS = "urn:generic.ws.rightnow.com/v1_2";

  String namespace;

  public GenericObject()
  {
  }

  /**
   * An object of the type namespace.typeName, with its ID, or null before it is created.
   */
  public GenericObject(String namespace, String typeName, Long id)
  {
    super(typeName, id);
    this.namespace = namespace;
  }

  @Override
  void writeContent(XMLStreamWriter writer)
    throws XMLStreamException
  {
    // Declared on the RNObjects start tag before writeId adds a child, since namespaces and
    // attributes must come before child content.
    writer.writeNamespace("rng", GENERIC_NS);
    writer.writeAttribute("xsi", XSI_NS, "type", "rng:GenericObject");
    writeId(writer);
    writer.writeStartElement("rng", "ObjectType", GENERIC_NS);
    writeText(writer, "rng", GENERIC_NS, "Namespace", namespace);
    // type holds the type name, so GenericObject("CO", "Ticket", null) writes Namespace CO and
    // TypeName Ticket, which ObjectOperationsTest finds stored under "CO.Ticket".
    writeText(writer, "rng", GENERIC_NS, "TypeName", type);
    writer.writeEndElement();
    for (Map.Entry<String, String> field : fields.entrySet()) {
      // The field Summary=Broken lamp becomes a GenericFields element with name="Summary" and
      // dataType="STRING", wrapping a DataValue whose StringValue is "Broken lamp".
      writer.writeStartElement("rng", "GenericFields", GENERIC_NS);
      writer.writeAttribute("name", field.getKey());
      writer.writeAttribute("dataType", "STRING");
      writer.writeStartElement("rng", "DataValue", GENERIC_NS);
      writeText(writer, "rng", GENERIC_NS, "StringValue", field.getValue());
      writer.writeEndElement();
      writer.writeEndElement();
    }
  }

  /**
   * Reads the object's ID and goes on through the closing RNObjects tag.
   */
  @Override
  public void readElement(XMLStreamReader reader, SoapContext session)
    throws XMLStreamException
  {
    super.readElement(reader, session);
    // RNObject.readElement stops on the ID end tag; require throws XMLStreamException if the next
    // tag is anything but the RNObjects end tag.
    reader.nextTag();
    reader.require(XMLStreamConstants.END_ELEMENT, SoapTransport.MESSAGES_NS, "RNObjects");
  }
}
