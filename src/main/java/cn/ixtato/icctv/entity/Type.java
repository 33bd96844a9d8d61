/*
 * Lists the seven title bar kinds that BaseActivity.setType takes.
 */
package cn.ixtato.icctv.entity;

/**
 * 标题栏类型，见 BaseActivity.setType
 */
public enum Type {
	HOME, USER, SHARE, SAVE, ADD, INVISIBLE, OTHER
}
