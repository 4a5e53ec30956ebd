/*
 * Converts bytes to and from Base64 text using a 64-character table that puts digits before
 * lowercase letters. encode walks the input in 3-byte groups through encodeBlock, and decode
 * reverses this 4 characters at a time. getChar and getValue map between 6-bit values and table
 * characters.
 */
package com.dorrivik.utlis;

public class MyBase64Utils {

    private static final String defaultKeys = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz+/";

    private static int offset = 0;
    private static String encodingTables = "";// 对于自定义的基表编码方式。 默认则直接等于基表编码

    static
    {
        //对于自定义的基表编码方式。 默认则直接等于基表编码
        offset = offset % 64;
        // Rotates the key string left by offset; with offset 0 the table is the key string
        // unchanged.
        encodingTables = defaultKeys.substring(offset) + defaultKeys.substring(0, offset);
    }

    public static String encode(byte[] array) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i += 3) {// 以3个8位字节为一个组
            sb.append(encodeBlock(array, i));
        }
        return sb.toString();
    }

    protected static char[] encodeBlock(byte[] array, int offset) {
        // 用byteNum表示这个24位基块中有多少个有效byte，
        int byteNum = array.length - offset - 1;
        // 当byteNum等于0时，基块中只有 1 个有效的byte，
        // 当byteNum等于1时，基块中只有 2 个有效的byte，
        // 当byteNum大于等于2时，基块中只有 3 个有效的byte，
        byteNum = byteNum >= 2 ? 2 : byteNum;
        int base24Block = 0;

        for (int j = 0; j <= byteNum; j++) {
            int byteI = array[offset + j];
            if(byteI < 0){
                // Makes the byte unsigned, so -1 becomes 255 and fills only its own 8 bits of the
                // block.
                byteI += 256;
            }
            base24Block = base24Block + (byteI << ((2 - j) * 8));
        }

        char[] chars = new char[4];
        for (int x = 0; x < chars.length; x++) {

            // The shift binds tighter than the mask, so x=0 takes bits 18–23 and x=3 takes bits
            // 0–5.
            int index = base24Block >>> ((3 - x) * 6) & 0x3f;
            chars[x] = getChar(index);
        }

        if (byteNum < 1) {
            chars[2] = '=';
        }
        if (byteNum < 2) {
            chars[3] = '=';
        }
        return chars;
    }

    public static String decode(String str) {
        int x =  str.length() - 1;
        int equalNum = 0;

        while (str.charAt(x) == '='){
            equalNum++;
            x--;
        }

        // Example: "QQ==" gives 4*6/8 - 2 = 1 byte.
        byte[] array = new byte[str.length() * 6 / 8 - equalNum];

        for (int i = 0, k = 0; i< str.length(); i+=4) {
            int indexAdd = (getValue(str.charAt(i)) << 18) +
                    (getValue(str.charAt(i+1)) << 12) +
                    (getValue(str.charAt(i+2)) << 6) +
                    (getValue(str.charAt(i+3)));

            for(int y=0; y<3; y++) {
                int arIndex = k + y;
                // Stops at the padded last group, so its zero bytes are never written.
                if (arIndex < array.length) {
                    array[arIndex] = (byte) ((indexAdd >> ((2-y) * 8)) & 0xFF);
                }else{
                    break;
                }
            }
            k+=3;
        }

        return new String(array);
    }

    protected static char getChar(int x) {
        return encodingTables.charAt(x);
    }

    protected static int getValue(char c) {
        // Padding counts as 0, so it adds no bits to the group.
        return c == '=' ? 0 : encodingTables.indexOf(c);
    }

}
