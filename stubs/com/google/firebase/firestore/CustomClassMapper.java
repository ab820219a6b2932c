// Part of the Cloud Firestore stand-in (see FirebaseFirestore): turns objects into document data
// and back the way Firestore does. An object's properties are its public getters (getX, and isX
// for booleans); they are read back through its public setters, or, for a property that has a
// getter but no setter, through the field of that name. Numbers are stored as Long or Double,
// maps and lists as copies, other objects as maps of their properties.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CustomClassMapper {

    private CustomClassMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object object) {
        return (Map<String, Object>) serialize(object);
    }

    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys pass through String.valueOf, while the library rejects keys that are not
                // strings.
                map.put(String.valueOf(entry.getKey()), serialize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            // Sets and other collections become lists too, while the library serializes only
            // Lists.
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(serialize(item));
            }
            return list;
        }
        // Beans are read through public getters alone. Public fields, annotations such as @Exclude
        // and @PropertyName, and types like Timestamp or GeoPoint get no handling here. An array
        // comes out as an empty map, where the library throws.
        Map<String, Object> map = new HashMap<>();
        for (Method method : value.getClass().getMethods()) {
            String property = getterProperty(method);
            if (property != null) {
                map.put(property, serialize(invoke(method, value)));
            }
        }
        return map;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor", e);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String property = entry.getKey();
            Method setter = null;
            boolean hasGetter = false;
            for (Method method : type.getMethods()) {
                if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                        && method.getName().startsWith("set") && property.equals(decapitalize(method.getName().substring(3)))) {
                    setter = method;
                }
                hasGetter |= property.equals(getterProperty(method));
            }
            try {
                if (setter != null) {
                    setter.invoke(object, deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (hasGetter) {
                    Field field = findField(type, property);
                    if (field != null) {
                        field.setAccessible(true);
                        field.set(object, deserialize(entry.getValue(), field.getGenericType()));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set property " + property + " of " + type.getName(), e);
            }
        }
        return object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object deserialize(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value instanceof Number) {
            Number number = (Number) value;
            // Narrowed without a range check, while the library throws outside the 32-bit range.
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) return number.longValue();
            if (raw == double.class || raw == Double.class) return number.doubleValue();
            if (raw == float.class || raw == Float.class) return number.floatValue();
            return value;
        }
        if (value instanceof String && raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, (String) value);
        }
        // Element types of List<T> or Map<String, T> are not applied, so a list of beans comes
        // back as a list of maps, while the library converts each element.
        if (value instanceof Map && !Map.class.isAssignableFrom(raw) && raw != Object.class) {
            return toObject((Map<String, Object>) value, raw);
        }
        // Maps and lists are handed out as copies, so that changing them does not change the store.
        return serialize(value);
    }

    /** The property a public getter reads, or null when the method is not one. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        Class<?> returnType = method.getReturnType();
        if (name.startsWith("is") && name.length() > 2 && (returnType == boolean.class || returnType == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String decapitalize(String name) {
        return name.substring(0, 1).toLowerCase(Locale.US) + name.substring(1);
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object invoke(Method method, Object object) {
        try {
            return method.invoke(object);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read property " + method.getName() + " of " + object.getClass().getName(), e);
        }
    }
}
