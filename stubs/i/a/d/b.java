// Stand-in for an expo module package (shrunk name): it adds nothing here.
package i.a.d;

public class b implements org.unimodules.core.interfaces.Package {
}
