// Stand-in for Google Play services' analytics Tracker, which no registry here serves.
package com.google.android.gms.analytics;

public class Tracker {
}
