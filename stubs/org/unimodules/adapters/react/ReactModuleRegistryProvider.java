// Stand-in for unimodules' ReactModuleRegistryProvider: holds the expo packages.
package org.unimodules.adapters.react;

import java.util.List;

import org.unimodules.core.interfaces.Package;

public class ReactModuleRegistryProvider {
    public ReactModuleRegistryProvider(List<Package> packages, List<?> singletonModules) {
    }
}
