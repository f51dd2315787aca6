/*
 * Stand-in for the RightNow SOAP endpoint, which can't be reached from here. It answers Create,
 * Update and Destroy, keeps the objects in memory, and runs (counts) rules and external events
 * per object unless ProcessingOptions suppresses them. Start: java stubs/RightNowServer.java PORT USER PASSWORD
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RightNowServer
{
  static final String MESSAGES_NS = "urn:messages.ws.rightnow.com/v1_2";
  static final String XSI_NS      = "http://www.w3.org/2001/XMLSchema-instance";

  /** The stored objects: type, then ID, then field name and value */
  public final Map<String, Map<Long, Map<String, String>>> objects = new HashMap<>();

  public int rulesRun, externalEventsRun;

  private final String user, password;
  private long         nextId = 1;
  private HttpServer   server;

  public RightNowServer(String user, String password)
  {
    this.user     = user;
    this.password = password;
  }

  /** Serves on the port (0: a free one) of the loopback address, and returns the port. */
  public int start(int port) throws IOException
  {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    // Every request path is answered here, and an operation other than Update or Destroy is
    // handled as a Create, whereas the real RightNow service also offers operations such as Get
    // and Query.
    server.createContext("/", this::handle);
    server.start();
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException
  {
    int port = new RightNowServer(args[1], args[2]).start(Integer.parseInt(args[0]));
    System.out.println("RightNow stand-in at http://localhost:" + port + "/");
  }

  private synchronized void handle(HttpExchange exchange) throws IOException
  {
    String body;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
      // Credentials are taken from the first Username and Password elements found anywhere in the
      // envelope, with no check of where they sit or of the password type, unlike the real
      // service, which reads them from a WS-Security UsernameToken header.
      body = user.equals(text(envelope, "Username")) && password.equals(text(envelope, "Password"))
        ? answer((Element) envelope.getElementsByTagNameNS(MESSAGES_NS, "*").item(0))
        : fault("Access Denied", "Bad user name or password");
    }
    catch (Exception ex) {
      throw new IOException(ex);
    }
    byte[] response = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv="
      + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>")
      .getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    exchange.sendResponseHeaders(body.startsWith("<soapenv:Fault>") ? 500 : 200, response.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(response);
    }
  }

  private static String fault(String message, String detail)
  {
    return "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + message + "</faultstring><detail>"
      + detail + "</detail></soapenv:Fault>";
  }

  /** Carries out the operation and returns its response element, or a fault. */
  private String answer(Element operation)
  {
    String name = operation.getLocalName();
    NodeList sent = operation.getElementsByTagNameNS(MESSAGES_NS, "RNObjects");
    for (int i = 0; i < sent.getLength() && !name.equals("Create"); i++) {
      Element object = (Element) sent.item(i);
      if (!objects.getOrDefault(type(object), Map.of()).containsKey(id(object))) {
        return fault("Invalid ID", "No " + type(object) + " with ID " + id(object));
      }
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < sent.getLength(); i++) {
      Element object = (Element) sent.item(i);
      Map<Long, Map<String, String>> ofType = objects.computeIfAbsent(type(object), t -> new HashMap<>());
      if (name.equals("Destroy")) {
        ofType.remove(id(object));
      }
      else if (name.equals("Update")) {
        ofType.get(id(object)).putAll(fields(object));
      }
      else {
        ofType.put(nextId, fields(object));
        String xsiType = object.getAttributeNS(XSI_NS, "type");
        String prefix = xsiType.substring(0, xsiType.indexOf(':'));
        result.append("<RNObjects xmlns:xsi=\"" + XSI_NS + "\" xmlns:" + prefix + "=\"" + object.lookupNamespaceURI(prefix)
          + "\" xsi:type=\"" + xsiType + "\"><ID xmlns=\"urn:base.ws.rightnow.com/v1_2\" id=\"" + nextId++
          + "\"/></RNObjects>");
      }
    }
    if (!"true".equals(text(operation, "SuppressRules"))) {
      rulesRun += sent.getLength();
    }
    if (!"true".equals(text(operation, "SuppressExternalEvents"))) {
      externalEventsRun += sent.getLength();
    }
    String content = name.equals("Create") ? "<RNObjectsResult>" + result + "</RNObjectsResult>" : "";
    return "<" + name + "Response xmlns=\"" + MESSAGES_NS + "\">" + content + "</" + name + "Response>";
  }

  /** The type of an object: its xsi:type, or Namespace.TypeName for a GenericObject */
  private static String type(Element object)
  {
    String xsiType = object.getAttributeNS(XSI_NS, "type");
    if (xsiType.endsWith(":GenericObject")) {
      return text(object, "Namespace") + "." + text(object, "TypeName");
    }
    return xsiType.substring(xsiType.indexOf(':') + 1);
  }

  private static Long id(Element object)
  {
    NodeList ids = object.getElementsByTagNameNS("*", "ID");
    return ids.getLength() == 0 ? null : Long.valueOf(((Element) ids.item(0)).getAttribute("id"));
  }

  /** The fields sent: GenericFields by name, or the object's other child elements */
  private static Map<String, String> fields(Element object)
  {
    Map<String, String> fields = new HashMap<>();
    for (Node field = object.getFirstChild(); field != null; field = field.getNextSibling()) {
      String name = field.getLocalName();
      if ("GenericFields".equals(name)) {
        fields.put(((Element) field).getAttribute("name"), field.getTextContent());
      }
      else if (field instanceof Element && !name.equals("ID") && !name.equals("ObjectType")) {
        fields.put(name, field.getTextContent());
      }
    }
    return fields;
  }

  /** The text of the first element of that name under parent, or null */
  private static String text(Element parent, String localName)
  {
    NodeList found = parent.getElementsByTagNameNS("*", localName);
    return found.getLength() == 0 ? null : found.item(0).getTextContent();
  }
}
