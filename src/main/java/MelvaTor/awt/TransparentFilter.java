/*
 * Makes every pixel whose ARGB value equals the given one fully transparent by zeroing its alpha
 * byte.
 */
package MelvaTor.awt;

import java.awt.image.RGBImageFilter;

public class TransparentFilter extends RGBImageFilter {
  private int rgb;
  public TransparentFilter(int rgb) {
    this.rgb = rgb;
    canFilterIndexColorModel = true;
  }
  public int filterRGB(int x, int y, int rgb) {
    if ( rgb == this.rgb ) rgb &= 0xFFFFFF;
    return rgb;
  }
}
