/*
 * Stand-in for Expo's ReactActivityDelegateWrapper. It wraps the app's delegate and, on the
 * activity's create, calls onCreate of every ReactActivityLifecycleListener that the app's
 * packages create. The packages come, as with Expo, from the app's autolinked package list
 * expo.modules.ExpoModulesPackageList, found by name.
 */
package expo.modules;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import expo.modules.core.interfaces.Package;
import expo.modules.core.interfaces.ReactActivityLifecycleListener;

import java.util.List;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {

  private static final String PACKAGE_LIST = "expo.modules.ExpoModulesPackageList";

  private final ReactActivity activity;
  private final ReactActivityDelegate delegate;

  public ReactActivityDelegateWrapper(ReactActivity activity, boolean isNewArchitectureEnabled,
                                      ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    this.activity = activity;
    this.delegate = delegate;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    for (Package expoPackage : packages()) {
      for (ReactActivityLifecycleListener listener
          : expoPackage.createReactActivityLifecycleListeners(activity)) {
        listener.onCreate(activity, savedInstanceState);
      }
    }
    delegate.onCreate(savedInstanceState);
  }

  @SuppressWarnings("unchecked")
  private static List<Package> packages() {
    try {
      return (List<Package>) Class.forName(PACKAGE_LIST).getMethod("getPackageList").invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("No autolinked package list " + PACKAGE_LIST, e);
    }
  }
}
