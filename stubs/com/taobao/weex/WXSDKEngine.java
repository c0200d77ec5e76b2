// Stand-in for the Weex engine (a renderer, not rebuilt here): the registries of modules and components, and the two things the
// script would do with them: call a module method by name (the JS bridge) and create a component
// with its attributes. No script runs here.
package com.taobao.weex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new ConcurrentHashMap<>();
    private static IWXHttpAdapter sHttpAdapter;

    public static void initialize(Application application, IWXHttpAdapter httpAdapter) {
        // This only stores the application and the adapter, unlike the Weex engine's initialize,
        // which also starts its script framework.
        WXEnvironment.sApplication = application;
        sHttpAdapter = httpAdapter;
    }

    public static IWXHttpAdapter getHttpAdapter() {
        return sHttpAdapter;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        MODULES.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        COMPONENTS.put(type, componentClass);
        return true;
    }

    /** Reloads the script framework; there is none here. */
    public static void reload() {
    }

    /**
     * Calls a module method as the bridge does: the page's module instance, arguments converted to
     * the parameter types (a JSCallback parameter takes the given callback, or a new
     * SimpleJSCallback), uiThread methods on the main thread. Returns what the method returns.
     */
    public static Object callModuleMethod(WXSDKInstance instance, String module, String method, Object... args) throws Exception {
        Class<? extends WXModule> moduleClass = MODULES.get(module);
        if (moduleClass == null) {
            throw new IllegalArgumentException("no module registered as " + module);
        }
        final WXModule target = instance.getModule(module, moduleClass);
        Method jsMethod = null;
        for (Method candidate : moduleClass.getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(JSMethod.class)) {
                jsMethod = candidate;
            }
        }
        if (jsMethod == null) {
            throw new IllegalArgumentException(module + " has no method " + method);
        }
        final Method toCall = jsMethod;
        final Object[] converted = convert(toCall.getParameterTypes(), args);
        Callable<Object> call = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return toCall.invoke(target, converted);
            }
        };
        try {
            if (toCall.getAnnotation(JSMethod.class).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                FutureTask<Object> task = new FutureTask<>(call);
                new Handler(Looper.getMainLooper()).post(task);
                return task.get();
            }
            return call.call();
        } catch (InvocationTargetException | ExecutionException e) {
            Throwable cause = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }

    /** Creates a registered component and sets its attributes through its WXComponentProp setters. */
    public static WXComponent createComponent(WXSDKInstance instance, String type, String ref, Map<String, Object> attrs) throws Exception {
        Class<? extends WXComponent> componentClass = COMPONENTS.get(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        WXComponent component = componentClass
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData(ref, type));
        component.getHostView();
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            for (Method setter : componentClass.getMethods()) {
                WXComponentProp prop = setter.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(attr.getKey())) {
                    setter.invoke(component, convert(setter.getParameterTypes(), new Object[]{attr.getValue()}));
                }
            }
        }
        return component;
    }

    private static Object[] convert(Class<?>[] types, Object[] args) {
        Object[] converted = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args != null && i < args.length ? args[i] : null;
            Class<?> type = types[i];
            if (type == JSCallback.class) {
                converted[i] = arg instanceof JSCallback ? arg : new SimpleJSCallback();
            } else if (type == String.class && arg != null && !(arg instanceof String)) {
                converted[i] = arg instanceof Map ? new JSONObject((Map<?, ?>) arg).toString() : String.valueOf(arg);
            } else if (type == int.class || type == Integer.class) {
                converted[i] = arg instanceof Number ? ((Number) arg).intValue() : Integer.parseInt(String.valueOf(arg));
            } else if (type == boolean.class || type == Boolean.class) {
                converted[i] = arg instanceof Boolean ? arg : Boolean.parseBoolean(String.valueOf(arg));
            } else {
                converted[i] = arg;
            }
        }
        return converted;
    }
}
