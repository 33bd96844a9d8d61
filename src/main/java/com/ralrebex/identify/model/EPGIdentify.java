/*
 * Turns the identify service's JSON answer into an EPGIdentify: a list of EPGTV channels, each
 * holding a tree of EPGColumn built by recursion. optString and optJSONArray make absent keys
 * yield empty strings or skipped loops instead of exceptions.
 */
package com.ralrebex.identify.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 识别结果, 即服务器返回的 Response 对象.
 * 
 */
public class EPGIdentify {

    /** "1" 表示已识别 */
    public String confirm;

    public List<EPGTV> list = new ArrayList<EPGTV>();

    /** 本轮查询的最长时间, 毫秒 */
    public String max_time;

    public String timeStamp;

    /**
     * 解析 Response 对象.
     * 
     * @param identify 填入的对象, 为 null 时新建
     * @param json Response 对象
     * @return 识别结果
     */
    public static EPGIdentify json2EPGIdentify(EPGIdentify identify, JSONObject json) {
        // When an existing object is passed in, new channels are added to its list without
        // clearing it, so parsing twice into one object doubles its entries.
        if (identify == null) {
            identify = new EPGIdentify();
        }
        identify.confirm = json.optString("confirm");
        identify.max_time = json.optString("max_time");
        identify.timeStamp = json.optString("timeStamp");
        JSONArray array = json.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            EPGTV tv = new EPGTV();
            tv.id = item.optString("id");
            // The channel's "columns" object becomes its root column; when it is missing, the root
            // is an empty EPGColumn with a null name.
            tv.columns = json2EPGColumn(item.optJSONObject("columns"));
            identify.list.add(tv);
        }
        return identify;
    }

    private static EPGColumn json2EPGColumn(JSONObject json) {
        EPGColumn column = new EPGColumn();
        // When json is null, as for a missing object or an array entry that is not an object, the
        // column stays empty: its name is null and it has no children.
        if (json != null) {
            column.name = json.optString("name");
            JSONArray array = json.optJSONArray("columns");
            for (int i = 0; array != null && i < array.length(); i++) {
                // The recursion goes as deep as the JSON nesting, one call for each level of
                // "columns" arrays.
                column.columns.add(json2EPGColumn(array.optJSONObject(i)));
            }
        }
        return column;
    }

}
