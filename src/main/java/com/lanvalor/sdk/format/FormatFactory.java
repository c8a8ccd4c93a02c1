/*
 * Maps a numeric creative format id to a new format instance on every call. Several ids share one
 * class; for example, 7 and 10 both give PostcardFormat.
 */
package com.lanvalor.sdk.format;

public class FormatFactory {
  public BaseFormat createFormat(int creativeFormatId) {

    switch (creativeFormatId) {
      case 6:
        return new StoreFormat();
      case 7:
      case 10:
        return new PostcardFormat();
      case 8:
      case 23:
        return new TickerTemplate();
      case 9:
        return new DominoFormat();
      case 18:
        return new FeatureFormat();
      case 17:
        return new MainstageFormat();
      case 16:
        return new PullFormat();
      case 21:
        return new CarouselFormat();
      case 14:
        return new HyperscrollerFormat();
      case 15:
        return new WindowTemplate();
      case 20:
        return new VideoTemplate();
      // Any id not listed, such as 0, throws IllegalArgumentException instead of returning a
      // format.
      default:
        throw new IllegalArgumentException("Unsupported Format");
    }
  }
}
