/*
 * Checks RightNowDataSource end to end: the round trip of its JNDI Reference through
 * NamingManager, the properties it leaves out, the exact connection-property string, and whether
 * spy attributes come from a logging configuration file or from an earlier setter. Each test
 * writes that file into a fresh temporary directory.
 */
package com.ellefen.jdbcx.rightnow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ellefen.jdbcx.rightnowcloud.CloudPropertyLoader;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.Reference;
import javax.naming.spi.NamingManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RightNowDataSourceTest {

    @TempDir
    Path dir;

    /**
     * Writes the logging configuration text and points the data source at it; an empty string
     * gives a file with no spy attributes.
     */
    private RightNowDataSource dataSource(String logConfig) throws Exception {
        RightNowDataSource ds = new RightNowDataSource();
        Files.writeString(dir.resolve("logging.properties"), logConfig);
        ds.setLogConfigFile(dir.resolve("logging.properties").toString());
        return ds;
    }

    @Test
    void lookUpOfTheReferenceGivesTheSameValues() throws Exception {
        RightNowDataSource ds = dataSource("");
        ds.setSpyAttributes("logTStamp=yes");
        ds.setStmtCallLimit(5);
        ds.setFetchSize(50);
        ds.setRefreshDirtyCache(0);
        ds.setReadOnly(true);
        ds.setCreateDb("Always");
        ds.setConfigOptions("a=1");
        ds.setTransactionMode("Ignore");
        Reference ref = ds.getReference();
        // getReference names the runtime class, and the factory comes from
        // getPropertyLoaderClassName.
        assertEquals(RightNowDataSource.class.getName(), ref.getClassName());
        assertEquals(CloudPropertyLoader.class.getName(), ref.getFactoryClassName());
        assertEquals("Always", ref.get("NotExist").getContent());

        // With no naming context, NamingManager loads the factory named by the Reference and asks
        // it to rebuild the data source; equal connection-property strings show that every value
        // survived.
        Object found = NamingManager.getObjectInstance(ref, null, null, null);
        assertEquals(ds.getConnectionProperties(), ((RightNowDataSource) found).getConnectionProperties());
    }

    @Test
    void defaultedPropertiesAreLeftOutOfTheReference() throws Exception {
        // Built without setters, so these properties keep their defaults and the test expects no
        // address for them.
        Reference ref = new RightNowDataSource().getReference();
        assertNull(ref.get("stmtcalllimit"));
        assertNull(ref.get("fetchsize"));
        assertNull(ref.get("refreshdirtycache"));
    }

    @Test
    void connectionPropertiesListTheBaseThenTheCloudPairs() throws Exception {
        RightNowDataSource ds = dataSource("");
        ds.setSpyAttributes("logTStamp=yes");
        ds.setFetchSize(50);
        // spyattributes comes first because BaseDataSource.getConnectionProperties prepends it;
        // the rest is the expected list for a data source with only the fetch size set.
        assertEquals("spyattributes=logTStamp=yes;stmtcalllimitbehavior=ErrorAlways;readonly=false;"
                + "configoptions=;createdb=NotExist;fetchsize=50;transactionmode=NoTransactions;"
                + "logconfigfile=" + dir.resolve("logging.properties"), ds.getConnectionProperties());
    }

    @Test
    void theLoggingConfigurationGivesTheSpyAttributesAndTheLogIsWritten() throws Exception {
        Path log = dir.resolve("spy.log");
        // Only the entry keyed by the database name "rightnow" is expected to apply, and the
        // other.spyAttributes line must be ignored.
        RightNowDataSource ds = dataSource("other.spyAttributes=log=" + dir.resolve("other.log")
                + "\nrightnow.spyAttributes=log=" + log + "\n");
        String props = ds.getConnectionProperties();
        // Properties splits each line at its first '=', so the value keeps "log=" and names the
        // log path.
        assertEquals("log=" + log, ds.getSpyAttributes());
        // The log holds exactly the returned properties as one printed line, and autoflush puts it
        // on disk while the writer is still open.
        assertEquals(props + "\n", Files.readString(log));
    }

    @Test
    void spyAttributesSetBeforeAreKept() throws Exception {
        RightNowDataSource ds = dataSource("rightnow.spyAttributes=log=" + dir.resolve("spy.log"));
        // Set after the configuration file is known, yet expected to win over that file's entry.
        ds.setSpyAttributes("log=" + dir.resolve("own.log"));
        ds.getConnectionProperties();
        // FileWriter creates own.log when logging opens it, and the absence of spy.log shows the
        // file's entry was never used.
        assertEquals(true, Files.exists(dir.resolve("own.log")));
        assertEquals(false, Files.exists(dir.resolve("spy.log")));
    }
}
