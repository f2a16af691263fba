package gui;

import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Map;

import org.apache.batik.svggen.SVGGraphics2D;

/**
 * Holds a RichText wrapped with one font, plus per-line widths, heights and descents. Vertical
 * text is wrapped and measured as if horizontal, and getWidth and getHeight swap the two sums.
 */
public class StringWrappingInfo
{
  // ------------------------------- MEMBER VARIABLES ----------------------------------//

   public RichText s;
   /**
    * widths, lineHeights and descents are parallel, one entry per line, and are rebuilt together
    * by calcLineBounds. They go stale whenever s gains or loses lines without a following
    * calcLineBounds.
    */
   public double[] widths; // widths, on each line
   public double[] lineHeights;
   public double[] descents;
   public FontMetrics fm;
   public TSCFont font = null;
   public TSCFont origFont;
   /**
    * Product of every factor passed to scale(). rewrap reapplies it to the non-text parts after
    * s.restore(), e.g. scale(2) then scale(0.5) leaves 1.0.
    */
   protected double scaleFactor = 1.0;
   public SVGGraphics2D g;
   protected int orientation = DEG0; // vertical or horizontal?
   public boolean cleanBreaks = false; // did all line breaks get processed cleanly within the given width?

  // ------------------------------- MEMBER FUNCTIONS ----------------------------------//

  public StringWrappingInfo(SVGGraphics2D graphics)
  {
    g = graphics;
    s = new RichText("",null);
  }

  public StringWrappingInfo(SVGGraphics2D graphics, RichText string, TSCFont f, int o)
  {
    g = graphics;
    origFont = f;
    font = origFont;
    // f must be non-null, because the metrics come from it at once.
    fm = g.getFontMetrics(f.getFont());    
    s = string;
    orientation = o;
  }

  public StringWrappingInfo(StringWrappingInfo info)
  {
    // Copies the text but shares g and origFont. font starts again at origFont and scaleFactor at
    // 1.0, and no bounds are measured until a wrap.
    this(info.g, new RichText(info.s), info.origFont, info.orientation);
  }
  
  /**
   * DEG0 and NORMAL share a value, as do DEG270 and VERTICAL. A value outside 1 to 4 is neither
   * horizontal nor vertical and rotates by 0.
   */
  public static final int DEG0 = 1; //NORMAL
  public static final int NORMAL = 1; //DEG0
  public static final int DEG90 = 2;
  public static final int DEG180 = 3;
  public static final int DEG270 = 4;
  public static final int VERTICAL = 4; //DEG270
  
  public boolean isHorizontal() {
    return orientation == NORMAL || orientation == DEG180;
  }
  
  public boolean isVertical() {
    return orientation == DEG90 || orientation == DEG270;
  }
  
  public int getRotateDegrees() {
    switch (orientation) {
    case DEG0:
      return 0;
    case DEG90:
      return 90;
    case DEG180:
      return 180;
    case DEG270:
      return 270;
    }
    return 0;
  }

  public int getOrientation() {
    return orientation;
  }
  
  public void setOrientation(int o) {
    orientation = o;
  }
  
  /**
   * DEG180 flips to DEG270 and DEG90 flips to DEG0, so flipping twice need not restore the
   * orientation.
   */
  public void flipOrientation() {
    if (isHorizontal())
      setOrientation(DEG270);
    else
      setOrientation(DEG0);
  }
  
  // Reduces the wrapped string to its first line only.
  public void makeOneLine()
  {
    // With no first line, the arrays and s are left untouched. The first line is measured with
    // false, matching calcLineBounds for line 0, before the other lines are dropped.
    RichText.Line line = s.getLine(0);
    if (line == null)
      return;
    widths = new double[1];
    lineHeights = new double[1];
    descents = new double[1];
    line.calculateBounds(fm, g, false);
    widths[0] = line.width;
    lineHeights[0] = line.getHeight();
    descents[0] = line.descent;

    while (s.getNumLines() > 1)
      s.lines.remove(s.getNumLines()-1);
  }
   
  public void useOriginalLineBreaks()
  {
    s.restore();
    s.splitOnNewlines(-1, fm, g);
    calcLineBounds();
  }

  public double getHeight()
  {
    if (s == null)
      return 0;
    
    // For vertical text, we pretend as if it's actually horizontal, so
    // everything within it comes out correctly, then we flip here.
    if (isVertical()) {
      return getMaxStringWidth();
    }
    
    // if only 1 line and it's actually nothing, or there are no lines, return 0
    if ((s.getNumLines() == 1 && s.getVis(0).trim().length() == 0) || s.getNumLines() == 0)
      return 0;
    
    return getHeightsSum();
  }
  
  protected double getHeightsSum() {
    double h = 0;
    for (int i = 0; i < s.getNumLines(); i++) {
      RichText.Line line = s.getLine(i);
      h += line.getHeight();
    }
    return h;
  }

  public double getWidth()
  {
    if (s == null)
      return 0;
    
    // For vertical text, we pretend as if it's actually horizontal, so
    // everything within it comes out correctly, then we flip here.
    if (isVertical()) {
      return getHeightsSum();
    }
    
    return getMaxStringWidth();
  }
  
  public double getMaxStringWidth()
  {
    if (s == null)
      return 0;
    
    double maxWidth = 0;
    // widths must already be filled by a wrap, calcLineBounds or makeOneLine before this is
    // called.
    for (int i = 0; i < widths.length; i++) {
      if (widths[i] > maxWidth)
        maxWidth = widths[i];
    }
    return maxWidth;
  }

  public int getNumLines()
  {
    if (s == null)
      return 0;
    return s.getNumLines();
  }
 
  public double getFontSize()
  {
    return font.getSize();
  }
  
  // XXX after this, the FontMetrics and descents and lineHeights array
  // might be out of date if it's already had it's line breaks applied.
  // so this call should only happen right before rewrapping, where we'll
  // recalculate it all anyway?
  
  // Calculates the height of the font, but NOT TOO WELL.. more use getHeight.
  public double getFontHeight()
  {
    return fm.getHeight();
  }
  
  protected void setFontSize(int size)
  {
    // Copy on first resize, so origFont keeps its size and a later wrapString or copy starts from
    // it.
    if (font == origFont) { 
      font = new TSCFont(origFont);
    }
    font.setSize(size);
    fm = g.getFontMetrics(font.getFont());
    calcLineBounds();
  }
  
  public void scale(double factor) {
    // The new size is truncated to int, e.g. 10 × 1.25 = 12.5 becomes 12, while scaleFactor keeps
    // the exact product. Non-text is scaled first because setFontSize remeasures every line.
    double newFontSize = getFontSize() * factor;
    
    scaleNonText(factor);
    
    scaleFactor *= factor;
    setFontSize((int)newFontSize);
  }
  
  protected void scaleNonText(double factor) {
    for (int i = 0; i < s.getNumLines(); i++) {
      RichText.Line line = s.getLine(i);
      line.scaleNonText(factor);
    }
  }

  // Wraps each line at the last break that fits within the window width,
  // falling back to cutting one character at a time if there is none.
  public void rewrap(double windowWidth)
  {
    // idea: take everything until the last space, throw that on one line.
    // then repeat for each next bit

    if (isVertical()) {
      rewrapVertical(windowWidth);
      return;
    }
    
    // restore the RichText to it's original state, so we can always index it with a line number
    s.restore();
    
    // put the scale factor back, cause we need it.
    scaleNonText(scaleFactor);

    // a zero-width window can't be wrapped.
    if (windowWidth < 1e-06) {
      // The arrays are left with one zeroed entry, and s stays restored and unsplit.
      widths = new double[1]; 
      widths[0] = 0;
      lineHeights = new double[1]; 
      lineHeights[0] = 0;
      descents = new double[1]; 
      descents[0] = 0;
      cleanBreaks = false;
      return;
    }
    cleanBreaks = true;
      
    // These are bounds measured before the split below, and the single-line check reads widths[0]
    // from them.
    calcLineBounds();
    
    s.splitOnNewlines(-1, fm, g); // no wrapping, just split on newlines.
      
    if (s.getNumLines() == 1 && widths[0] < windowWidth) {
      // if there's just 1 line, and it's short, don't worry about it.
      return;
    }

    // go back down and start cutting, too 
    RichText.CutInfo cutinfo = new RichText.CutInfo(); // throwaway
    // The count is re-read on every pass, so any lines a split adds are also visited.
    for (int i = 0; i < s.getNumLines(); i++) {
      RichText.Line line = s.getLine(i);
      
      // start at the very end
      int cutPoint = line.getVisibleString().length();
      String cut = line.getVisibleString();
      double cutWidth = line.width;
      // cutPoint > 1 keeps at least one character on the line. Each pass looks for a break inside
      // the shrinking cut, and with none it drops a single character and clears cleanBreaks.
      while (cutWidth > windowWidth && cutPoint > 1) {
        // get the last break we can find
        int lastIndex = RichText.getLastBreak(cut, cut.length());
        if (lastIndex < 0) {
          cutPoint--; // no break found, cut off one character
          cleanBreaks = false;
        }  else 
          cutPoint = lastIndex;

        line.getCutInfo(cutPoint, cutinfo, null, fm, g);
        cutWidth = cutinfo.width;
        cut = cutinfo.visibleString;
      }
      
      // if we've made it still at the full length, then this either
      // was smaller than the width, or contains a long,
      // hyphenless word. no way to break it then.
      if (cutWidth < line.width) {
        // The first-line flag must match the one calcLineBounds passes as i != 0.
        line.splitVisibleLine(cutPoint, true, i == 0, fm, g);
      }
    }
    calcLineBounds();
  }

  // Fill our arrays, recalculate the line sizes.
  protected void calcLineBounds() {
    widths = new double[s.getNumLines()];
    lineHeights = new double[s.getNumLines()];
    descents = new double[s.getNumLines()];
    for (int i = 0; i < s.getNumLines(); i++) {
      RichText.Line line = s.getLine(i);
      // The flag is false only for line 0.
      line.calculateBounds(fm, g, i != 0);
      widths[i] = line.width;
      lineHeights[i] = line.getHeight();
      descents[i] = line.descent;
    }
  }
  
  // Note that in vertical, the width of the longest line includes the descenders
  // of some characters, which is NOT quite what we want... but can't think of
  // anything better at the moment. XXX
  protected void rewrapVertical(double windowWidth) {
    // Vertical text is split in halves rather than filled up to the width.
    s.restore();
    
    // put the scale factor back, cause we need it.
    scaleNonText(scaleFactor);
    
    calcLineBounds();
    s.splitOnNewlines(windowWidth, fm, g); 
    if (s.getNumLines() == 1 && lineHeights[0] < windowWidth) {
      // if there's just 1 line, and it's short, don't worry about it.
      calcLineBounds();
      return;
    }
    
    // Keyed by Line object. Lines created by a split are absent and so count as splittable.
    Map noSplit = new HashMap(); // map of notSplittableLines->true/false.
    for (int i = 0; i < s.getNumLines(); i++) {
      noSplit.put(s.getLine(i), false);
    }
    
    getHeightsSum();
    
    // keep splitting the longest splittable line in half until none is left
    while (true) {
      // Each pass splits the widest line that has more than 2 visible characters and is not
      // marked. The loop ends only when no such line is left.
      int splitLine = -1;
      double maxLength = 0;
      for (int i = 0; i < s.getNumLines(); i++) {
        RichText.Line line = s.getLine(i);
        // if this has been tried before, and it's un-splittable, skip it
        Object o = noSplit.get(line);
        if (o != null && (Boolean)o)
          continue;
        
        String visible = s.getVis(i);
        if (visible.length() > 2 && line.width > maxLength) {
          splitLine = i;
          maxLength = line.width;
        }
      }
      
      // if we didn't find a splittable line to split, we're done.
      if (splitLine == -1) {
        calcLineBounds();
        return;
      }
      
      RichText.Line line = s.getLine(splitLine);
      // Find the middle where we can split it.
      int cutPoint = line.getVisibleString().length() / 2;
      // Searches backward from the middle, then forward from just before it, e.g. length 10 tries
      // 5 backward, then 4 onward.
      cutPoint = line.getLastBreak(cutPoint); 
      if (cutPoint < 0) {
        // otherwise look for a break from the middle on
        cutPoint = line.getBreak(line.getVisibleString().length() / 2 - 1);
      }
      if (cutPoint < 0) {
        //couldn't find a space.
        // so mark this paragraph s non-splittable and go on
        noSplit.put(line, true);
        continue;
      }
      
      if (line.splitVisibleLine(cutPoint, true, splitLine == 0, fm, g) == null) {
        // hmm, couldn't splt for some reason.
        noSplit.put(line, true);
      }
    }
  }

  public void wrap(double width)
  {
    rewrap(width);
  }

  /**
   * Replaces the text and font but keeps scaleFactor, which rewrap reapplies to non-text.
   */
  public StringWrappingInfo wrapString(
      RichText input,
      double windowWidth,
      TSCFont font)
  {
    origFont = font;
    this.font = origFont;
    fm = g.getFontMetrics(font.getFont());
    s = input;
    rewrap(windowWidth);
    
    return this;
  }

  /**
   * Converts to normal string, one wrapped line per row, with the lines'
   * own newlines and carriage returns removed.
   */
  public String toString() {
    // Blank leading lines add no separator, so they vanish from the result.
    String ret = "";

    if (s == null)
      return ret;
    
    for (int i = 0; i < s.getNumLines(); i++) {
      if (ret.length() > 0)
        ret += "\n";
      String visible = s.getVis(i);
      ret += visible.replaceAll("\n", "").replaceAll("\r","");
      
    }
    
    return ret;
  }
}
