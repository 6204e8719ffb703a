/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.zenvetia.snap2pdf;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenvetia.snap2pdf.play.permission.C2D_MESSAGE";
    }
}
