// Stand-in for Google Play services' connection result (nothing connects here, so none is made).
package com.google.android.gms.common;

public final class ConnectionResult {
}
