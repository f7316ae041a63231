// Stand-in for an expo module package (shrunk name): it adds nothing here.
package i.a.k;

public class a implements org.unimodules.core.interfaces.Package {
}
