// Stand-in for an unidentified library's checked exception (obfuscated name k.g.a.a.n.c): a
// stream source refused the song.
package k.g.a.a.n;

public class c extends Exception {
    public c(String message) {
        super(message);
    }
}
