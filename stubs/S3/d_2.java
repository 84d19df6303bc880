// Stand-in for the Kotlin runtime's Continuation (obfuscated name): a bare type, nothing is called on it.
package S3;

public interface d_2 {
}
