/*
 * Reads one database's spy attributes from a logging configuration file in Properties format,
 * giving null both when the file cannot be read and when it lacks the entry.
 */
package com.ellefen.jdbc.rightnowcloud;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the logging configuration file.
 */
public class ddd {

    /**
     * Returns the spy attributes the logging configuration file gives for the database (key
     * "database.spyAttributes"), or null when the file or the entry is missing.
     */
    public static String c(String logConfigFile, String databaseName) {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(logConfigFile)) {
            props.load(in);
        } catch (IOException e) {
            return null;
        }
        // For database "rightnow" the key is "rightnow.spyAttributes", and a line
        // "rightnow.spyAttributes=log=/x/spy.log" splits at its first '=', giving
        // "log=/x/spy.log".
        return props.getProperty(databaseName + ".spyAttributes");
    }
}
