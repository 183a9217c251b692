// Stand-in for an unidentified React Native community package (the app's obfuscated zg.a_2; nothing in the Java code says which npm module it is): its Android code ships only inside the npm package and is not served by
// Maven Central. A plain ReactPackage with no native modules or view managers, so the app's
// React Native host can list it; the JavaScript side is not part of this project either.
package zg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class a_2 implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
