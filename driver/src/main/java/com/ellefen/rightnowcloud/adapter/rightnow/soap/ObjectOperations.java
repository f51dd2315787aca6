/*
 * Sends batches of RNObjects to RightNow over a SOAP transport to create, destroy or update them,
 * and records the outcomes in a shared ResultTable. Each public method checks the list size
 * against rowCount, writes every object into a request opened by the transport, adds a
 * ProcessingOptions element when the session's option flags are nonzero, sends the request and
 * then reads the reply. Create parses the returned objects into result rows starting at rowAvail,
 * while destroy and update only check for the closing response element. An AdapterException thrown
 * while sending or reading is recorded as an ErrorResult, and XML stream errors are rethrown as
 * code 40 errors.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

import com.ellefen.rightnowcloud.adapter.ErrorResult;
import com.ellefen.rightnowcloud.adapter.ResultTable;
import com.ellefen.rightnowcloud.adapter.rightnow.RightNowAdapter;
import com.ellefen.rightnowcloud.error.AdapterException;
import com.ellefen.rightnowcloud.error.ErrorFactory;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamConstants;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamException;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamReader;
import com.ellefen.rightnow.externals.javax.xml.stream.XMLStreamWriter;

import java.util.List;
import java.util.logging.Logger;

/**
 * Performs create, destroy and update operations on RightNow objects over SOAP.
 */
public class ObjectOperations
{
  /** Revision information */
  private static String revision = "$Revision: #6 $";
  
  public static final String NIL_UUID = "00000000-0000-0000-0000-000000000000";
  
  /** The external events processing flag */
  public static final int EXTERNAL_EVENTS_FLAG = 1;
  
  /** The processing rules flag */
  public static final int RULES_FLAG           = 2;
  
  /**
   * Create writes returned values into its rows, and every operation appends its failures here.
   */
  final ResultTable     results;
  
  /**
   * Supplies the processing option flags and is passed to each object's read and write calls.
   */
  final SoapContext     session;

  final SoapTransport   transport;
  
  final Logger          logger;

  final RightNowAdapter         adapter;
  
  /**
   * Constructor
   * @param transport
   * @param session
   * @param results
   * @param adapter
   */
  public ObjectOperations(SoapTransport transport, SoapContext session, ResultTable results, RightNowAdapter adapter)
  {
    this.transport  = transport;
    this.session    = session;
    this.results    = results;
    this.adapter    = adapter;
    // The logger is the adapter's at field, so both write to the same logger.
    this.logger     = adapter.at;
  }
  
  /**
   * Creates the given objects and stores the returned values in the result rows
   * starting at {@code rowAvail}.
   * 
   * @param dataObjects
   * @param rowAvail
   * @param rowCount
   * @return the number of created objects
   * @throws AdapterException
   */
  public int create(List<RNObject> dataObjects, int rowAvail, int rowCount)
    throws AdapterException
  {
    int result = 0;
    // Only this first configured column receives the value returned for each created object.
    int resultColumnNo = results.columnIndexes[0];

    // This check throws before any request is started and lies outside the inner handler, so it
    // always propagates to the caller.
    if (dataObjects.size() != rowCount) {
      throw ErrorFactory.newError(40, "objects.size() != rowLength");
    }
    try {
      XMLStreamWriter writer = transport.startRequest(session, OperationType.CREATE);
      for (int i=0; i < rowCount; i++) {
        dataObjects.get(i).writeElement(writer, session);
      }
      
      // Append processing options if necessary
      int flags = session.getProcessingOptions().getOptionFlags();
      // With zero flags the ProcessingOptions element is left out entirely; with flags 2 it is
      // written with SuppressExternalEvents false and SuppressRules true.
      if (flags != 0) {
        writeProcessingOptions(flags, writer);
      }
      
      try {
        transport.sendRequest(session);
        XMLStreamReader reader = transport.getReader();
  
        // Moves the reader to the RNObjectsResult start tag.
        reader.next();
        reader.require(XMLStreamConstants.START_ELEMENT, "urn:messages.ws.rightnow.com/v1_2", "RNObjectsResult");
        int token = reader.next();
        // Tokens that are neither start nor end tags are skipped; the first end tag reached at
        // this level closes RNObjectsResult, because each child is read through its own end.
        while (token != XMLStreamConstants.END_ELEMENT) {
          if (token == XMLStreamConstants.START_ELEMENT) {
            reader.require(XMLStreamConstants.START_ELEMENT, "urn:messages.ws.rightnow.com/v1_2", "RNObjects");
            RNObject nextObj;
            // An xsi:type ending in ":GenericObject" selects GenericObject, and no end-tag check
            // follows its read, whereas a plain RNObject needs one more step to reach its closing
            // RNObjects tag.
            if (reader.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "type").endsWith(":GenericObject")) {
              nextObj = new GenericObject();
              nextObj.readElement(reader, session);
            }
            else {
              nextObj = new RNObject();
              nextObj.readElement(reader, session);
              reader.next();
              reader.require(XMLStreamConstants.END_ELEMENT, "urn:messages.ws.rightnow.com/v1_2", "RNObjects");            
            }
            // The target row is rowAvail plus the objects already stored, so with rowAvail 10 the
            // third returned object goes to row 12; the table must already hold that many rows.
            Object[] row = results.rows[result + rowAvail];
            result++;
            row[resultColumnNo] = nextObj.getValue();
          }
  
          token = reader.next();
        }
        // After the loop the reply must close RNObjectsResult and then CreateResponse, or the
        // reader raises an XMLStreamException.
        reader.require(XMLStreamConstants.END_ELEMENT, "urn:messages.ws.rightnow.com/v1_2", "RNObjectsResult");
        reader.next();
        reader.require(XMLStreamConstants.END_ELEMENT, "urn:messages.ws.rightnow.com/v1_2", "CreateResponse");
      }
      catch (AdapterException ex) {
        // The failure is logged at the table's current row count, column 0, and is not thrown, so
        // the method still returns the number of rows filled before the failure.
        ErrorResult error = new ErrorResult(results.getRowCount(), 0);
        error.setCode(ex.getCode());
        error.setMessage(ex.getMessage());
        error.setDetail(ex.getDetail());
        results.addError(error);
      }
    }
    catch (XMLStreamException ex) {
      // Stream errors from either writing or reading are wrapped as code 40 errors and passed to
      // the caller.
      throw ErrorFactory.newError(40, ex);
    }
    return result;
  }

  /**
   * Destroys the given objects.
   * 
   * @param dataObjects
   * @param rowAvail
   * @param rowCount
   * @return the number of destroyed objects
   * @throws AdapterException
   */
  public int destroy(List<RNObject> dataObjects, int rowAvail, int rowCount)
    throws AdapterException
  {
    int result = 0;
    
    if (dataObjects.size() != rowCount) {
      throw ErrorFactory.newError(40, "objects.size() != rowLength");
    }
    try {
      XMLStreamWriter writer = transport.startRequest(session, OperationType.DESTROY);
      for (int i=0; i < rowCount; i++) {
        dataObjects.get(i).writeElement(writer, session);
      }
      
      // Append processing options if necessary
      int flags = session.getProcessingOptions().getOptionFlags();
      if (flags != 0) {
        writeProcessingOptions(flags, writer);
      }
      
      try {
        transport.sendRequest(session);
        XMLStreamReader reader = transport.getReader();
        reader.next();
        // The very next token must be the DestroyResponse end tag, so an empty response body
        // counts as success.
        reader.require(XMLStreamConstants.END_ELEMENT, "urn:messages.ws.rightnow.com/v1_2", "DestroyResponse");
        // Success is all or nothing, so every requested row is counted as destroyed.
        result = rowCount;
      }
      catch (AdapterException ex) {
        // On failure the result stays 0, since no rows are counted until the response check
        // passes.
        ErrorResult error = new ErrorResult(results.getRowCount(), 0);
        error.setCode(ex.getCode());
        error.setMessage(ex.getMessage());
        error.setDetail(ex.getDetail());
        results.addError(error);
      }
    }
    catch (XMLStreamException ex) {
      throw ErrorFactory.newError(40, ex);
    }
    return result;
  }
 
  /**
   * Updates the given objects.
   * 
   * @param dataObjects
   * @param rowAvail
   * @param rowCount
   * @return the number of updated objects
   * @throws AdapterException
   */
  public int update(List<RNObject> dataObjects, int rowAvail, int rowCount)
    throws AdapterException
  {
    int result = 0;

    if (dataObjects.size() != rowCount) {
      throw ErrorFactory.newError(40, "objects.size() != rowLength");
    }
    try {
      XMLStreamWriter writer = transport.startRequest(session, OperationType.UPDATE);
      for (int i=0; i < rowCount; i++) {
        dataObjects.get(i).writeElement(writer, session);
      }
      
      // Append processing options if necessary
      int flags = session.getProcessingOptions().getOptionFlags();
      if (flags != 0) {
        writeProcessingOptions(flags, writer);
      }
      
      try {
        transport.sendRequest(session);
        XMLStreamReader reader = transport.getReader();
        reader.next();
        // As with destroy, the response body must be empty apart from the UpdateResponse end tag.
        reader.require(XMLStreamConstants.END_ELEMENT, "urn:messages.ws.rightnow.com/v1_2", "UpdateResponse");
        result = rowCount;
      }
      catch (AdapterException ex) {
        ErrorResult error = new ErrorResult(results.getRowCount(), 0);
        error.setCode(ex.getCode());
        error.setMessage(ex.getMessage());
        error.setDetail(ex.getDetail());
        results.addError(error);
      }
    }
    catch (XMLStreamException ex) {
      throw ErrorFactory.newError(40, ex);
    }
    return result;
  }

  /**
   * Writes the processing options into the request.
   * 
   * @param flags
   * @param writer
   * @throws AdapterException
   */
  private final void writeProcessingOptions(int flags, XMLStreamWriter writer) 
    throws AdapterException, XMLStreamException
  {
    // Both options default to false and become true only when their flag bit is set.
    String externalEvents = "false";
    String rules = "false";
    
    // Each flag is tested on its own bit, so flags 3 sets both options to true and flags 1 sets
    // only SuppressExternalEvents.
    if ((flags & EXTERNAL_EVENTS_FLAG) > 0) {
      externalEvents = "true";
    }
    if ((flags & RULES_FLAG) > 0) {
      rules = "true";
    }
    
    // SuppressExternalEvents is always written before SuppressRules, and both are nested inside
    // ProcessingOptions.
    writer.writeStartElement("ProcessingOptions");
    writer.writeStartElement("SuppressExternalEvents");
    writer.writeCharacters(externalEvents);
    writer.writeEndElement();
    writer.writeStartElement("SuppressRules");
    writer.writeCharacters(rules);
    writer.writeEndElement();
    writer.writeEndElement();
  }
}
