/*
 * Builds one SOAP request at a time and exchanges it with the service. startRequest writes the
 * envelope, the username token and the operation element into an in-memory buffer, and hands back
 * the writer so the caller can add RNObjects. sendRequest closes the document, posts it, and
 * leaves the reader on the response element for callers of getReader. The buffer, writer, reader
 * and operation fields carry state between these calls, so the calls must run in that order and an
 * instance handles one request at a time.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

import com.ellefen.rightnowcloud.error.AdapterException;
import com.ellefen.rightnowcloud.error.ErrorFactory;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLInputFactory;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLOutputFactory;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamConstants;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamException;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamReader;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends SOAP 1.1 requests to the RightNow service over HTTP and reads the responses.
 */
public class SoapTransport
{
  static final String SOAP_NS     = "http://schemas.xmlsoap.org/soap/envelope/";
  static final String MESSAGES_NS = "urn:messages.ws.rightnow.com/v1_2";
  static final String WSSE_NS     = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

  private final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
  private final XMLInputFactory  inputFactory  = XMLInputFactory.newInstance();

  private StringWriter    buffer;
  private XMLStreamWriter writer;
  private XMLStreamReader reader;
  private OperationType   operation;

  /**
   * Starts a request: the envelope, the session's credentials and the operation's element, in
   * the messages namespace made the default one. Returns the writer, inside that element.
   */
  public XMLStreamWriter startRequest(SoapContext session, OperationType op)
    throws XMLStreamException
  {
    // A fresh buffer and writer for each request, so nothing from the previous request is sent
    // again.
    buffer    = new StringWriter();
    operation = op;
    writer    = outputFactory.createXMLStreamWriter(buffer);
    writer.writeStartDocument("UTF-8", "1.0");
    writer.writeStartElement("soapenv", "Envelope", SOAP_NS);
    writer.writeNamespace("soapenv", SOAP_NS);
    writer.writeStartElement("soapenv", "Header", SOAP_NS);
    writer.writeStartElement("wsse", "Security", WSSE_NS);
    writer.writeNamespace("wsse", WSSE_NS);
    writer.writeStartElement("wsse", "UsernameToken", WSSE_NS);
    RNObject.writeText(writer, "wsse", WSSE_NS, "Username", session.userName);
    RNObject.writeText(writer, "wsse", WSSE_NS, "Password", session.password);
    // These three calls close UsernameToken, Security and Header, in that order.
    writer.writeEndElement();
    writer.writeEndElement();
    writer.writeEndElement();
    writer.writeStartElement("soapenv", "Body", SOAP_NS);
    writer.writeStartElement(op.elementName);
    // Binding the default namespace here puts the operation element and every unprefixed child,
    // such as RNObjects, in the messages namespace.
    writer.writeDefaultNamespace(MESSAGES_NS);
    return writer;
  }

  /**
   * Ends the request, posts it to the session's URL and reads the answer up to the start tag of
   * its response element. A SOAP fault or an I/O failure raises an AdapterException.
   */
  public void sendRequest(SoapContext session)
    throws AdapterException, XMLStreamException
  {
    // writeEndDocument closes the operation, Body and Envelope elements left open by startRequest,
    // and buffer can still be read after close.
    writer.writeEndDocument();
    writer.close();
    byte[] response;
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(session.url).openConnection();
      // Writing a request body turns the HttpURLConnection request into a POST.
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      // For a create the header value is "Create", the operation's element name.
      connection.setRequestProperty("SOAPAction", operation.elementName);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
      }
      int status = connection.getResponseCode();
      // getInputStream throws for statuses of 400 and up, so those, including the 500 a SOAP fault
      // arrives with, are read from the error stream, which can be null.
      InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
      if (in == null) {
        throw new IOException("HTTP status " + status);
      }
      try (in) {
        response = in.readAllBytes();
      }
    }
    catch (IOException ex) {
      // Every I/O failure, including a null error stream, becomes error 40 with the IOException as
      // its cause.
      throw ErrorFactory.newError(40, ex);
    }

    reader = inputFactory.createXMLStreamReader(new ByteArrayInputStream(response));
    // Steps over the Envelope's start and a Header, if there is one, to the Body
    while (!reader.isStartElement() || !reader.getLocalName().equals("Body")) {
      reader.next();
    }
    // Moves to the Body's first child, which is either Fault or the operation's response element,
    // such as CreateResponse; a normal exchange ends on that start tag.
    reader.nextTag();
    if (reader.getLocalName().equals("Fault")) {
      String message = null;
      String detail  = null;
      // Each pass reads one child of Fault. getElementText leaves the reader on that child's end
      // tag, so the next nextTag reaches the following child or the Fault end tag, which ends the
      // loop. faultcode is read but not kept.
      while (reader.nextTag() == XMLStreamConstants.START_ELEMENT) {
        String name = reader.getLocalName();
        String text = reader.getElementText();
        if (name.equals("faultstring")) {
          message = text;
        }
        else if (name.equals("detail")) {
          detail = text;
        }
      }
      // For faultstring "Invalid ID" and detail "No Contact with ID 99", this raises code 40 with
      // that message and detail.
      throw new AdapterException(40, message, detail, null);
    }
  }

  /**
   * Null before the first sendRequest; after a normal exchange it stands on the response element's
   * start tag.
   */
  public XMLStreamReader getReader()
  {
    return reader;
  }
}
