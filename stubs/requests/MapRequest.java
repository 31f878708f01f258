// Stand-in for an invented library name (not served): a request resolved by a MapService.
package requests;

public class MapRequest {
}
