/*
 * Stand-in for React Native's ReactInstanceManager (the React Native Android SDK is not served here, and its
 * JavaScript engine is native): it runs the bundle file on Rhino on its own "mqt_js" thread. The script reaches
 * each package's native modules as NativeModules.NAME (a method marked @ReactMethod is a function; one taking a
 * Promise returns a JS Promise, settled when the module resolves or rejects it), registers what Java calls with
 * BatchedBridge.registerCallableModule(name, object), and receives CatalystInstance.callFunction calls there.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    private static final String TAG = "ReactNativeJS";

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Application application;
        private Activity activity;
        private String bundleFile;
        private final List<ReactPackage> packages = new ArrayList<>();

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setCurrentActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setJSBundleFile(String file) {
            this.bundleFile = file;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        /**
         * The flag is dropped, while React Native uses it to turn on its developer support.
         */
        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        /**
         * The state is dropped: the context is always resumed with the builder's activity at
         * creation, where React Native starts it in the given state.
         */
        public Builder setInitialLifecycleState(LifecycleState state) {
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }

    private final Builder builder;
    private final List<ReactInstanceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Scriptable> callableModules = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile ReactContext currentReactContext;
    private HandlerThread jsThread;
    private Handler jsHandler;
    private Context cx;
    private Scriptable scope;

    private ReactInstanceManager(Builder builder) {
        this.builder = builder;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public void createReactContextInBackground() {
        final ReactApplicationContext reactContext = new ReactApplicationContext(builder.application);
        reactContext.onHostResume(builder.activity);
        reactContext.initializeWithInstance(new CatalystInstance() {
            @Override
            public void callFunction(String module, String method, NativeArray arguments) {
                ReactInstanceManager.this.callFunction(module, method, arguments);
            }
        });
        jsThread = new HandlerThread("mqt_js");
        jsThread.start();
        jsHandler = new Handler(jsThread.getLooper());
        jsHandler.post(() -> {
            cx = Context.enter();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            scope = cx.initStandardObjects();
            Scriptable modules = cx.newObject(scope);
            for (ReactPackage reactPackage : builder.packages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    ScriptableObject.putProperty(modules, module.getName(), moduleObject(module));
                }
            }
            ScriptableObject.putProperty(scope, "NativeModules", modules);
            Scriptable bridge = cx.newObject(scope);
            ScriptableObject.putProperty(bridge, "registerCallableModule", new BaseFunction() {
                @Override
                public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                    callableModules.put(Context.toString(args[0]), (Scriptable) args[1]);
                    return Undefined.instance;
                }
            });
            ScriptableObject.putProperty(scope, "BatchedBridge", bridge);
            try (Reader reader = new FileReader(builder.bundleFile)) {
                cx.evaluateReader(scope, reader, builder.bundleFile, 1, null);
                cx.processMicrotasks();
            } catch (Exception e) {
                Log.e(TAG, "bundle " + builder.bundleFile + " failed", e);
                return;
            }
            uiHandler.post(() -> {
                currentReactContext = reactContext;
                for (ReactInstanceEventListener listener : listeners) {
                    listener.onReactContextInitialized(reactContext);
                }
            });
        });
    }

    /**
     * Modules are not told of the teardown here, unlike React Native, which destroys the context
     * and its modules.
     */
    public void destroy() {
        currentReactContext = null;
        if (jsThread != null) {
            jsHandler.post(Context::exit);
            jsThread.quitSafely();
        }
    }

    private void callFunction(String module, String method, NativeArray arguments) {
        jsHandler.post(() -> {
            Scriptable target = callableModules.get(module);
            Object function = target == null ? null : ScriptableObject.getProperty(target, method);
            // Only logged here; React Native's JS bridge raises an error for a call to a module
            // not registered as callable.
            if (!(function instanceof Function)) {
                Log.e(TAG, module + "." + method + " is not a registered callable function");
                return;
            }
            List<Object> list = arguments.toList();
            Object[] args = new Object[list.size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = toJs(list.get(i));
            }
            try {
                ((Function) function).call(cx, scope, target, args);
                cx.processMicrotasks();
            } catch (RuntimeException e) {
                Log.e(TAG, module + "." + method + " threw", e);
            }
        });
    }

    /** The script's view of a native module: one function per @ReactMethod method. */
    private Scriptable moduleObject(NativeModule module) {
        Scriptable object = cx.newObject(scope);
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class)) {
                ScriptableObject.putProperty(object, method.getName(), new BaseFunction() {
                    @Override
                    public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                        return invoke(module, method, args);
                    }
                });
            }
        }
        return object;
    }

    private Object invoke(NativeModule module, Method method, Object[] jsArgs) {
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean withPromise = types.length > 0 && types[types.length - 1] == Promise.class;
        int plain = withPromise ? types.length - 1 : types.length;
        for (int i = 0; i < plain; i++) {
            // Missing arguments turn into null, while React Native refuses a call whose argument
            // count differs from the method's.
            args[i] = toJava(i < jsArgs.length ? jsArgs[i] : null, types[i]);
        }
        if (!withPromise) {
            // The method runs at once on the script's thread and its result is dropped; React
            // Native queues the call to its native modules thread.
            call(module, method, args);
            return Undefined.instance;
        }
        Function promiseType = (Function) ScriptableObject.getProperty(scope, "Promise");
        return promiseType.construct(cx, scope, new Object[]{new BaseFunction() {
            @Override
            public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] settle) {
                Function resolve = (Function) settle[0];
                Function reject = (Function) settle[1];
                args[plain] = new Promise() {
                    @Override
                    public void resolve(Object value) {
                        settle(resolve, value);
                    }

                    @Override
                    public void reject(String code, String message) {
                        // Rejects with a plain string, where React Native rejects with an Error
                        // that carries the code and message.
                        settle(reject, code + ": " + message);
                    }
                };
                ReactInstanceManager.this.call(module, method, args);
                return Undefined.instance;
            }
        }});
    }

    /** Calls the JS promise's resolve or reject with value on the script's thread. */
    private void settle(Function settler, Object value) {
        jsHandler.post(() -> {
            settler.call(cx, scope, scope, new Object[]{toJs(value)});
            cx.processMicrotasks();
        });
    }

    private void call(NativeModule module, Method method, Object[] args) {
        try {
            method.invoke(module, args);
        } catch (Exception e) {
            throw new RuntimeException(module.getName() + "." + method.getName(), e);
        }
    }

    private static Object toJava(Object v, Class<?> type) {
        if (v == null || v instanceof Undefined) {
            return null;
        }
        if (type == String.class) return Context.toString(v);
        if (type == Integer.class || type == int.class) return (int) Context.toNumber(v);
        if (type == Double.class || type == double.class) return Context.toNumber(v);
        if (type == Boolean.class || type == boolean.class) return Context.toBoolean(v);
        return toNative(v);
    }

    private static Object toNative(Object v) {
        if (v == null || v instanceof Undefined) return null;
        if (v instanceof org.mozilla.javascript.NativeArray) {
            org.mozilla.javascript.NativeArray array = (org.mozilla.javascript.NativeArray) v;
            WritableNativeArray out = new WritableNativeArray();
            for (int i = 0; i < array.getLength(); i++) {
                out.toList().add(toNative(array.get(i, array)));
            }
            return out;
        }
        // A function passed from the script becomes null, so a method taking a Callback gets null
        // where React Native would give a working Callback.
        if (v instanceof Function) return null;
        if (v instanceof ScriptableObject) {
            ScriptableObject object = (ScriptableObject) v;
            WritableNativeMap out = new WritableNativeMap();
            for (Object id : object.getIds()) {
                out.toMap().put(String.valueOf(id), toNative(ScriptableObject.getProperty(object, String.valueOf(id))));
            }
            return out;
        }
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof CharSequence) return v.toString();
        return v;
    }

    private Object toJs(Object v) {
        if (v instanceof NativeMap) {
            Scriptable object = cx.newObject(scope);
            for (Map.Entry<String, Object> e : ((NativeMap) v).toMap().entrySet()) {
                ScriptableObject.putProperty(object, e.getKey(), toJs(e.getValue()));
            }
            return object;
        }
        if (v instanceof NativeArray) {
            List<Object> list = ((NativeArray) v).toList();
            Object[] items = new Object[list.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = toJs(list.get(i));
            }
            return cx.newArray(scope, items);
        }
        if (v instanceof Number && !(v instanceof Double)) return ((Number) v).doubleValue();
        return v;
    }
}
