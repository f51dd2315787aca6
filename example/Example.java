/*
 * The README's example: java -cp <driver and externals jars> example/Example.java URL USER PASSWORD
 */
import com.ellefen.jdbcx.rightnow.RightNowDataSource;
import com.ellefen.rightnowcloud.adapter.ErrorResult;
import com.ellefen.rightnowcloud.adapter.ResultTable;
import com.ellefen.rightnowcloud.adapter.rightnow.RightNowAdapter;
import com.ellefen.rightnowcloud.adapter.rightnow.soap.*;

import java.util.Arrays;
import java.util.List;

import javax.naming.spi.NamingManager;

/**
 * Runs the data source and object operations against a live service given by the URL, user name
 * and password arguments.
 */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    RightNowDataSource dataSource = new RightNowDataSource();
    dataSource.setFetchSize(50);
    // Round-trips the data source through its JNDI Reference without a naming context; the fetch
    // size set above should come through.
    Object found = NamingManager.getObjectInstance(dataSource.getReference(), null, null, null);
    System.out.println("looked up: " + ((RightNowDataSource) found).getConnectionProperties());

    SoapContext session = new SoapContext(args[0], args[1], args[2]);
    // Only RULES_FLAG is set, so every request from this session suppresses rules but not external
    // events.
    session.getProcessingOptions().setOptionFlags(ObjectOperations.RULES_FLAG);
    // Three rows of one column, with created IDs placed in column 0, one row per object.
    ResultTable results = new ResultTable(3, 1, 0);
    ObjectOperations operations = new ObjectOperations(new SoapTransport(), session, results, new RightNowAdapter());

    RNObject contact = new RNObject("Contact", null);
    contact.setField("Title", "Buyer");
    GenericObject ticket = new GenericObject("CO", "Ticket", null);
    ticket.setField("Summary", "Broken lamp");
    // Row 0 gets the contact's ID, row 1 the organization's and row 2 the ticket's, in list order.
    System.out.println("created: " + operations.create(List.of(contact, new RNObject("Organization", null), ticket), 0, 3));
    System.out.println("rows: " + Arrays.deepToString(results.rows));

    Long[] ids = { (Long) results.rows[0][0], (Long) results.rows[1][0], (Long) results.rows[2][0] };
    contact = new RNObject("Contact", ids[0]);
    contact.setField("Title", "Manager");
    System.out.println("updated: " + operations.update(List.of(contact), 0, 1));

    // Reuses the updated contact, which now carries its ID.
    List<RNObject> objects = List.of(contact, new RNObject("Organization", ids[1]), new GenericObject("CO", "Ticket", ids[2]));
    System.out.println("destroyed: " + operations.destroy(objects, 0, 3));
    // The second call names objects that were already destroyed, so a fault is expected; it is
    // recorded among the table's errors and printed by the loop below.
    System.out.println("destroyed again: " + operations.destroy(objects, 0, 3));
    for (ErrorResult error : results.getErrors()) {
      System.out.println("error " + error.getCode() + ": " + error.getMessage() + " (" + error.getDetail() + ")");
    }
  }
}
