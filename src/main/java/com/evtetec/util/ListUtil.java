/*
 * Treats a null list and an empty list the same.
 */
package com.evtetec.util;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtil {

	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}
}
