/*
 * Carries spy attributes through a JNDI Reference and, on every getConnectionProperties call,
 * reopens the log they name and writes the assembled connection properties to it. Subclasses name
 * the factory and add and list their own properties, and the spy attributes always go in front of
 * those.
 */
package com.ellefen.jdbcx.rightnowbase;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
 * Base data source class, carried through a JNDI Reference.
 */
public abstract class BaseDataSource implements Referenceable, Serializable {

    String spyAttributes;

    /**
     * Transient, so a serialized copy has no log until its next getConnectionProperties call opens
     * one.
     */
    transient PrintWriter logWriter;

    public String getSpyAttributes() {
        return spyAttributes;
    }

    public void setSpyAttributes(String spyAttributes) {
        this.spyAttributes = spyAttributes;
    }

    /**
     * Names this data source's class and its property loader, and holds its properties.
     */
    @Override
    public Reference getReference() {
        // getClass() gives the runtime subclass, such as RightNowDataSource, which is the class
        // ddf later instantiates; the null factory location leaves the factory to be loaded by
        // name.
        Reference ref = new Reference(getClass().getName(), getPropertyLoaderClassName(), null);
        // Only set attributes are added, under the same "spyattributes" name that ddf reads back.
        if (spyAttributes != null)
            ref.add(new StringRefAddr("spyattributes", spyAttributes));
        implAddProperties(ref);
        return ref;
    }

    /**
     * Readies a connection: sets up logging, and returns and logs the connection properties.
     */
    public String getConnectionProperties() throws SQLException {
        // Logging is rebuilt first, so this call's properties go to the log named by the current
        // spy attributes.
        initializeLogging();
        String props = implGetPropertyNameValuePairs();
        if (spyAttributes != null)
            props = "spyattributes=" + spyAttributes + ";" + props;
        if (logWriter != null)
            logWriter.println(props);
        return props;
    }

    /**
     * Sets up logging from the spy attributes: "log=PATH" among them appends the log to PATH.
     */
    protected void initializeLogging() {
        // Closes the previous call's writer before a new one may replace it.
        if (logWriter != null)
            logWriter.close();
        logWriter = null;
        if (spyAttributes == null)
            return;
        for (String attr : spyAttributes.split(";")) {
            if (attr.startsWith("log=")) {
                try {
                    // For "logTStamp=yes;log=/x/spy.log" this opens /x/spy.log for appending with
                    // autoflush, so each println reaches the file at once; a failure to open it
                    // leaves getConnectionProperties as an UncheckedIOException.
                    logWriter = new PrintWriter(new FileWriter(attr.substring(4), true), true);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /**
     * Names the ObjectFactory that turns this data source's Reference back into a data source.
     */
    protected abstract String getPropertyLoaderClassName();

    /**
     * Put implementation-specific properties in the Reference.
     */
    protected abstract void implAddProperties(Reference ref);

    /**
     * Return the implementation-specific property values as semicolon-separated name=value pairs.
     */
    protected abstract String implGetPropertyNameValuePairs() throws SQLException;
}
