// Stand-in for unimodules' ReactModuleRegistryProvider (shrunk name): holds the expo packages.
package org.unimodules.adapters.react;

import java.util.List;

import l.d.a.j.l_2;

public class e_2 {
    public e_2(List<l_2> packages, List<?> singletonModules) {
    }
}
