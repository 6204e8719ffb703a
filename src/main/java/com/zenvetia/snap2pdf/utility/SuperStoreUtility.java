/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvetia.snap2pdf.utility;

public class SuperStoreUtility {
}
