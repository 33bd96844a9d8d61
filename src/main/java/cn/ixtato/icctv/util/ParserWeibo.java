/*
 * Turns a JSON string into an IcWeibo by reading the "rss" object's sid and count, and handing its
 * "mblog" entries to ParseUtil to build WeiboContent items.
 */
package cn.ixtato.icctv.util;

import cn.ixtato.icctv.entity.IcWeibo;
import cn.ixtato.icctv.entity.WeiboContent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserWeibo {
    public static IcWeibo parseIcWeibo(final String jsonString) {
        IcWeibo icWeibo = new IcWeibo();
        // Any parse failure is printed and swallowed, so callers get a non-null IcWeibo that may
        // have only some of its fields set.
        try {
            JSONObject mobjRoot = new JSONObject(jsonString).getJSONObject("rss");
            icWeibo.setSid(mobjRoot.getString("sid"));
            icWeibo.setCount(mobjRoot.getInt("count"));
            List<WeiboContent> weiboContents = ParseUtil
                    .parseDataToCollection(mobjRoot, "mblog", WeiboContent.class);
            icWeibo.setWeiboContents(weiboContents);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icWeibo;

    }
}
