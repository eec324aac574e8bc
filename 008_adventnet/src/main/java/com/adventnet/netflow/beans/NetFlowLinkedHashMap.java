package com.adventnet.netflow.beans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The addresses the reports have resolved to DNS names, shared by all of them. It holds at most
 * MAX_SIZE names; adding one more drops the one resolved longest ago.
 */
public class NetFlowLinkedHashMap {

	private static final int MAX_SIZE = 5000;

	private static NetFlowLinkedHashMap instance = new NetFlowLinkedHashMap();

	private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>() {
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > MAX_SIZE;
		}
	};

	public static NetFlowLinkedHashMap getInstance() {
		return instance;
	}

	public synchronized String get(String address) {
		return names.get(address);
	}

	public synchronized String put(String address, String name) {
		return names.put(address, name);
	}

	public synchronized boolean containsKey(String address) {
		return names.containsKey(address);
	}

	public synchronized int size() {
		return names.size();
	}
}
