// Stand-in for kotlinx.coroutines' Flow (obfuscated name): a bare type, nothing is called on it.
package n4;

public interface c_2 {
}
