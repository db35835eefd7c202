/*
 * Holds the options for loading one image: target size, decode sample size, whether to scale to
 * exactly that size, and which caches to use. The setters return the same object, so calls chain,
 * e.g. new ImgOption().setImg_W(100).setImg_H(80).
 */
package pj.ahnw.gov.util;

/**
 * 图片加载选项
 */
public class ImgOption {

	/** 目标宽高(px),0 表示原图大小 */
	public int img_w;
	public int img_h;
	/** 解码时的最小缩小倍数 */
	public int sampleSize = 1;
	/** 有目标宽高时是否缩放到正好这个大小 */
	public boolean isMatrix = true;
	/** 是否放入内存缓存 */
	public boolean memoryCache = true;
	/** 是否写入文件缓存 */
	public boolean diskCacheAble = true;
	/** 下载失败时是否在结果中给出错误图片 */
	public boolean isReTurnDefault = true;

	public ImgOption setImg_W(int img_w) {
		this.img_w = img_w;
		return this;
	}

	public ImgOption setImg_H(int img_h) {
		this.img_h = img_h;
		return this;
	}

	public ImgOption setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
		return this;
	}

	public ImgOption setIsMatrix(boolean isMatrix) {
		this.isMatrix = isMatrix;
		return this;
	}

	public ImgOption setMemoryCache(boolean memoryCache) {
		this.memoryCache = memoryCache;
		return this;
	}
}
