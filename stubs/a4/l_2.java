// Stand-in for the Kotlin runtime's Function1 (obfuscated name): a bare type, nothing is called on it.
package a4;

public interface l_2 {
}
