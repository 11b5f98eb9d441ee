/* Stand-in for the code-generation host's class of this name: the host cannot be had here (see README). */
package research.ch.cern.unicos.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's core beans, such as the ITechnicalParameters of the loaded application.
 */
public final class CoreManager {

    private static final CoreManager CORE_BEANS_FACTORY = new CoreManager();

    private final Map<Class<?>, Object> beans = new ConcurrentHashMap<>();

    private CoreManager() {
    }

    public static CoreManager getCoreBeansFactory() {
        return CORE_BEANS_FACTORY;
    }

    public <T> T getBean(Class<T> type) {
        Object bean = beans.get(type);
        if (bean == null) {
            throw new IllegalStateException("No core bean of type " + type.getName() + ": no application is loaded");
        }
        return type.cast(bean);
    }

    public <T> void registerBean(Class<T> type, T bean) {
        beans.put(type, bean);
    }
}
