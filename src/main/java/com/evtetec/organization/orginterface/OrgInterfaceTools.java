/*
 * Builds one bean of the given class per map through Access.setProperty.
 */
package com.evtetec.organization.orginterface;

import com.evtetec.db.Access;
import com.evtetec.exception.HorizonException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the maps of the organization selects into beans.
 */
public class OrgInterfaceTools {

	public static List mapListToObjectList(List<Map> maps, Class clazz) {
		List list = new ArrayList();
		try {
			for (Map<String, String> map : maps) {
				Object bean = clazz.newInstance();
				for (Map.Entry<String, String> e : map.entrySet()) {
					// A null value is skipped, leaving that property at the bean's default.
					if (e.getValue() != null) {
						Access.setProperty(bean, e.getKey(), e.getValue());
					}
				}
				list.add(bean);
			}
		} catch (Exception e) {
			throw new HorizonException("cannot make " + clazz.getName(), e);
		}
		return list;
	}
}
