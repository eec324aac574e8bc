package com.adventnet.netflow.ipsla;

import java.util.Iterator;
import java.util.Properties;

/**
 * A result row read from PostgreSQL. PostgreSQL folds unquoted column labels to lower case
 * ("as TOTALATTEMPTS" comes back as "totalattempts"), so keys are matched ignoring case and
 * callers keep the labels their queries wrote.
 */
public class PostgresProperties extends Properties {

	// The stored key that equals key ignoring case, or null.
	private Object findKey(Object key) {
		if (super.containsKey(key)) {
			return key;
		}
		if (key instanceof String) {
			for (Iterator it = keySet().iterator(); it.hasNext();) {
				Object k = it.next();
				if (k instanceof String && ((String) k).equalsIgnoreCase((String) key)) {
					return k;
				}
			}
		}
		return null;
	}

	@Override
	public synchronized Object get(Object key) {
		Object k = findKey(key);
		return k == null ? null : super.get(k);
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return findKey(key) != null;
	}

	/**
	 * A key that differs only in case replaces the stored one.
	 */
	@Override
	public synchronized Object put(Object key, Object value) {
		Object k = findKey(key);
		Object old = (k == null || k.equals(key)) ? null : super.remove(k);
		Object prev = super.put(key, value);
		return prev != null ? prev : old;
	}

	@Override
	public synchronized Object remove(Object key) {
		Object k = findKey(key);
		return k == null ? null : super.remove(k);
	}

	@Override
	public String getProperty(String key) {
		Object value = get(key);
		return (value instanceof String) ? (String) value : null;
	}
}
