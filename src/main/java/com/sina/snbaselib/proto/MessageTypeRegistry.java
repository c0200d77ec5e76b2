/*
 * Keeps one process-wide record of protobuf message descriptors and their generated Java classes,
 * so callers can turn a full type name into a class and get a JSON type registry. Descriptors come
 * in through register, either a whole file or one message, and nested types are always walked too.
 * registerClass adds a class, registers its descriptor, then recurses into its nested message
 * classes. getTypeRegistry builds its cached TypeRegistry from the descriptor map. getMessageType
 * can load classes for a name known only by descriptor. Both maps are read or changed only inside
 * methods synchronized on the singleton.
 */
package com.sina.snbaselib.proto;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.Message;
import com.google.protobuf.TypeRegistry;
import com.sina.snbaselib.log.SinaLog;

import java.util.HashMap;
import java.util.Map;

public class MessageTypeRegistry {
    /**
     * volatile lets the unlocked fast path in getInstance see a fully built instance that another
     * thread published inside the lock.
     */
    private static volatile MessageTypeRegistry sInstance;

    /**
     * Null means stale: any newly added descriptor clears it, and the next getTypeRegistry
     * rebuilds it.
     */
    private TypeRegistry typeRegistry = null;
    private final Map<String, Descriptor> descriptors = new HashMap<>();
    /**
     * A bimap rejects two names mapping to the same class; forcePut below drops any older entry
     * that held this class instead of throwing.
     */
    private final BiMap<String, Class<? extends Message>> messageTypes = HashBiMap.create();

    public static MessageTypeRegistry getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (MessageTypeRegistry.class) {
            if (sInstance == null) {
                sInstance = new MessageTypeRegistry();
                logD("MessageTypeRegistry launched.");
            }
        }

        return sInstance;
    }

    private MessageTypeRegistry() {
    }

    public void register(FileDescriptor fileDescriptor) {
        if (fileDescriptor == null) {
            throw new RuntimeException("Invalid file descriptor");
        }

        logD("Registering proto file : %s", fileDescriptor.getFullName());
        for (Descriptor descriptor : fileDescriptor.getMessageTypes()) {
            register(descriptor);
        }
    }

    public synchronized void register(Descriptor descriptor) {
        if (descriptor == null) {
            throw new RuntimeException("Invalid message descriptor");
        }

        // An already known name returns early, so a descriptor is never replaced and its nested
        // types are not walked twice.
        if (descriptors.containsKey(descriptor.getFullName())) {
            return;
        }

        logD("Registering proto message : %s", descriptor.getFullName());
        descriptors.put(descriptor.getFullName(), descriptor);
        // Clearing the cache makes the next getTypeRegistry include this descriptor.
        typeRegistry = null; // will be rebuilt

        for (Descriptor d : descriptor.getNestedTypes()) {
            register(d);
        }
    }

    public void registerClassesInProtoFile(FileDescriptor fileDescriptor) {
        if (fileDescriptor == null) {
            throw new RuntimeException("Invalid file descriptor");
        }

        logD("Registering classes in proto file: %s", fileDescriptor.getFullName());
        for (Descriptor descriptor : fileDescriptor.getMessageTypes()) {
            // Only top-level types are resolved here, since registerClass reaches nested classes
            // itself. A name with no matching class throws from ProtoUtils.getJavaType, which
            // stops the rest of the loop.
            Class<? extends Message> messageType = resolveJavaType(descriptor.getFullName());
            registerClass(messageType);
        }
    }

    public synchronized void registerClass(Class<? extends Message> messageType) {
        if (messageType == null) {
            return;
        }

        // Reflection failures are logged in getDescriptor and come back as null, so such a class
        // is skipped silently.
        Descriptor descriptor = ProtoUtils.getDescriptor(messageType);
        if (descriptor == null) {
            return;
        }

        // This checks the class map, not the descriptor map, so a message already registered only
        // by descriptor still gets its class recorded.
        if (messageTypes.containsKey(descriptor.getFullName())) {
            return;
        }

        logD("Registering proto class: %s", messageType.getName());
        register(descriptor);
        messageTypes.forcePut(descriptor.getFullName(), messageType);

        // Generated builders are not Message subtypes, so the isAssignableFrom test keeps only
        // nested message classes.
        Class<?>[] classes = messageType.getDeclaredClasses();
        for (Class<?> c : classes) {
            if (Message.class.isAssignableFrom(c)) {
                registerClass((Class<? extends Message>) c);
            }
        }
    }

    private Class<? extends Message> resolveJavaType(String fullName) {
        return ProtoUtils.getJavaType(fullName);
    }

    synchronized TypeRegistry getTypeRegistry() {
        if (typeRegistry == null) {
            typeRegistry = TypeRegistry.newBuilder().add(descriptors.values()).build();
        }

        return typeRegistry;
    }

    synchronized Class<? extends Message> getMessageType(String fullName) {
        if (fullName == null) {
            return null;
        }
        Class msgType = messageTypes.get(fullName);
        // Fallback when the name is known only as a descriptor, for example one added by
        // register(FileDescriptor). It loads every top-level class of that descriptor's file and
        // then retries. The nested synchronized calls re-enter the same lock.
        if (msgType == null && descriptors.containsKey(fullName)) {
            registerClassesInProtoFile(descriptors.get(fullName).getFile());
            msgType = messageTypes.get(fullName);
        }

        return msgType;
    }

    private static void logD(String format, Object... args) {
        SinaLog.d(ProtoLogT.ProtoRegistry, String.format(format, args));
    }
}
