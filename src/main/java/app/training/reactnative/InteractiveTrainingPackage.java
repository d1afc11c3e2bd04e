/*
 * Registers the interactive training native module with React Native. Each createNativeModules
 * call returns a new list holding one new InterActiveTrainingModule built on the given context,
 * and createViewManagers supplies no view managers.
 */
package app.training.reactnative;

import com.elmetra.tvsport.trainning.reactnative.InterActiveTrainingModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InteractiveTrainingPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> list = new ArrayList<>();
        InterActiveTrainingModule module = new InterActiveTrainingModule(reactContext);
        list.add(module);
        return list;
    }
}
