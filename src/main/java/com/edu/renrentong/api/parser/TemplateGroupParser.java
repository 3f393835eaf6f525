/*
 * Turns a response's "msg_tpl_type" array into a two-level tree of template groups. Every entry is
 * first deserialized into one flat list, and a copy of that list serves as a pool of entries that
 * can still become children. Top-level groups stay in the returned list, and each one collects the
 * pool entries whose pid equals its id. Groups that are not top-level, or whose user_type is "0",
 * are removed, so the result holds only roots with their children. If the key is missing, the
 * result is null.
 */
package com.edu.renrentong.api.parser;

import com.edu.renrentong.entity.TemplateGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;
import com.edu.renrentong.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TemplateGroupParser implements Parser<List<TemplateGroup>> {

	@Override
	public List<TemplateGroup> parse(String data) throws DataParseError {
		try {
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = jsonParser.parse(data).getAsJsonObject();
			List<TemplateGroup> list = null;
			if (jsonObj.has("msg_tpl_type")) {
				JsonElement groupJSON = jsonObj.get("msg_tpl_type");
				TypeToken<List<TemplateGroup>> token = new TypeToken<List<TemplateGroup>>() {};
				list = GsonUtil.fromJson(groupJSON, token);
				// A separate pool lets children be taken out of it while the outer iterator
				// removes entries from list. Because a claimed child is removed from the pool,
				// each child joins at most one parent.
				List<TemplateGroup> tempGroup = new ArrayList<TemplateGroup>(list);
				Iterator<TemplateGroup> giterator = list.iterator();
				while (giterator.hasNext()) {
					TemplateGroup tgroup = giterator.next();
					int pid = StringUtil.parseInt(tgroup.pid); 
					// A root is an entry whose pid parses to 0 and whose user_type is not "0". A
					// null user_type still counts as a root. For example, A(id 1, pid 0, type 1),
					// B(id 2, pid 1) and C(id 3, pid 0, type 0) give [A with child B], and C is
					// dropped.
					if (pid == 0 && !"0".equals(tgroup.user_type)) {
						Iterator<TemplateGroup> citerator = tempGroup.iterator();
						tgroup.child_group = new ArrayList<TemplateGroup>();
						while (citerator.hasNext()) {
							TemplateGroup cgroup = citerator.next();
							// Roots found in the pool are removed there so that later scans skip
							// them.
							if(0 == StringUtil.parseInt(cgroup.pid)) {
								citerator.remove();
								continue;
							} else {
								int childId = StringUtil.parseInt(cgroup.pid);
								int groupId = StringUtil.parseInt(tgroup.id);
								if(0 != childId && childId == groupId) {
									tgroup.child_group.add(cgroup);
									citerator.remove();
								}
							}
						}
					} else {
						// Child entries and type "0" roots leave the returned list, but child
						// entries are still kept inside their parent's child_group.
						giterator.remove();
					}
				}
			}
			return list; 
		} catch (Exception e) {
			throw new DataParseError(e);
		}
	}
}
