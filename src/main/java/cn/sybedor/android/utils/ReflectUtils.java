package cn.sybedor.android.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Calls the target's public method of that name whose parameters take the arguments (a null
     * argument fits any object parameter, a boxed one its primitive type), and returns its result.
     */
    public static Object invoke(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A primitive parameter takes its boxed type (int takes Integer): the zero of a
            // one-element primitive array, read back, is of that type.
            Class<?> type = types[i].isPrimitive()
                    ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
