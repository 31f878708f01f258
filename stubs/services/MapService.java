// Stand-in for an invented library name (not served): resolves requests.
package services;

public interface MapService {
    Object resolve(Object request);
}
