/*
 * Holds a single image file path; toString returns that path, which an ArrayAdapter displays.
 */
package pipi.weightlimit.imagepicker.bean;

import java.io.Serializable;

/**
 * 一张本地图片
 */
public class ImageItem implements Serializable {
	/** 图片文件的绝对路径 */
	public String path;

	public ImageItem(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
