// Stand-in for an unidentified library's exception (obfuscated name k.g.a.a.n.e), a kind of c: a
// stream source's reply could not be read.
package k.g.a.a.n;

public class e extends c {
    public e(String message) {
        super(message);
    }
}
