// Stand-in for a shared_preferences plugin setting with its default (not served) (not served); holds what its callers give it.
package app.results;

public class DoubleSetting {
    public Object defaultValue;

    public DoubleSetting(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
