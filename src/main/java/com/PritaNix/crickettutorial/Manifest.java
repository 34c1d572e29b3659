package com.PritaNix.crickettutorial;

/**
A class to hold extra permission that are needed for GCM.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Must match the permission name declared for this package so that GCM messages are
         * accepted.
         */
        public static final String C2D_MESSAGE = "com.PritaNix.crickettutorial.permission.C2D_MESSAGE";
    }
}
