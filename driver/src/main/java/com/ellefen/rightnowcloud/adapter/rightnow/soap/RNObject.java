/*
 * Models a typed object as an ID plus ordered string fields. It writes the object as an RNObjects
 * element inside a request body and reads back the ID a response assigns. writeElement frames the
 * element and writeContent, which GenericObject overrides, fills it. writeText and writeId are
 * shared with GenericObject and SoapTransport.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamConstants;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamException;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamReader;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamWriter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RightNow object of a type such as Contact or Organization: its ID and its fields.
 */
public class RNObject
{
  static final String XSI_NS     = "http://www.w3.org/2001/XMLSchema-instance";
  static final String OBJECTS_NS = "urn:objects.ws.rightnow.com/v1_2";
  static final String BASE_NS    = "urn:base.ws.rightnow.com/v1_2";

  String type;

  /**
   * Null until the object exists on the server, so a create request carries no ID; readElement
   * fills it in from the response.
   */
  Long   id;

  /**
   * LinkedHashMap keeps insertion order, so fields are written in setField order; setting a name
   * again replaces its value but keeps its first position.
   */
  final Map<String, String> fields = new LinkedHashMap<>();

  public RNObject()
  {
  }

  /**
   * An object of the type, with its ID, or null before it is created.
   */
  public RNObject(String type, Long id)
  {
    this.type = type;
    this.id   = id;
  }

  public void setField(String name, String value)
  {
    fields.put(name, value);
  }

  /** The object's ID */
  public Object getValue()
  {
    return id;
  }

  /**
   * Writes the object as one RNObjects element.
   */
  public void writeElement(XMLStreamWriter writer, SoapContext session)
    throws XMLStreamException
  {
    // Unprefixed, so it falls in the messages namespace that SoapTransport.startRequest made the
    // default.
    writer.writeStartElement("RNObjects");
    writer.writeNamespace("xsi", XSI_NS);
    writer.writeNamespace("rnb", BASE_NS);
    writeContent(writer);
    writer.writeEndElement();
  }

  /**
   * Writes the object's type, its ID when it has one, and its fields.
   */
  void writeContent(XMLStreamWriter writer)
    throws XMLStreamException
  {
    writer.writeNamespace("rno", OBJECTS_NS);
    // Type "Contact" gives xsi:type="rno:Contact", with the rno prefix bound just above on the
    // same start tag.
    writer.writeAttribute("xsi", XSI_NS, "type", "rno:" + type);
    writeId(writer);
    for (Map.Entry<String, String> field : fields.entrySet()) {
      writeText(writer, "rno", OBJECTS_NS, field.getKey(), field.getValue());
    }
  }

  static void writeText(XMLStreamWriter writer, String prefix, String namespace, String localName, String text)
    throws XMLStreamException
  {
    writer.writeStartElement(prefix, localName, namespace);
    writer.writeCharacters(text);
    writer.writeEndElement();
  }

  final void writeId(XMLStreamWriter writer)
    throws XMLStreamException
  {
    if (id != null) {
      // Written only when id is set, as an empty element such as <rnb:ID id="42"/>.
      writer.writeEmptyElement("rnb", "ID", BASE_NS);
      writer.writeAttribute("id", id.toString());
    }
  }

  /**
   * Reads the object's ID, from the RNObjects start tag up to the ID's end tag.
   */
  public void readElement(XMLStreamReader reader, SoapContext session)
    throws XMLStreamException
  {
    // The reader must be on the RNObjects start tag; nextTag skips whitespace to the ID start tag,
    // and require throws XMLStreamException if it finds anything else.
    reader.nextTag();
    reader.require(XMLStreamConstants.START_ELEMENT, BASE_NS, "ID");
    // A missing or non-numeric id attribute makes Long.valueOf throw NumberFormatException.
    id = Long.valueOf(reader.getAttributeValue(null, "id"));
    // An empty ID element is reported as a start and an end, so this leaves the reader on the ID
    // end tag.
    reader.nextTag();
  }
}
