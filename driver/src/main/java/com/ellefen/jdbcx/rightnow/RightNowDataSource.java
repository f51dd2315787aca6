/*
 * Ties the cloud data source to the database name "rightnow" and names CloudPropertyLoader as the
 * factory that rebuilds it from its JNDI Reference.
 */
package com.ellefen.jdbcx.rightnow;

import com.ellefen.jdbcx.rightnowcloud.CloudDataSource;
import com.ellefen.jdbcx.rightnowcloud.CloudPropertyLoader;

/**
 * The data source for the RightNow cloud service.
 */
public class RightNowDataSource extends CloudDataSource {

    @Override
    protected String getActualDatabaseName() {
        return "rightnow";
    }

    @Override
    protected String getPropertyLoaderClassName() {
        return CloudPropertyLoader.class.getName();
    }
}
