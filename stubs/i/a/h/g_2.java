// Stand-in for an expo module package (shrunk name): it adds nothing here.
package i.a.h;

public class g_2 implements org.unimodules.core.interfaces.Package {
}
