/*
 * Collects trace lines per thread and writes them to a date-named file, with an optional exception
 * stack trace, when a text matches a regular expression, or fails to match it when aIsNot is set.
 * newTrackInfo first creates the save directory and checks the pattern, then returns a tracker.
 * Callers add lines with putTrackData or putTrackDataFmt and finish with doTrack, which decides
 * whether to write.
 */
package org.brilelia.utils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TrackUtils {

  public static String C_sPattern_az09 = "^[ \\w]*$";

  /**
   * Instance used to create the inner prvTrackInfoImpl class from static code.
   */
  private static TrackUtils fInstance = new TrackUtils();

  // Creates the save directory and rejects an invalid regular expression.
  private static void testParam(String aPattern, String aSavePath) {
    File fSaveFile = new File(aSavePath);
    if (!fSaveFile.exists()) {
      fSaveFile.mkdirs();
    }
    VarParam<String> fErrorMsg = new VarParam<String>();
    if (!RegularUtils.testPattern(aPattern, fErrorMsg)) {
      // The message that testPattern fills in becomes the exception text.
      throw new RuntimeException(fErrorMsg.fValue);
    }
  }

  private prvTrackInfoImpl doNewTrackInfo(String aPattern, String aSavePath) {
    return new prvTrackInfoImpl(aPattern, aSavePath);
  }

  public static ITrackInfo newTrackInfo(String aPattern, String aSavePath) {
    testParam(aPattern, aSavePath);
    prvTrackInfoImpl result = fInstance.doNewTrackInfo(aPattern, aSavePath);
    return result;
  }

  private class prvTrackInfoImpl implements ITrackInfo {

    private String fPattern;
    private String fSavePath;
    /**
     * Each thread gets its own line list, so concurrent callers sharing one tracker do not mix
     * their lines.
     */
    private ThreadLocal<List<String>> fDataList = new ThreadLocal<List<String>>();

    public prvTrackInfoImpl(String aPattern, String aSavePath) {
      this.fPattern = aPattern;
      this.fSavePath = aSavePath;
    }

    @Override
    public String getPattern() {
      return fPattern;
    }

    @Override
    public void setPattern(String aPattern) {
      this.fPattern = aPattern;
    }

    @Override
    public String getSavePath() {
      return fSavePath;
    }

    @Override
    public void setSavePath(String aSavePath) {
      this.fSavePath = aSavePath;
    }

    private List<String> getData() {
      List<String> result = fDataList.get();
      if (result == null) {
        result = new ArrayList<String>();
        fDataList.set(result);
      }
      return result;
    }


    @Override
    public void putTrackData(String aData) {
      getData().add(aData);
    }

    @Override
    public void putTrackDataFmt(String aFormat, Object... aData) {
      getData().add(String.format(aFormat, aData));
    }

    @Override
    public boolean isTrack(String aText, boolean aIsNot) {
      // aIsNot inverts the match, so true means write when the text does not match.
      if (aIsNot) {
        return !RegularUtils.match(aText, fPattern);
      } else {
        return RegularUtils.match(aText, fPattern);
      }
    }

    @Override
    public void clearTrackData() {
      getData().clear();
    }

    @Override
    public void doTrack(String aInfo, Exception aEx, boolean aIsNot) {
      if (isTrack(aInfo, aIsNot)) {
        // The thread's list is not cleared here, so repeated calls write the accumulated lines
        // again until clearTrackData is called.
        trackInfo(getData(), aEx);
      }
    }

    private void trackInfo(List<String> aTrackData, Exception aEx) {
      PrintWriter fPWriter = null;
      try {
        // Only choosing and opening the file is synchronized; the writing happens outside the lock
        // on this thread's own writer.
        synchronized (this) {
          File fSaveFile = FileUtils.getNowDateFile(fSavePath, ".text");
          // PrintWriter(File) creates the file or truncates an existing one.
          fPWriter = new PrintWriter(fSaveFile);
        }
        try {
          for (String fItem : aTrackData) {
            fPWriter.println(fItem);
          }
          if (aEx != null) {
            fPWriter.println();
            aEx.printStackTrace(fPWriter);
          }
        } finally {
          if (fPWriter != null) {
            fPWriter.close();
          }
        }
      } catch (Exception ex) {
        // Failures while opening or writing are printed to standard error and not passed to the
        // caller.
        ex.printStackTrace();
      }

    }

  }

  public static void main(String[] args) {
    ITrackInfo fInfo = TrackUtils.newTrackInfo("aaa[", "c:/test/");
    fInfo.putTrackDataFmt("id=%d", 1);
    fInfo.putTrackDataFmt("ret=%s", "aaaa");
    Exception fEx = new Exception("pos");
    fInfo.doTrack("aaa测试", fEx, true);
  }
}
