/*
 * Measures elapsed wall-clock time: getTrack builds a tracker through a private singleton and
 * optionally starts it, and doEnd or doEndStr then report the milliseconds since the last doStart.
 */
package org.brilelia.utils;

public class TackTimeUtils {
  
  /**
   * Needed because prvTrack is an inner class and must be created from an instance.
   */
  private static TackTimeUtils fObj = new TackTimeUtils();

  public interface ITimeTrack {
    
    public void doStart();
    
    public long doEnd();
    
    public String doEndStr();
    
  }
  
  private class prvTrack implements ITimeTrack {

    private long fStart;
    private long fEnd;
    
    @Override
    public void doStart() {
      fStart = System.currentTimeMillis();
    }

    @Override
    public long doEnd() {
      fEnd = System.currentTimeMillis();
      return fEnd - fStart;
    }

    @Override
    public String doEndStr() {
      long fMSec = doEnd();
      long fSec = fMSec / 1000;
      // For 2345 ms this gives 2 s and 345 ms, printed as "2.345 sec"; 850 ms prints "850 msec".
      fMSec = fMSec % 1000;
      if (fSec > 0) {
        return String.format("%d.%03d sec", fSec, fMSec);
      } else {
        return String.format("%d msec", fMSec);
      }
    }
    
  }
  
  
  private final prvTrack newTrack() {
    return new prvTrack();
  }
  
  
  
  public static final ITimeTrack getTrack(boolean aStart) {
    prvTrack result = fObj.newTrack();
    if (aStart) {
      result.doStart();
    }
    return result;
  }
  
  
}
