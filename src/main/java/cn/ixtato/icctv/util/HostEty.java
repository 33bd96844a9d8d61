package cn.ixtato.icctv.util;

/**
 * 对主机的描述
 */
public class HostEty {
}
