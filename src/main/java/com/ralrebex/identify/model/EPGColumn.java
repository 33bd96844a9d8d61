package com.ralrebex.identify.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目. 频道的栏目表也是一个栏目: 其 columns 是正在播出的栏目.
 * 
 */
public class EPGColumn {

    public String name;

    /**
     * Starts empty. A column with no children keeps the empty list.
     */
    public List<EPGColumn> columns = new ArrayList<EPGColumn>();

}
