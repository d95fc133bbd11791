/*
 * Keeps, for each class id, a list of related ids and answers whether an id is in a class's list.
 * Lists come either ready-made or parsed from delimited behaviour text.
 */
package com.callaria.live.version.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源先决关联管理
 */
public class ResourcePreManager {

	protected Map<String, List<String>> clazzMap = new HashMap<String, List<String>>();

	/**
	 * Gives false for a null or blank class id or an unregistered one. Otherwise each stored entry
	 * is trimmed and compared exactly with id, which is not trimmed.
	 */
	public Boolean hasIdInPre(String clazzId, String id) {
		if (clazzId == null || "".equals(clazzId.trim())) {
			return false;
		}
		if (clazzId != null && !"".equals(clazzId) && clazzMap.containsKey(clazzId)) {
			List<String> effectList = clazzMap.get(clazzId);
			for (String oneEffect : effectList) {
				if (oneEffect.trim().equals(id)) {
				return true;
				}
			}
			return false; 
		}
		return false; 
	}

	public void addPreEffect(String clazzId, List<String> idList) {
		this.clazzMap.put(clazzId, idList);
	}

	public void addPreEffect(String clazzId, String ids) {
		// Null or blank text leaves any list already stored for clazzId in place.
		if (ids == null || "".equals(ids.trim())) {
			return;
		}
		// Behaviour text "motion@id1,id2;motion2@id3" keeps only its ids
		String[] idArray = ids.replaceAll("[^,;@]*@", "").split("[,;]");
		List<String> idList = new ArrayList<String>();
		for (String id : idArray) {
			idList.add(id);
		}

		this.clazzMap.put(clazzId, idList);
	}

}
