// Stand-in for the Kotlin runtime's Function3 (obfuscated name): a bare type, nothing is called on it.
package a4;

public interface q_2 {
}
