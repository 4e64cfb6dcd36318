/*
 * An abstract script tag that builds its opening and closing output from templates stored in an
 * INI resource. A subclass calls init to load or reuse the IniFile, read the accepted attribute
 * names from the "paramters" value of the "template" segment, and reset the shared JSON map.
 * exportHead copies those attributes from the tag into the map, lets onExport adjust it, then runs
 * the "headscript" segment through S3IniTagPaser. exportEnd does the same with "endscript" but
 * does not copy attributes again.
 */
package org.s3.script.tag;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import javax.servlet.ServletException;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;
import org.s3.script.impl.CommonDataPaserContext;
import org.s3.script.impl.S3IniTagPaser;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.IConst;
import org.brilelia.utils.IniFile;
import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

public abstract class IniFileTag extends AbsS3ScriptTag {
    public static final String C_sSegement_Template = "template";
    public static final String C_sSegement_HeadScript = "headscript";
    public static final String C_sSegement_EndScript = "endscript";
    public static final String C_sValueName_Paramters = "paramters";
    public static final String C_sValueName_Headispush = "headispush";
    public static final String C_sValueName_Endispush = "endispush";
    /**
     * Set to IConst.C_aString_Zero whenever the IniFile, the template segment, its properties or
     * the paramters value is missing or blank.
     */
    private String[] fAttKeys;
    /**
     * Shared by exportHead and exportEnd, so values placed at the head are still present for the
     * end template; it is only replaced by init, which must run before any export.
     */
    protected JSONObject fAttJSonValue;

    protected String[] getAttKeys() {
        return fAttKeys;
    }

    protected String getScriptText(boolean aStart) {
        return aStart
                ? currentIniFile().getSegementText(C_sSegement_HeadScript)
                : currentIniFile().getSegementText(C_sSegement_EndScript);
    }

    protected abstract void onExport(JSONObject aJSonValue,
            IS3ScriptTag.ITagData aData,
            IS3ScriptPaserCallback aCallback,
            boolean aIsStart);

    /**
     * Converts aScriptText into aWriter, using fAttJSonValue as the data for both the context and
     * the parser; the reader is closed even when conversion throws.
     */
    private void doParseTemplate(final String aMoudleName,
            final String aScriptText,
            final Writer aWriter,
            final boolean aIsHead)
            throws ServletException, IOException {
        CommonDataPaserContext fContext;
        fContext = new CommonDataPaserContext(fAttJSonValue,
                IConst.C_aString_Zero, false);
        final StringReader fReader = new StringReader(aScriptText);
        try {
            final S3IniTagPaser fParser = new S3IniTagPaser(fAttJSonValue,
                    false);
            fParser.setInPush(false);
            fParser.setParseFileName(aMoudleName);

            fParser.doConvertTag(fReader, aWriter, fContext);
            aWriter.flush();
        } finally {
            fReader.close();
        }
    }

    @Override
    public String exportHead(final IS3ScriptTag.ITagData aData,
            final IS3ScriptPaserCallback aCallback) {
        final String[] fKeyArray = getAttKeys();
        for (final String fKey : fKeyArray) {
            final String fValue = aData.getAttValue(fKey);
            // Attributes the tag leaves out are not written, so an earlier value for that key,
            // from initByConfig or a previous tag, stays in the map.
            if (fValue != null)
                fAttJSonValue.put(fKey, fValue);
        }

        onExport(fAttJSonValue, aData, aCallback, true);

        final StringWriter fWriter = new StringWriter();
        try {
            doParseTemplate(getResourceName_IniFile() + "_start",
                    getScriptText(true), fWriter, true);
            return fWriter.toString().trim();
        } catch (final Exception ex) {
            // Checked parse and IO failures come back out through ExceptionUtils.newException, so
            // exportHead declares no checked exceptions.
            throw ExceptionUtils.newException(ex);
        }
    }

    @Override
    public String exportEnd(final IS3ScriptTag.ITagData aData,
            final IS3ScriptPaserCallback aCallback) {
        final StringWriter fWriter = new StringWriter();
        try {
            // The end template sees the map as exportHead left it, plus any changes onExport makes
            // now.
            onExport(fAttJSonValue, aData, aCallback, false);

            doParseTemplate(getResourceName_IniFile() + "_end",
                    getScriptText(false), fWriter, false);
            return fWriter.toString().trim();
        } catch (final Exception ex) {
            throw ExceptionUtils.newException(ex);
        }
    }

    /**
     * A non-null IniFile is returned unchanged; only null triggers a load from the resource named
     * by getResourceName_IniFile.
     */
    protected IniFile getIniFile(IniFile aIniFile) {
        try {
            if (aIniFile == null) {
                aIniFile = new IniFile();
                aIniFile.loadFromReader(StreamUtils.getResourceReader(
                        getResourceName_IniFile(),
                        StringConvertUtils.getBytesCharset()));
            }
            return aIniFile;
        } catch (final Exception ex) {
            throw ExceptionUtils.newException(ex);
        }
    }

    private final void initTemplateParam(IniFile aIniFile) {
        fAttKeys = IConst.C_aString_Zero;
        String[] fRtn = null;
        if (aIniFile == null)
            return;

        final IniFile.IniSegement fIniSegement = aIniFile
                .getIniSegement(C_sSegement_Template);
        if (fIniSegement == null)
            return;

        final Properties fpp = fIniSegement.asProperties();
        if (fpp == null)
            return;

        final String ftemp = fpp.getProperty(C_sValueName_Paramters);
        if (StringUtils.isBlank(ftemp))
            return;

        // A value such as "id;name" yields the two keys id and name.
        fRtn = StringUtils.splitToArray(ftemp, ";", true);

        fAttKeys = fRtn;
    }

    /**
     * initByConfig runs last, so it sees the new keys and a fresh empty map; the returned IniFile
     * can be passed back to skip reloading the resource.
     */
    protected final IniFile init(IniFile fIniFile) {
        fIniFile = getIniFile(fIniFile);

        initTemplateParam(fIniFile);
        fAttJSonValue = new JSONObject();
        initByConfig();
        return fIniFile;
    }

    protected abstract String getResourceName_IniFile();

    protected abstract void initByConfig();

    /**
     * Read on every export through getScriptText to fetch the headscript and endscript segments.
     */
    protected abstract IniFile currentIniFile();
}
