/*
 * Rebuilds a data source from its JNDI Reference: it instantiates the class the Reference names,
 * restores the spy attributes BaseDataSource.getReference stored, and then lets subclasses load
 * their own properties.
 */
package com.ellefen.jdbcx.rightnowbase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * JNDI object factory: turns a data source's Reference back into a data source.
 */
public abstract class ddf implements ObjectFactory {

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx,
            Hashtable<?, ?> environment) throws Exception {
        // Under the ObjectFactory contract, null tells the caller this factory cannot create the
        // object.
        if (!(obj instanceof Reference))
            return null;
        Reference ref = (Reference) obj;
        // The named class needs an accessible no-argument constructor and must extend
        // BaseDataSource; otherwise the reflection or cast exception propagates from
        // getObjectInstance.
        BaseDataSource ds = (BaseDataSource) Class.forName(ref.getClassName())
                .getDeclaredConstructor().newInstance();
        RefAddr addr = ref.get("spyattributes");
        if (addr != null)
            ds.setSpyAttributes((String) addr.getContent());
        implLoadProperties(ref, ds);
        return ds;
    }

    /**
     * Loads the implementation-specific properties from the Reference into the data source.
     */
    protected abstract void implLoadProperties(Reference ref, BaseDataSource ds);
}
