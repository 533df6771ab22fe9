/*
 * Base type for decoded media: subclasses supply decoding (setData), a memory size and release
 * (recycle), and the base keeps the media type, the header flag and a validity flag.
 */
package pipi.weightlimit.model.image;

import android.content.Context;

/*
分享视频object, 同PiPiMultiMediaView配合使用

*/

public abstract class PiPiMultiMediaObject {

	public abstract int size();                                             // 数据总大小，尽量用size()来规划各
																			            // 种object占用的内存，系统OOM
																			            // 也是跟数据size有关系
	
	public abstract void recycle();                                         // 回收内存
	
	public abstract void setData(Context context, byte[] data);             // 设置数据
	
	protected MultiMediaType mType;
	/**
	 * Read by subclasses inside setData, so it must be set before the data is.
	 */
	protected boolean mIsHeader;
	
	/**
	 * Starts true and changes only through setValid.
	 */
	private boolean mIsValid = true;
	public void setIsHeader(boolean isHeader) {
		mIsHeader = isHeader;
	}
	public MultiMediaType getType() {
		return mType;
	}
	
	public void setType(MultiMediaType type) {
		this.mType = type;
	}
	
	public boolean isGif() {
		return MultiMediaType.GIF == mType;
	}
	
	public boolean isValid() {
		return mIsValid;
	}
	
	public void setValid(boolean isValid) {
		mIsValid = isValid;
	}
}
