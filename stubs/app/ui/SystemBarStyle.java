// Stand-in for an androidx.activity internal SystemBarStyle under the name app/ui uses (not reachable in the served AAR); passed through as it is.
package app.ui;

public class SystemBarStyle {
}
