// Stand-in for Yandex MapKit's runtime (not served here): an error passed to listeners; its toString says what happened.
package com.yandex.runtime;

public interface Error {
}
