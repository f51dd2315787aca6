/*
 * Runs ObjectOperations against an in-process RightNowServer over real HTTP. It checks what each
 * operation stores on the server, which rows of the ResultTable receive created IDs, how
 * suppression flags change the rules and external events the server counts, and how faults and
 * size mismatches show up. JUnit makes a new instance for each test, so each test gets its own
 * server, session and empty table.
 */
package com.ellefen.rightnowcloud.adapter.rightnow.soap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ellefen.rightnowcloud.adapter.ErrorResult;
import com.ellefen.rightnowcloud.adapter.ResultTable;
import com.ellefen.rightnowcloud.adapter.rightnow.RightNowAdapter;
import com.ellefen.rightnowcloud.error.AdapterException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.RightNowServer;

class ObjectOperationsTest
{
  RightNowServer   server  = new RightNowServer("admin", "secret");
  /**
   * Three rows of two columns, with created IDs expected in column 1.
   */
  ResultTable      results = new ResultTable(3, 2, 1);
  SoapContext      session;
  ObjectOperations operations;

  @BeforeEach
  void start() throws Exception
  {
    // Port 0 lets the server choose a free port, and the URL is built from it; the credentials
    // match the server's, so requests are accepted.
    session    = new SoapContext("http://localhost:" + server.start(0) + "/", "admin", "secret");
    operations = new ObjectOperations(new SoapTransport(), session, results, new RightNowAdapter());
  }

  @AfterEach
  void stop()
  {
    server.stop();
  }

  private static RNObject contact(Long id, String title)
  {
    RNObject contact = new RNObject("Contact", id);
    contact.setField("Title", title);
    return contact;
  }

  private Long create(String title) throws AdapterException
  {
    // Creates one object into row 0 and reads back, from column 1, the ID the server assigned.
    assertEquals(1, operations.create(List.of(contact(null, title)), 0, 1));
    return (Long) results.rows[0][1];
  }

  @Test
  void createFillsTheRowsFromRowAvailWithTheIds() throws Exception
  {
    GenericObject ticket = new GenericObject("CO", "Ticket", null);
    ticket.setField("Summary", "Broken lamp");
    // The second argument, 1, is the first row filled and the third, 2, is the object count. The
    // server numbers objects from 1 in request order, so the contact gets 1 and the ticket 2,
    // while row 0 stays empty.
    assertEquals(2, operations.create(List.of(contact(null, "Buyer"), ticket), 1, 2));
    assertArrayEquals(new Object[][] { { null, null }, { null, 1L }, { null, 2L } }, results.rows);
    assertEquals(Map.of(1L, Map.of("Title", "Buyer")), server.objects.get("Contact"));
    // A generic object is stored under Namespace.TypeName, and only its GenericFields become
    // fields.
    assertEquals(Map.of(2L, Map.of("Summary", "Broken lamp")), server.objects.get("CO.Ticket"));
  }

  @Test
  void updateChangesTheObjects() throws Exception
  {
    Long id = create("Buyer");
    assertEquals(1, operations.update(List.of(contact(id, "Manager")), 0, 1));
    assertEquals(Map.of(id, Map.of("Title", "Manager")), server.objects.get("Contact"));
  }

  @Test
  void destroyRemovesTheObjects() throws Exception
  {
    Long id = create("Buyer");
    assertEquals(1, operations.destroy(List.of(new RNObject("Contact", id)), 0, 1));
    assertEquals(Map.of(), server.objects.get("Contact"));
  }

  @Test
  void optionFlagsSuppressExternalEventsAndRules() throws Exception
  {
    // The first create suppresses only external events and the second suppresses both, so the
    // server runs rules once and external events never.
    session.getProcessingOptions().setOptionFlags(ObjectOperations.EXTERNAL_EVENTS_FLAG);
    create("Buyer");
    session.getProcessingOptions().setOptionFlags(ObjectOperations.EXTERNAL_EVENTS_FLAG | ObjectOperations.RULES_FLAG);
    create("Seller");
    assertEquals(0, server.externalEventsRun);
    assertEquals(1, server.rulesRun);
  }

  @Test
  void aFaultIsRecordedAsAnErrorResultAndChangesNothing() throws Exception
  {
    Long id = create("Buyer");
    // The server checks every ID before changing anything, so the unknown ID 99 faults the whole
    // request; update returns 0 and records the fault as an ErrorResult instead of throwing.
    assertEquals(0, operations.update(List.of(contact(id, "Manager"), contact(99L, "Seller")), 0, 2));
    ErrorResult error = results.getErrors().get(0);
    assertEquals(40, error.getCode());
    assertEquals("Invalid ID", error.getMessage());
    assertEquals("No Contact with ID 99", error.getDetail());
    assertEquals(Map.of(id, Map.of("Title", "Buyer")), server.objects.get("Contact"));
  }

  @Test
  void aListOfAnotherSizeThanRowCountRaisesError40AndSendsNothing() throws Exception
  {
    AdapterException ex = assertThrows(AdapterException.class,
      () -> operations.create(List.of(contact(null, "Buyer"), contact(null, "Seller")), 0, 1));
    assertEquals(40, ex.getCode());
    // An empty objects map shows that no create reached the server, since a stored object would
    // add an entry for its type.
    assertEquals(Map.of(), server.objects);
  }
}
