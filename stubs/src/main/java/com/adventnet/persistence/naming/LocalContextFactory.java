// Stand-in for the application server's JNDI naming service (named in jndi.properties as the initial context
// factory): one in-memory namespace for the whole JVM. It holds "Persistence" and "PurePersistenceLite" (a
// PersistenceRemoteHome whose beans do what DataAccess does) and "UserTransaction"; the code may bind more.
// A bound javax.naming.Reference is resolved through its object factory when looked up.
package com.adventnet.persistence.naming;

import com.adventnet.db.api.LocalUserTransaction;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

public class LocalContextFactory implements InitialContextFactory {
    /**
     * The namespace is flat: each name is a whole-string key, so a name such as "java:comp/env/x"
     * is found only if it was bound under exactly that string, never by walking subcontexts as a
     * hierarchical JNDI provider does.
     */
    private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<>();

    static {
        // Both names share one home, and each create() gives a new LocalPersistence that calls
        // DataAccess directly, with no EJB container between caller and bean.
        PersistenceRemoteHome home = LocalPersistence::new;
        BINDINGS.put("Persistence", home);
        BINDINGS.put("PurePersistenceLite", home);
        BINDINGS.put("UserTransaction", new LocalUserTransaction());
    }

    @Override
    public Context getInitialContext(Hashtable<?, ?> environment) {
        return new LocalContext(environment);
    }

    /** The Persistence bean: each call is a DataAccess call. */
    static final class LocalPersistence implements PersistenceRemote {
        @Override
        public DataObject constructDataObject() {
            return DataAccess.constructDataObject();
        }

        @Override
        public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
            return DataAccess.get(tableName, criteria);
        }

        @Override
        public DataObject get(SelectQuery query) throws DataAccessException {
            return DataAccess.get(query);
        }

        @Override
        public DataObject add(DataObject dataObject) throws DataAccessException {
            return DataAccess.add(dataObject);
        }

        @Override
        public DataObject update(DataObject dataObject) throws DataAccessException {
            return DataAccess.update(dataObject);
        }

        @Override
        public int update(UpdateQuery query) throws DataAccessException {
            return DataAccess.update(query);
        }

        @Override
        public int delete(Criteria criteria) throws DataAccessException {
            return DataAccess.delete(criteria);
        }

        @Override
        public int delete(DeleteQuery query) throws DataAccessException {
            return DataAccess.delete(query);
        }

        @Override
        public int delete(Row row) throws DataAccessException {
            return DataAccess.delete(row);
        }
    }

    static final class LocalContext implements Context {
        private final Hashtable<Object, Object> environment = new Hashtable<>();

        LocalContext(Hashtable<?, ?> environment) {
            if (environment != null) {
                this.environment.putAll(environment);
            }
        }

        @Override
        public Object lookup(String name) throws NamingException {
            // An empty name is treated as an ordinary key and throws NameNotFoundException unless
            // something is bound under it, whereas the Context contract has lookup of an empty
            // name return a new instance of this context.
            Object o = BINDINGS.get(name);
            if (o == null) {
                throw new NameNotFoundException(name);
            }
            if (o instanceof Reference) {
                try {
                    return NamingManager.getObjectInstance(o, new CompositeName(name), this, environment);
                } catch (NamingException e) {
                    throw e;
                } catch (Exception e) {
                    NamingException ne = new NamingException("Cannot resolve " + name);
                    ne.setRootCause(e);
                    throw ne;
                }
            }
            return o;
        }

        @Override
        public Object lookup(Name name) throws NamingException {
            return lookup(name.toString());
        }

        @Override
        public void bind(String name, Object obj) throws NamingException {
            if (BINDINGS.putIfAbsent(name, obj) != null) {
                throw new NameAlreadyBoundException(name);
            }
        }

        @Override
        public void bind(Name name, Object obj) throws NamingException {
            bind(name.toString(), obj);
        }

        @Override
        public void rebind(String name, Object obj) {
            BINDINGS.put(name, obj);
        }

        @Override
        public void rebind(Name name, Object obj) {
            rebind(name.toString(), obj);
        }

        @Override
        public void unbind(String name) {
            BINDINGS.remove(name);
        }

        @Override
        public void unbind(Name name) {
            unbind(name.toString());
        }

        @Override
        public void rename(String oldName, String newName) throws NamingException {
            // The old name is looked up before it is rebound, so a bound Reference comes back
            // already resolved and the new name holds that object, not the Reference; a JNDI
            // rename moves the binding itself.
            bind(newName, lookup(oldName));
            unbind(oldName);
        }

        @Override
        public void rename(Name oldName, Name newName) throws NamingException {
            rename(oldName.toString(), newName.toString());
        }

        @Override
        public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
            throw new OperationNotSupportedException("list");
        }

        @Override
        public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
            throw new OperationNotSupportedException("list");
        }

        @Override
        public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
            throw new OperationNotSupportedException("listBindings");
        }

        @Override
        public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
            throw new OperationNotSupportedException("listBindings");
        }

        @Override
        public void destroySubcontext(String name) throws NamingException {
            throw new OperationNotSupportedException("destroySubcontext");
        }

        @Override
        public void destroySubcontext(Name name) throws NamingException {
            throw new OperationNotSupportedException("destroySubcontext");
        }

        @Override
        public Context createSubcontext(String name) throws NamingException {
            throw new OperationNotSupportedException("createSubcontext");
        }

        @Override
        public Context createSubcontext(Name name) throws NamingException {
            throw new OperationNotSupportedException("createSubcontext");
        }

        @Override
        public Object lookupLink(String name) throws NamingException {
            return lookup(name);
        }

        @Override
        public Object lookupLink(Name name) throws NamingException {
            return lookup(name);
        }

        @Override
        public NameParser getNameParser(String name) {
            return CompositeName::new;
        }

        @Override
        public NameParser getNameParser(Name name) {
            return CompositeName::new;
        }

        @Override
        public Name composeName(Name name, Name prefix) throws NamingException {
            return ((Name) prefix.clone()).addAll(name);
        }

        @Override
        public String composeName(String name, String prefix) {
            return prefix.isEmpty() ? name : prefix + "/" + name;
        }

        @Override
        public Object addToEnvironment(String propName, Object propVal) {
            return environment.put(propName, propVal);
        }

        @Override
        public Object removeFromEnvironment(String propName) {
            return environment.remove(propName);
        }

        @Override
        public Hashtable<?, ?> getEnvironment() {
            return (Hashtable<?, ?>) environment.clone();
        }

        @Override
        public void close() {
        }

        @Override
        public String getNameInNamespace() {
            return "";
        }
    }
}
