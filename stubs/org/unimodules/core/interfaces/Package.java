// Stand-in for unimodules' Package interface: an expo module package.
package org.unimodules.core.interfaces;

public interface Package {
}
