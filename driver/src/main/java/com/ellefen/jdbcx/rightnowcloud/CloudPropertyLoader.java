package com.ellefen.jdbcx.rightnowcloud;

import com.ellefen.jdbcx.rightnowbase.BaseDataSource;
import com.ellefen.jdbcx.rightnowbase.ddf;

import javax.naming.RefAddr;
import javax.naming.Reference;

/**
 * Class CloudPropertyLoader. This class loads the properties from the JNDI Reference
 */
public class CloudPropertyLoader extends ddf {
    static String revision = "$Revision: #1 $";

    /**
     * Loads the properties into a cloud dataSource
     * @param ref - the JNDI reference object for the connection properties
     * @param ds - the DataSource to hold the properties
     */
    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {
        // Only CloudDataSource instances are expected here. Any other BaseDataSource fails this
        // cast.
        CloudDataSource csource = (CloudDataSource) ds;

        // A null ref or ds throws before any field is assigned.
        try {
            RefAddr addr;
            if ((addr = ref.get("stmtcalllimit")) != null)
                csource.stmtCallLimit = Integer.parseInt((String) addr
                        .getContent());

            if ((addr = ref.get("stmtcalllimitbehavior")) != null)
                csource.stmtCallLimitBehavior = (String) addr.getContent();

            // Anything other than a case-insensitive "true" loads as false.
            if ((addr = ref.get("readonly")) != null)
                csource.readOnly = Boolean.parseBoolean((String) addr
                        .getContent());

            // This is the only property loaded through its setter, so null content becomes "". The
            // others assign directly, so null content is stored as null.
            if ((addr = ref.get("configoptions")) != null)
                csource.setConfigOptions((String) addr.getContent());

            // The key is "NotExist" because CloudDataSource.implAddProperties stores createDb
            // under that name.
            if ((addr = ref.get("NotExist")) != null)
                csource.createDb = (String) addr.getContent();

            if ((addr = ref.get("fetchsize")) != null)
                csource.fetchSize = Integer.parseInt((String) addr.getContent());

            if ((addr = ref.get("refreshdirtycache")) != null)
                csource.refreshDirtyCache = Integer.parseInt((String) addr
                        .getContent());

            if ((addr = ref.get("transactionmode")) != null)
                csource.transactionMode = (String) addr.getContent();

            if ((addr = ref.get("logconfigfile")) != null)
                csource.logConfigFile = (String) addr.getContent();
        } catch (NullPointerException e) {
            // Ignore; the remaining properties keep their current values
        }
    }

}
