// Stand-in for the appmetrica Flutter plugin's Pigeon classes (not served); called members only.
package io.appmetrica.analytics.flutter.pigeon;

public final class Pigeon {

    public interface AppMetricaConfigConverterPigeon {
        static void a(AppMetricaConfigConverterPigeon api, Object message, H2.l_2<Object> reply) {
        }
    }

    public interface InitialDeepLinkHolderPigeon {
        static void a(InitialDeepLinkHolderPigeon api, Object message, H2.l_2<Object> reply) {
        }
    }
}
