package com.ralrebex.identify.util;

final class Hex {
	/**
     * Upper-case hexadecimal digits, indexed by nibble value.
     */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	/*
     * Index is an ASCII character, and value is the 4-bit value represented
     * by the associated hex digit (upper or lower case). Other indices contain 0.
     */
    public static final byte[] HEX_VALUES;

    static {
        HEX_VALUES = new byte[128];
        for (byte b = 0; b <= 9; b++) HEX_VALUES['0' + b] = b;
        for (byte b = 0; b <= 5; b++) HEX_VALUES['A' + b] = (byte) (10 + b);
        for (byte b = 0; b <= 5; b++) HEX_VALUES['a' + b] = (byte) (10 + b);
    }

    /**
     * Each byte becomes two upper-case digits, high nibble first, so the output is always twice
     * the input length, e.g. {0x3C, 0xF0} -> "3CF0".
     */
    public static String bytesToHex(byte[] bytes) {
        int length = bytes.length;
		StringBuffer sb = new StringBuffer(length * 2);
		int i = 0;
		for (int j = length; i < j; i++) {
			// Masking before the shift drops sign extension: (byte)0xF0 & 240 = 240, >> 4 = 15 ->
			// 'F'.
			sb.append(HEX_DIGITS[((bytes[i] & 240) >> 4)]);
			sb.append(HEX_DIGITS[(bytes[i] & 15)]);
		}
		return sb.toString();
	}
}
