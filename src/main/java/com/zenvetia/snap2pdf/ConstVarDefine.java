/*
 * Fallback version name shown by About when package lookup fails.
 */
package com.zenvetia.snap2pdf;

public class ConstVarDefine {

    public static final String VersionString = "1.0.0";
}
