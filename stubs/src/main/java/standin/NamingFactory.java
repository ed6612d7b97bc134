/*
 * Stands in for the application server's naming service: ActiveMQ's JNDI factory, which gives the
 * connection factory and queues named in the environment, plus the homes that the host binds.
 */
package standin;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.ReadOnlyContext;

public class NamingFactory extends ActiveMQInitialContextFactory {
    static final Map<String, Object> HOMES = new ConcurrentHashMap<>();

    @Override
    protected ReadOnlyContext createContext(Hashtable environment, Map<String, Object> data) {
        data.putAll(HOMES);
        return super.createContext(environment, data);
    }
}
