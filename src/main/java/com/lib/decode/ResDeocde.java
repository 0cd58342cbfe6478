package com.lib.decode;

/**
 * Calls into native code; its library must be loaded before the first call.
 */
public class ResDeocde {
	/**
	 * 调用so库，进行加密数据的解码
	 * 传入加密后的数据，以及加密的密钥
	 * @param srcData 加密后的数据
	 * @param secret 密钥
	 * @return 解密后的数据
	 */
	public static native byte[] decoceWithArray(byte[] srcData, long secret);
}
