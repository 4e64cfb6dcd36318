/*
 * Converts between hexadecimal text and byte arrays, with a blank check for byte arrays. Parsing
 * takes each pair of characters as one byte, and formatting writes two uppercase digits plus a
 * separator per byte.
 */
package org.brilelia.utils;

public class HexUtils {

    public static byte[] hexStringToBytes(String aHexString) {
        if (aHexString == null) {
            return null;
        }
        if (aHexString.equals("") == true) {
            return new byte[0];
        }
        // Uppercasing lets lowercase input match the digit table. The length is halved rounding
        // down, so an odd trailing character is ignored; for example "1F" gives one byte of value
        // 31.
        aHexString = aHexString.toUpperCase();
        int length = aHexString.length() / 2;
        char[] hexChars = aHexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String bytesToHexString(byte[] aBytes, String aSplit) {
        if (aBytes == null) {
            return null;
        }
        if (aBytes.length <= 0) {
            return "";
        }
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < aBytes.length; i++) {
            // Masking before the shift avoids sign extension: byte -1 gives 0xF0 >> 4 = 15, so its
            // high digit is F.
            int bit = (aBytes[i] & 0xF0) >> 4;
            sb.append(chars[bit]);
            bit = aBytes[i] & 0x0F;
            sb.append(chars[bit]);
            sb.append(aSplit);
        }
        // trim removes only whitespace, so a space separator leaves "1F A0" but "," leaves a
        // trailing comma, as in "1F,A0,".
        return sb.toString().trim();
    }

    public static void main(String[] args) throws Exception {
        String data = "0029520403749f628f98f62e150fde7e";
        try {
            System.out.println(data);
            // Round-trips a sample string to show parsing and comma-separated formatting together.
            System.out.println(HexUtils.bytesToHexString(HexUtils.hexStringToBytes(data), ","));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isBlank(byte[] aByte) {
        if (aByte == null) {
            return true;
        }
        if (aByte.length <= 0) {
            return true;
        }
        return false;
    }

}
