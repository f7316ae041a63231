// Stand-in for unimodules' Package interface (shrunk name): an expo module package.
package l.d.a.j;

public interface l_2 {
}
