/*
 * Static helpers for protobuf messages: JSON and binary conversion, Any packing, and reading
 * fields by name. Both JSON paths use MessageTypeRegistry's TypeRegistry, so Any contents of
 * registered types can be printed and parsed. Builders come from the generated static newBuilder,
 * called through reflection on either a given class or a class found by full name in the registry.
 * Parse and print failures in the converters are logged and turned into null results. loadFields
 * copies message values into a plain object's fields by following dotted key paths, and each
 * lookup also searches the chain of "base" sub-messages.
 */
package com.sina.snbaselib.proto;

import com.google.protobuf.Any;
import com.google.protobuf.Descriptors;
import com.google.protobuf.MapEntry;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.sina.snbaselib.SNTextUtils;
import com.sina.snbaselib.log.SinaLog;
import com.sina.snbaselib.proto.annotation.ProtoMapping;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtoUtils {

    /**
     * Added in front of a proto full name to get the Java class name, e.g. "a.B" becomes
     * "com.sina.proto.a.B".
     */
    private static final String PACKAGE_NAME_TO_PROTO = "com.sina.proto.";

    /*
        ######################################################################################################
        ##############################                  JSON                       ###########################
        ######################################################################################################
     */

    public static String toJson(Message message) {
        if (message == null) {
            return null;
        }

        String response = null;

        try {
            // The registry's TypeRegistry lets the printer expand Any fields holding registered
            // types. Any print error is logged and null is returned.
            response = JsonFormat.printer()
                    .usingTypeRegistry(MessageTypeRegistry.getInstance().getTypeRegistry())
                    .print(message);
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "Error in json-print " + message.toString());
        }

        return response;
    }

    public static String toJson(String name, byte[] data) {
        Message.Builder builder = getMessageBuilder(name);
        if (builder == null) {
            SinaLog.w(ProtoLogT.ProtoUtils, "Cannot get message builder from full name: " + name);
            return null;
        }

        try {
            // A decode error here is logged without its exception and gives null. A print failure
            // inside toJson also gives null.
            builder.mergeFrom(data);
            return toJson(builder.build());
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, "Error in json-print " + name);
        }
        return null;
    }

    public static String toJson(String name, InputStream inputStream) {
        Message.Builder builder = getMessageBuilder(name);
        if (builder == null) {
            SinaLog.w(ProtoLogT.ProtoUtils, "Cannot get message builder from full name: " + name);
            return null;
        }

        try {
            builder.mergeFrom(inputStream);
            return toJson(builder.build());
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "Error in json-print " + name);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Message> T fromJson(String jsonContent, Class<T> messageType) {
        // The default charset is used to encode here and to decode in the overload, so the two
        // match. A null jsonContent throws NullPointerException at this line.
        Charset charset = Charset.defaultCharset();
        return fromJson(new ByteArrayInputStream(jsonContent.getBytes(charset)), charset, messageType);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Message> T fromJson(InputStream jsonStream, Charset charset, Class<T> messageType) {
        Message.Builder builder = getMessageBuilder(messageType);
        if (builder == null) {
            SinaLog.w(ProtoLogT.ProtoUtils, "Cannot get message builder from type: " + messageType.getName());
            return null;
        }

        try {
            // ignoringUnknownFields skips JSON keys that match no field instead of failing the
            // whole parse.
            JsonFormat.parser().usingTypeRegistry(MessageTypeRegistry.getInstance().getTypeRegistry())
                    .ignoringUnknownFields().merge(new InputStreamReader(jsonStream, charset), builder);
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "Error in parsing json stream for type: " + messageType.getName());
            return null;
        }

        return (T) builder.build();
    }

    /*
        ######################################################################################################
        ##############################            Proto Descriptor/Type            ###########################
        ######################################################################################################
     */

    public static String getFullName(String typeUrl) {
        // Keeps the text after the last slash, e.g. "host/pkg.Msg" gives "pkg.Msg". A URL with no
        // slash splits into one slice and gives null.
        if (SNTextUtils.isEmpty(typeUrl)) {
            return null;
        }
        String[] slices = typeUrl.split("/");
        return slices.length < 2 ? null : slices[slices.length - 1];
    }

    public static Descriptors.Descriptor getDescriptor(Class<? extends Message> messageType){
        try {
            // getDeclaredMethod looks only at this exact class, so the class must declare the
            // static getDescriptor itself. invoke(null) works because the method is static.
            Method m = messageType.getDeclaredMethod("getDescriptor");
            m.setAccessible(true);
            return (Descriptors.Descriptor)m.invoke(null);
        } catch (NoSuchMethodException e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "No such method : Message.getDescriptor");
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "Error in invoking Message.getDescriptor");
        }

        return null;
    }

    static Class<? extends Message> getJavaType(String protoTypeName) {
        String javaType = PACKAGE_NAME_TO_PROTO + protoTypeName;
        try {
            // The unchecked cast does not check that the loaded class is really a Message. Only
            // ClassNotFoundException is wrapped, and it is rethrown as a RuntimeException.
            return (Class<? extends Message>) Class.forName(javaType);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Failed to load proto class " + javaType, e);
        }
    }

    public static Message.Builder getMessageBuilder(Class<? extends Message> messageType) {
        try {
            // Same reflective static call as getDescriptor, here for the generated newBuilder
            // factory.
            Method m = messageType.getDeclaredMethod("newBuilder");
            m.setAccessible(true);
            return (Message.Builder) m.invoke(null);
        } catch (NoSuchMethodException e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "No such method : Message.newBuilder");
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "Error in invoking Message.newBuilder");
        }

        return null;
    }

    public static Message.Builder getMessageBuilder(String name) {
        // The lookup may load every class in the type's proto file through the registry, and a
        // name without a matching class throws from there.
        Class<? extends Message> messageType = MessageTypeRegistry.getInstance().getMessageType(name);
        if (messageType == null) {
            SinaLog.w(ProtoLogT.ProtoUtils, "Cannot get message type from full name: " + name);
            return null;
        }

        return getMessageBuilder(messageType);
    }

    /*
        ######################################################################################################
        ##############################             BINARY FORMAT               ###############################
        ######################################################################################################
     */

    public static <T extends Message> T buildMessage(InputStream inputStream, Class<T> messageType) {
        Message.Builder builder = getMessageBuilder(messageType);
        if (builder == null) {
            SinaLog.w(ProtoLogT.ProtoUtils, "Cannot get message builder from type: " + messageType.getName());
            return null;
        }

        try {
            // Reads the stream to its end. Any decode or build failure is caught and gives null.
            builder.mergeFrom(inputStream);
            return (T) builder.build();
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "Error in parsing stream to type: " + messageType.getName());
            return null;
        }
    }

    /**
     * Alloc {@link Any} and pack a {@link Message} in it
     * @param message {@link Message}
     * @return {@link Any}
     */
    public static Any pack(Message message) {
        // Any.pack builds a type URL of prefix, slash, then full name, which unpack splits back
        // with getFullName.
        return Any.pack(message);
    }

    public static <T extends Message> T unpack(Any any) {
        String name = getFullName(any.getTypeUrl());
        if (name == null) {
            SinaLog.w(ProtoLogT.ProtoUtils, "Cannot parse full name from typeUrl: " + any.getTypeUrl());
            return null;
        }

        // A type unknown to the registry gives null with no log here, though
        // getMessageBuilder(String) would log it.
        Class<? extends Message> messageType = MessageTypeRegistry.getInstance().getMessageType(name);
        if (messageType == null) {
            return null;
        }
        try {
            // Any.unpack checks the type URL against the class. The cast to T is unchecked, so a
            // caller expecting the wrong type gets a ClassCastException at its own assignment.
            return (T) any.unpack(messageType);
        } catch (Exception e) {
            SinaLog.w(ProtoLogT.ProtoUtils, e, "Error in unpacking Any message : " + any.toString());
        }

        return null;
    }

    /*
        ######################################################################################################
        ##############################             Field                       ###############################
        ######################################################################################################
     */

    @SuppressWarnings("unchecked")
    public static <R> R getFieldInHierarchy(Message message, String name) {
        if (message == null) {
            return null;
        }
        // Looks in the message first, then recurses into its "base" field when that field is a
        // message. E.g. asking for "id" on a message that has no "id" set but has a base with one
        // returns base.id. Map and repeated fields are never null, even when empty, so they stop
        // the search at the first level that declares them.
        R value = getField(message, name);
        if (value != null) {
            return value;
        }

        Object base = getField(message, "base");
        if (base instanceof Message) {
            return getFieldInHierarchy((Message) base, name);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static <R> R getFieldInHierarchy(Message message, String name, R defValue) {
        // The default applies only when the whole base chain yields null.
        R v = getFieldInHierarchy(message, name);
        return v != null ? v : defValue;
    }

    @SuppressWarnings("unchecked")
    public static <R> R getField(Message message, String name) {
        if (message != null && name != null) {
            // findFieldByName matches the name in the .proto file, not the JSON or Java camel-case
            // name.
            Descriptors.FieldDescriptor fd = message.getDescriptorForType().findFieldByName(name);
            if (fd == null) {
                return null;
            }

            if (fd.isMapField()) {
                Map<Object, Object> map = new HashMap<>();
                // Through reflection, a map field is read as a list of MapEntry. It is copied into
                // a HashMap, where the last entry wins for a repeated key, and returned read-only.
                List<MapEntry> entries = (List<MapEntry>) message.getField(fd);
                for (MapEntry e : entries) {
                    map.put(e.getKey(), e.getValue());
                }
                return (R)Collections.unmodifiableMap(map);
            } else if (fd.isRepeated()) {
                // Repeated fields come back as a read-only view, which is empty rather than null
                // when nothing is set.
                return (R)Collections.unmodifiableList((List<?>) message.getField(fd));
            } else {
                // Without hasField presence the value is null. For proto3 scalars without
                // presence, a default such as 0 or "" also reports absent and so returns null.
                if (message.hasField(fd)) {
                    return (R) message.getField(fd);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <R> R getField(Message message, String name, R defValue) {
        R v = getField(message, name);
        return v != null ? v : defValue;
    }

    @SuppressWarnings("unchecked")
    private static void loadField(Object target, Field targetField, Object source, String keyPath) throws IllegalAccessException {
        // The limit of 2 splits off only the first key, e.g. "a.b.c" gives ["a", "b.c"].
        String[] keys = keyPath.split("\\.", 2);
        Object value;

        if (source instanceof Message) {
            // Message sources use the base-chain lookup. Map sources, such as a map field reached
            // earlier in the path, use a plain key lookup.
            value = getFieldInHierarchy((Message) source, keys[0]);
        } else if (source instanceof Map) {
            value = ((Map<String, Object>) source).get(keys[0]);
        } else {
            throw new RuntimeException(String.format(
                    "Unsupported source type : %s, only Message or Map is allowed.",
                    source.getClass()));
        }

        // A missing value leaves the target field unchanged, and the remaining path is dropped.
        if (value == null) {
            SinaLog.w(ProtoLogT.ProtoUtils, String.format("Failed to find field : %s", keyPath));
            return;
        }

        if (keys.length == 1) {
            targetField.setAccessible(true);
            // A value whose type does not fit the field makes set throw. loadFields catches that
            // and logs it.
            targetField.set(target, value);
        } else {
            // Each step of the path must give a Message or a Map, or the check above throws for
            // the next key.
            loadField(target, targetField, value, keys[1]);
        }
    }

    public static void loadFields(Object target, Message source) {
        // Mask: STATIC | FINAL
        int mask = Modifier.STATIC | Modifier.FINAL;
        // Static and final fields are excluded by the mask, so only instance fields that can be
        // assigned are filled.
        Map<String, Field> fields = getAllField(target.getClass(), mask);
        for (Map.Entry<String, Field> e : fields.entrySet()) {
            Field targetField = e.getValue();
            String keyPath = e.getKey();

            // The annotation's value replaces the default key path, which is the Java field name
            // used as a proto field name.
            ProtoMapping mapping = targetField.getAnnotation(ProtoMapping.class);
            if (mapping != null) {
                keyPath = mapping.value();
            }

            try {
                loadField(target, targetField, source, keyPath);
            } catch (Exception ex) {
                SinaLog.w(ProtoLogT.ProtoUtils, ex, String.format("Error in setting field : %s", targetField.toString()));
            }
        }
    }

    /**
     * Get all {@link Field} of a class(search in superclass).
     * @param type Target class
     * @param mask Fields having any bit of this mask in {@link Field#getModifiers} are skipped
     * @return Map of field name to field
     */
    private static Map<String, Field> getAllField(Class type, int mask) {
        if (type == null) {
            return Collections.emptyMap();
        }

        Map<String, Field> fields = new HashMap<>();
        // Walks from the given class up to Object. A superclass is visited after its subclass, so
        // a superclass field with the same name replaces the subclass entry in the map.
        while (!Object.class.getName().equals(type.getName())) {
            for (Field f : type.getDeclaredFields()) {
                if ((f.getModifiers() & mask) == 0) {
                    fields.put(f.getName(), f);
                }
            }
            type = type.getSuperclass();
        }
        return fields;
    }
}
