package com.evtetec.dict;

import com.evtetec.db.Access;
import com.evtetec.module.Dict;

import java.util.Arrays;
import java.util.List;

/**
 * The dictionary (TS_HORIZON_DICT) of the current tenant.
 */
public class DictUtil {

	/** The entries under the entry of the code. */
	public static List getLowerDictsByCode(String dictCode) {
		return Access.getMultiObject("SELECT C.* FROM TS_HORIZON_DICT C, TS_HORIZON_DICT P WHERE C.PARENT_ID=P.ID AND P.DICT_CODE=? ORDER BY C.ORDER_NO",
				Arrays.asList(dictCode), Dict.class);
	}
}
