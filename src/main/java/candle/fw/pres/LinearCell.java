package candle.fw.pres;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * The value of a table cell that is shown with its own colours, font and icon:
 * the status of an event. The icon is the image of the target ("Critical_Event"),
 * or of the target and the augmenter ("Critical_Event_A") when there is one.
 */
public class LinearCell
{
  /**
   * These are shared and can be changed. Each cell copies them when it is made, so a change
   * reaches only cells made afterwards.
   */
  public static Color cellDefaultBackground = Color.white;
  public static Color cellDefaultForeground = Color.black;
  public static Font cellDefaultFont = new Font("Dialog", Font.PLAIN, 12);
  public static Font cellDefaultBoldFont = new Font("Dialog", Font.BOLD, 12);

  public LinearCell(String text)
  {
    this(text, null);
  }

  public LinearCell(String text, String target)
  {
    this.text = text;
    this.target = target;
  }

  public void setCellIconAugmenter(String augmenter)
  {
    this.augmenter = augmenter;
  }

  public void setCellBackground(Color background)
  {
    this.background = background;
  }

  public void setCellForeground(Color foreground)
  {
    this.foreground = foreground;
  }

  public void setCellFont(Font font)
  {
    this.font = font;
  }

  public Color getCellBackground()
  {
    return background;
  }

  public Color getCellForeground()
  {
    return foreground;
  }

  public Font getCellFont()
  {
    return font;
  }

  /**
   * @return the icon of the cell, or null if it has none.
   */
  public ImageIcon getCellIcon()
  {
    if(target == null)
      return null;

    Image image = null;
    // The combined image comes first: "Critical_Event" with "A" looks up "Critical_Event_A". If
    // that isn't found, the target's own image is used.
    if(augmenter != null)
      image = ResImage.getImage(target + "_" + augmenter);
    if(image == null)
      image = ResImage.getImage(target);

    // Returns null when neither image is found. Each call makes a new ImageIcon.
    return image == null ? null : new ImageIcon(image);
  }

  public String toString()
  {
    return text;
  }

  private String text;
  private String target;
  private String augmenter = null;
  private Color background = cellDefaultBackground;
  private Color foreground = cellDefaultForeground;
  private Font font = cellDefaultFont;
}
