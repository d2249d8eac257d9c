package com.dalnefen.merlin.core;

import java.text.DecimalFormat;

/**
 * A time code measured in seconds, used for in and out points of clips.
 */

public class MOMCTimeCode
  implements MOMCTimeCodeInterface {

  /**
   * Create a new time code with the given offset in seconds.
   *
   * @param offsetSeconds the offset in seconds
   */
  public MOMCTimeCode(float offsetSeconds) {
    _init(offsetSeconds);
  } 

  /**
   * The seconds offset of the receiver.  This offset may be non-integral.
   *
   * @return the floating-point seconds offset of the time code
   */
  public float getOffsetSeconds() {
    return _offsetSeconds.floatValue();
  }

  /**
   * Compares this time code with other.  If this comes before other, then this
   * method returns a value < 0; if this comes after other, then a value > 0 is
   * returned, and if they are the same, 0 is returned.  If other is not a
   * MOMCTimeCodeInterface instance, -1 is returned.
   *
   * @param other the other time code to compare
   * @return an integer result specifying the order of the time codes
   */
  public int compareTo(Object other) {
    // Starts at -1 so that a non-time-code argument, including null, sorts after this one without
    // throwing.
    int retVal = -1;
    if (MOMCTimeCodeInterface.class.isInstance(other)) {
      MOMCTimeCodeInterface otherTc = (MOMCTimeCodeInterface)other;
      // Compares by float difference; time codes with equal offsets compare as 0, which agrees
      // with equals.
      float diff = getOffsetSeconds() - otherTc.getOffsetSeconds();
      if (diff > 0)
	retVal = 1;
      else if (diff == 0)
	retVal = 0;
    }
    return retVal;
  }

  /**
   * Provides a hash value for the receiver.
   *
   * @return a hash value
   */
  public int hashCode() {
    return _offsetSeconds.hashCode();
  }

  /**
   * Equal when the other object is any MOMCTimeCodeInterface with the same seconds offset, not
   * only a MOMCTimeCode.
   */
  public boolean equals(Object other) {
    boolean retVal = (this == other);
    if (!retVal  && MOMCTimeCodeInterface.class.isInstance(other)) {
      MOMCTimeCodeInterface otherTime = (MOMCTimeCodeInterface)other;
      retVal = (getOffsetSeconds() == otherTime.getOffsetSeconds());
    }
    return retVal;
  }

  /**
   * Formats the time code as hours:minutes:seconds.
   */
  public String toString() {
    float offsetSeconds = getOffsetSeconds();
    // Example: 3725.5 seconds gives 1 hour, then 125.5 left, 2 minutes, then 5.5 seconds,
    // formatted as "1:02:05.50".
    int hours = (int)(offsetSeconds / 3600);
    offsetSeconds -= hours * 60 * 60;
    int mins = (int)(offsetSeconds / 60);
    offsetSeconds -= mins * 60;
    float secs = offsetSeconds;
    DecimalFormat hourFormat = new DecimalFormat("####0:");
    DecimalFormat minFormat = new DecimalFormat("00:");
    DecimalFormat secFormat = new DecimalFormat("00.00");
    StringBuffer buff = new StringBuffer(20);
    buff.append(hourFormat.format(hours));
    buff.append(minFormat.format(mins));
    buff.append(secFormat.format(secs));
    return buff.toString();
  }

  private void _init(float offsetSeconds) {
    _offsetSeconds = new Float(offsetSeconds);
  } 

  /**
   * Kept boxed so hashCode can delegate to Float.hashCode.
   */
  private Float _offsetSeconds;

}
