/*
 * Holds the cloud-specific connection settings of a data source, each with a default, and
 * publishes them in two forms. implAddProperties writes them into a JNDI Reference, and
 * CloudPropertyLoader reads the same key names back into the fields. implGetPropertyNameValuePairs
 * renders them as semicolon-separated name=value text. Before the base logging setup runs,
 * initializeLogging may fill in spy attributes taken from the log config file and the database
 * name that subclasses supply.
 */
package com.ellefen.jdbcx.rightnowcloud;

import com.ellefen.jdbc.rightnowcloud.ddd;
import com.ellefen.jdbcx.rightnowbase.BaseDataSource;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * Base data source class. This class contains properties that are specific
 * to cloud data sources.
 */
public abstract class CloudDataSource extends BaseDataSource {
    static String revision = "$Revision: #2 $";

    /*------------------------------------
     * Protected Default Values
     *------------------------------------*/
    protected int defaultStmtCallLimit = 20;

    @Override
    protected void initializeLogging() {
        // The database name comes from the subclass and is passed with logConfigFile to look up
        // spy attributes.
        String actualDBName = getActualDatabaseName();
        // if spy attributes are already set then we will not override them.
        String spyAttrs = ddd.c(logConfigFile, actualDBName);
        if (spyAttrs != null) {
            // Attributes the caller has already set take precedence, so the looked-up value only
            // fills an empty slot.
            if (getSpyAttributes() == null) {
                setSpyAttributes(spyAttrs);
            }
        }
        // Called last, so any spy attributes assigned above are already in place when the base
        // setup runs.
        super.initializeLogging();
    }

    abstract protected String getActualDatabaseName();

    /*------------------------------------
     * Private Data
     *------------------------------------*/

    int stmtCallLimit = defaultStmtCallLimit;
    /**
     * These fields are package-private, so CloudPropertyLoader assigns most of them directly and
     * skips the null-to-default handling in the setters.
     */
    String stmtCallLimitBehavior = "ErrorAlways";
    boolean readOnly = false;
    String configOptions = "";
    String createDb = "NotExist";
    int fetchSize = 100;
    int refreshDirtyCache = 1;
    String transactionMode = "NoTransactions";
    String logConfigFile = "ddlogging.properties";

    /*------------------------------------
     * Public Set/Get Methods
     *------------------------------------*/

    public void setStmtCallLimit(int stmtCallLimit) {
        this.stmtCallLimit = stmtCallLimit;
    }

    public int getStmtCallLimit() {
        return stmtCallLimit;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public int getRefreshDirtyCache() {
        return refreshDirtyCache;
    }

    public void setRefreshDirtyCache(int refreshDirtyCache) {
        this.refreshDirtyCache = refreshDirtyCache;
    }

    public void setStmtCallLimitBehavior(String stmtCallLimitBehavior) {
        // A null argument restores the default instead of storing null; the other String setters
        // below do the same with their own defaults.
        if (stmtCallLimitBehavior == null) {
            this.stmtCallLimitBehavior = "ErrorAlways";
        } else {
            this.stmtCallLimitBehavior = stmtCallLimitBehavior;
        }
    }

    public String getStmtCallLimitBehavior() {
        return this.stmtCallLimitBehavior;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getConfigOptions() {
        return configOptions;
    }

    public void setConfigOptions(String configOptions) {
        if (configOptions == null) {
            this.configOptions = "";
        } else {
            this.configOptions = configOptions;
        }
    }

    public String getCreateDb() {
        return createDb;
    }

    public void setCreateDb(String createDb) {
        if (createDb == null) {
            this.createDb = "NotExist";
        } else {
            this.createDb = createDb;
        }
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        if (transactionMode == null) {
            this.transactionMode = "NoTransactions";
        } else {
            this.transactionMode = transactionMode;
        }
    }

    /**
     * Returns the configuration file name for the jdbc logging
     */
    public String getLogConfigFile() {
        return logConfigFile;
    }

    /**
     * Sets the configuration file name for the jdbc logging
     */
    public void setLogConfigFile(String logConfigFile) {
        if (logConfigFile == null) {
            this.logConfigFile = "ddlogging.properties";
        } else {
            this.logConfigFile = logConfigFile;
        }
    }

    /**
     * Put implementation-specific properties in the Reference.
     */
    @Override
    protected void implAddProperties(Reference ref) {
        // Values equal to their defaults are left out of the Reference. When the loader finds no
        // key, it leaves the field at its initial value, which gives the same result.
        if (stmtCallLimit != defaultStmtCallLimit)
            ref.add(new StringRefAddr("stmtcalllimit",
                    Integer.toString(stmtCallLimit)));
        ref.add(new StringRefAddr("stmtcalllimitbehavior", stmtCallLimitBehavior));
        ref.add(new StringRefAddr("readonly", Boolean.toString(readOnly)));
        ref.add(new StringRefAddr("configoptions", configOptions));
        // The createDb value is stored under the key "NotExist", and the loader reads that same
        // key. Renaming it on one side alone would drop the setting.
        ref.add(new StringRefAddr("NotExist", createDb));
        if (fetchSize != 100)
            ref.add(new StringRefAddr("fetchsize", Integer.toString(fetchSize)));
        if (refreshDirtyCache != 1)
            ref.add(new StringRefAddr("refreshdirtycache", Integer
                    .toString(refreshDirtyCache)));
        ref.add(new StringRefAddr("transactionmode", transactionMode));
        ref.add(new StringRefAddr("logconfigfile", logConfigFile));
    }

    /**
     * Return the implementation-specific property values as
     * semicolon-separated name=value pairs.
     */
    @Override
    protected String implGetPropertyNameValuePairs() throws SQLException {
        StringBuffer buf = new StringBuffer();

        // With every field at its default, this yields
        // "stmtcalllimitbehavior=ErrorAlways;readonly=false;configoptions=;createdb=NotExist;transactionmode=NoTransactions;logconfigfile=ddlogging.properties".
        // An empty configOptions still appears, as "configoptions=".
        if (stmtCallLimit != defaultStmtCallLimit)
            append(buf, "stmtcalllimit", Integer.toString(stmtCallLimit));
        append(buf, "stmtcalllimitbehavior", stmtCallLimitBehavior);
        append(buf, "readonly", Boolean.toString(readOnly));
        append(buf, "configoptions", configOptions);
        // Here the key is "createdb", unlike the Reference key used for the same field.
        append(buf, "createdb", createDb);
        if (fetchSize != 100)
            append(buf, "fetchsize", Integer.toString(fetchSize));
        if (refreshDirtyCache != 1)
            append(buf, "refreshdirtycache", Integer
                    .toString(refreshDirtyCache));
        append(buf, "transactionmode", transactionMode);
        append(buf, "logconfigfile", logConfigFile);
        return buf.toString();
    }

    /**
     * Helper method that adds a new key=value pair to the buffer.
     */
    protected static void append(StringBuffer buf, String key, String val) {

        // If there is already something in the buffer, append a semicolon as a separator.
        if (buf.length() > 0)
            buf.append(";");

        // Values are appended as they are, without escaping. The first pair has no leading
        // separator, so "a=1" followed by "b=2" gives "a=1;b=2".
        buf.append(key + "=" + val);

    }
}
