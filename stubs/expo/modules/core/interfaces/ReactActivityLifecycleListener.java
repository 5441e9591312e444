/*
 * Stand-in for Expo's ReactActivityLifecycleListener: told of the React activity's create.
 */
package expo.modules.core.interfaces;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

public interface ReactActivityLifecycleListener {
  default void onCreate(Activity activity, @Nullable Bundle savedInstanceState) {
  }
}
