/*
 * Holds the value the analytics flag resource must match to enable tracking.
 */
package com.talrezo.site1253722322;

public class CommonConstants {
	public static final String UMENG_OPEN = "open";
}
