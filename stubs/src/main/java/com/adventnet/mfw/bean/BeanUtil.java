// Stand-in for the server framework's BeanUtil: the framework's beans by name. The task engine's
// "Scheduler" is the framework's own; any other name is looked up through JNDI, and a bean home found
// there (an object with a public no-argument create()) gives the bean that create() returns.
package com.adventnet.mfw.bean;

import java.lang.reflect.Method;

import javax.naming.InitialContext;

public final class BeanUtil {

    private BeanUtil() {
    }

    public static Object lookup(String name) throws Exception {
        if ("Scheduler".equals(name)) {
            return com.adventnet.taskengine.Scheduler.getInstance();
        }
        Object bound = new InitialContext().lookup(name);
        for (Class<?> type : bound.getClass().getInterfaces()) {
            Method create = createMethod(type);
            if (create != null) {
                return create.invoke(bound);
            }
        }
        Method create = createMethod(bound.getClass());
        return create != null ? create.invoke(bound) : bound;
    }

    private static Method createMethod(Class<?> type) {
        try {
            return type.getMethod("create");
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
