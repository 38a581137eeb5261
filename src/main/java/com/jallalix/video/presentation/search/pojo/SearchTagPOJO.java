/*
 * Holds a list of search tags and can flatten them into their plain tag names.
 */
package com.jallalix.video.presentation.search.pojo;

import java.util.ArrayList;

public class SearchTagPOJO {
    public ArrayList<SearchTag> list;

    public class SearchTag {
        public String tagname;
    }

    /**
     * Returns null, not an empty list, when list is null; otherwise one entry per tag in list
     * order, with any null tagname kept as null.
     */
    public ArrayList<String> toArrayList() {
        if (list == null) return null;
        ArrayList<String> result = new ArrayList<>(list.size());
        for(SearchTag tag : list) {
            result.add(tag.tagname);
        }
        return result;
    }
}
