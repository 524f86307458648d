/*
 * XORs each character of source with the key string, cycling through the key, and writes each
 * result as a decimal number padded to four digits. For example, 'A' (65) XOR 'k' (107) gives 42,
 * which is written as "0042". An empty source returns "". Results of 10000 or more are written
 * unpadded with five digits.
 */
package unnamed;

public final class XorCodec {
	
	/**
	 * 进行Xor编码，每个字符的结果输出为4位十进制数字
	 * @param source 原字符串
	 * @param encodeString 编码字符串
	 * @return 原字符串编码后的结果
	 */
    public static String xorEncode(String source, String encodeString) {
        String encodeStringAt = encodeString;
        int[] code = new int[source.length()]; //存储编码结果
        String result = ""; // 存储结果
        String outString = ""; // 中间输出
        int sourceOutI = 0; // 原字符串下标
        int j = 0; // 编码字符串下标
        while (sourceOutI < source.length()) {
            // Starts the key again once it runs out; an empty key fails at charAt(0).
            if (j == encodeStringAt.length()) {
                j = 0;
            }
            code[sourceOutI] = (source.charAt(sourceOutI) ^ encodeStringAt
                    .charAt(j));
            sourceOutI++;
            j++;
        }
        // 补零输出
        for (sourceOutI = 0; sourceOutI < source.length(); sourceOutI++) {
            if (code[sourceOutI] < 10) {
                outString = "000" + code[sourceOutI];
            } else if (code[sourceOutI] < 100) {
                outString = "00" + code[sourceOutI];
            } else if (code[sourceOutI] < 1000) {
                outString = "0" + code[sourceOutI];
            } else {
                outString = "" + code[sourceOutI];
            }
            result = result + outString;
        }
        return result;
    }
}
