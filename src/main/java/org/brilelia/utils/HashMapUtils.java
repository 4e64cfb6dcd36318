/*
 * Converts between HashMaps and text: integer-keyed Properties become a HashMap, string maps are
 * written as name=value lines to a string or file, and such text is parsed back into a map.
 * Writing and reading go through private helpers that always close the writer or reader they
 * receive, even on early return or error. Line parsing is delegated to
 * StringUtils.splitNameValue_NameValue, and the writers and readers come from StreamUtils.
 */
package org.brilelia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class HashMapUtils {

    /**
     * 将properties数据(key为INT的)转换为HashMap
     *
     * @param aProperties
     */
    public static HashMap<Integer, String> getFromIntegerProperties(Properties aProperties) {
        if (aProperties == null) {
            return null;
        }
        HashMap<Integer, String> result = new HashMap<>();
        Iterator<Map.Entry<Object, Object>> it = aProperties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Object> entry = it.next();
            // Keys and values are turned into text first, so non-String property objects are
            // accepted; a key that is not an integer string makes parseInt throw
            // NumberFormatException.
            String fkey = entry.getKey().toString();
            String fvalue = entry.getValue().toString();
            result.put(Integer.parseInt(fkey), fvalue);

        }
        return result;
    }

    /**
     * Writes each entry as key=value ending in CRLF, in HashMap iteration order. The finally block
     * closes aWriter even when aHashmap is null, so the caller's writer is always consumed.
     */
    private static void saveHathToWriter(HashMap<String, String> aHashmap, Writer aWriter) throws IOException {
        try {
            if (aHashmap == null) {
                return;
            }
            for (Map.Entry<String, String> fEntry : aHashmap.entrySet()) {
                aWriter.write(String.format("%s=%s\r\n", fEntry.getKey(), fEntry.getValue()));
            }
            aWriter.flush();
        } finally {
            aWriter.close();
        }
    }

    public static String saveHathToString(HashMap<String, String> aHashmap) {
        try {
            StringWriter fWriter = StreamUtils.createStringWriter();
            saveHathToWriter(aHashmap, fWriter);
            return fWriter.toString();
        } catch (IOException e) {
            // IOException is rethrown as whatever ExceptionUtils.newException returns, which must
            // be unchecked since this method declares no throws clause.
            throw ExceptionUtils.newException(e);
        }
    }

    public static void saveHathToFile(HashMap<String, String> aHashmap, String aFileName, String aCharset) throws IOException {
        saveHathToWriter(aHashmap, StreamUtils.createFileWriter(aFileName, aCharset));
    }

    /**
     * Clears the target map before loading, so its old contents are replaced, not merged; lines
     * the splitter returns null for are skipped, and later duplicate names overwrite earlier ones.
     */
    private static void loadHashFromReader(HashMap<String, String> aHashmap, BufferedReader fReader) throws IOException {
        try {
            if (aHashmap == null) {
                return;
            }
            aHashmap.clear();
            String fLine;
            do {
                fLine = fReader.readLine();
                if (fLine != null) {
                    INameValue fItem = StringUtils.splitNameValue_NameValue(fLine);
                    if (fItem != null) {
                        aHashmap.put(fItem.getItemName(), fItem.getItemValue());
                    }
                }
            } while (fLine != null);

        } finally {
            fReader.close();
        }
    }

    public static void loadHashFromString(HashMap<String, String> aHashmap, String aData) throws IOException {
        loadHashFromReader(aHashmap, StreamUtils.createStringReader(aData));
    }

    public static void loadHashFromFile(HashMap<String, String> aHashmap, String aFileName, String aCharset) throws IOException {
        File fFile = new File(aFileName);
        // A missing file returns without touching aHashmap, so its previous contents stay, unlike
        // loading from an existing file, which clears it first.
        if (fFile.exists() == false) {
            return;
        }
        loadHashFromReader(aHashmap, StreamUtils.createFileReader(aFileName, aCharset));
    }

    /**
     * 将Map转换成字符串输出
     */
    public static final String getMapString(Map<?, ?> aMap) {
        // Joins entries with CRLF and no trailing separator, so one entry gives "a=1". Keys and
        // values must be non-null because toString is called on each.
        StringBuilder fb = new StringBuilder();
        for (Map.Entry<?, ?> fItem : aMap.entrySet()) {
            if (fb.length() > 0) {
                fb.append("\r\n");
            }
            fb.append(fItem.getKey().toString());
            fb.append("=");
            fb.append(fItem.getValue().toString());
        }
        return fb.toString();
    }

}
