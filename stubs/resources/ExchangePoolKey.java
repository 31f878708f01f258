// Stand-in for an unidentified obfuscated library class (pool key) (not served); holds what its callers give it.
package resources;

public class ExchangePoolKey {
}
