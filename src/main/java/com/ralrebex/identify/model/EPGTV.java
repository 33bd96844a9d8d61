package com.ralrebex.identify.model;

/**
 * 识别出的频道.
 * 
 */
public class EPGTV {

    /**
     * Not set in this class; it stays null until a caller assigns it.
     */
    public String id;

    /** 栏目表, 其 columns 是识别出的栏目 */
    public EPGColumn columns = new EPGColumn();

}
