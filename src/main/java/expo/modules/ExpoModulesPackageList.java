package expo.modules;

import expo.modules.core.interfaces.Package;
import expo.modules.rtlhandler.RTLHandlerPackage;

import java.util.Collections;
import java.util.List;

/**
 * The app's Expo modules, as autolinking lists them.
 */
public class ExpoModulesPackageList {

  public static List<Package> getPackageList() {
    return Collections.singletonList(new RTLHandlerPackage());
  }
}
