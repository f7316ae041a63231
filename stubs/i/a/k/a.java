// Stand-in for an expo module package (shrunk name): it adds nothing here.
package i.a.k;

public class a implements l.d.a.j.l_2 {
}
