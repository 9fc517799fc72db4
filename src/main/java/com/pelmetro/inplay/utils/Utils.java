package com.pelmetro.inplay.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils {
	
	/**
	 * Add key and value to {@link LinkedHashMap} at the given position
	 * @param map
	 * @param index
	 * @param key
	 * @param value
	 */
	public static <K, V> void addToMap(LinkedHashMap<K, V> map, int index, K key, V value){
		// A null map, an existing key or a negative index leaves the map unchanged.
		if(map == null || map.containsKey(key) || index < 0){
			return;
		}
		if(map.isEmpty() && index == 0){
			map.put(key, value);
		}else{
			if(index < map.size()){
				List<Map.Entry<K, V>> needToMoveDown = new ArrayList<Map.Entry<K,V>>();
				int entryIndex = 0;
				for(Map.Entry<K, V> entry : map.entrySet()){
					// Entries at or after index are collected first. Removing and re-putting each
					// one moves it behind the new key. For example, {a,b,c} with index 1 and key x
					// becomes a,x,b,c.
					if(entryIndex++ >= index){
						needToMoveDown.add(entry);
					}
				}
				map.put(key, value);	// add new value
				for(int i = 0; i < needToMoveDown.size(); i++){
					Map.Entry<K, V> entry = needToMoveDown.get(i);
					map.remove(entry.getKey());
					map.put(entry.getKey(), entry.getValue());
				}
			}else{
				// An index at or past the end appends.
				map.put(key, value);
			}
		}
	}
	
	
	/**
	 * Returns null for unparsable input, including null, since Integer.parseInt throws
	 * NumberFormatException for both.
	 */
	public static Integer parseInt(String intString){
		Integer intValue = null;
		try{
			intValue = Integer.parseInt(intString);
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
		}
		return intValue;
	}
}
