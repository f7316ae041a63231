// Stand-in for an expo module package (shrunk name): it adds nothing here.
package i.a.a.a;

public class b implements org.unimodules.core.interfaces.Package {
}
