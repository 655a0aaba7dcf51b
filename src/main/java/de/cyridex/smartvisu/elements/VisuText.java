/*
 * Draws a text element whose baseline starts at (x, y), scaled by scale, and keeps a pixel
 * rectangle that picking and selection use. The rectangle needs a FontRenderContext that exists
 * only after draw has run. Until then updateBounds does nothing, and the first draw captures a
 * context and computes the rectangle. Horizontal resizing changes the font size rather than a box
 * width, kept within MIN_SIZE..MAX_SIZE. The Graphics2D from the last draw is kept so that the
 * font and color setters apply to it directly.
 */
package de.cyridex.smartvisu.elements;

import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.gui.EditHandler;
import de.cyridex.smartvisu.gui.SelectHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Element representing a Text
 */
@XmlType(name = "text")
@XmlAccessorType(XmlAccessType.NONE)
public class VisuText extends Element {

    /**
     * Upper limit for the font size in resizeTo and grow; the lower limit is the inherited
     * MIN_SIZE.
     */
    public static final int MAX_SIZE = 500;

    @XmlAttribute
    private float x;

    @XmlAttribute
    private float y;

    @XmlAttribute
    private float scale = 1;

    private String text;

    private AffineTransform transf;

    /**
     * Pixel bounds of the text relative to its baseline origin; bounds is this rectangle shifted
     * by (x, y).
     */
    private Rectangle fontBounds;

    private Rectangle bounds;

    /**
     * Render context from the last draw; while it is null, updateBounds returns at once.
     */
    private FontRenderContext frc;

    private Font font;

    private int fontSize;

    private String fontFamily;

    private Color color;

    /**
     * Graphics of the last draw, which renewFont and renewColor reuse.
     */
    private Graphics2D g;

    private boolean liveEditing = false;

    /**
     * Character index of the live-edit cursor; draw clamps it to the text length.
     */
    private int cursor;

    private Stroke cursorStroke = new BasicStroke(0.8f);

    /**
     * setText runs before bounds exists, which works only because frc is still null and
     * updateBounds returns early; font also stays null until the first draw calls renewFont.
     */
    public VisuText() {
        // default Text;
        setText("Text");
        transf = new AffineTransform();

        x = 10.0f;
        y = 20.0f;

        bounds = new Rectangle();
        fontBounds = new Rectangle();
        color = Color.black;
        fontSize = 18;
        fontFamily = "Arial";
    }

    @Override
    public void resizeTo(MouseEvent event, Point startPoint, SelectHandler sh) {
        int x = event.getX();
        int resizeMode = sh.getResizeMode();
        int mx = 0;
        double mxFak = 0d;

        // Horizontal mouse travel becomes the font-size change, one point per pixel.
        int rx = x - startPoint.x;
        // only horizontal resize handles change the font size
        if ((((resizeMode & 8) == 0) && ((resizeMode & 2) == 0)))
            rx = 0;

        // Dragging a west handle leftwards must enlarge the text, so the delta is inverted, and
        // mxFak shifts the element left by the width it gains, which keeps its right edge in
        // place.
        if (sh.resizingW()) {
            rx = -rx; // invert resize
            mxFak = -1d;
        }

        //calculate resize to absolute and check min and max
        int fontSize = getFontSize();
        // Clamps the change so the new size lands in MIN_SIZE..MAX_SIZE; for example, size 18 with
        // rx 490 gives rx 482 and size 500, where grow would otherwise drop the whole step.
        if (fontSize > MIN_SIZE && (fontSize + rx < MIN_SIZE))
            rx = MIN_SIZE - fontSize;
        else if (fontSize < MAX_SIZE && (fontSize + rx > MAX_SIZE))
            rx = MAX_SIZE - fontSize;

        //grow - move and update select rectangle
        float oldWidth = getWidth();
        grow(rx, 0, false);
        float newWidth = getWidth();

        // A west drag that widens the text from 40 to 55 pixels gives mx = -15; on other handles
        // mxFak is 0 and nothing moves.
        mx = (int) (mxFak * (newWidth - oldWidth));

        move(mx, 0);

        onChange();
        sh.updateSelectRect();
    }

    @Override
    public void draw(Graphics2D graphics) {

        g = graphics;
        AffineTransform oldT = g.getTransform();
        Color oldC = g.getColor();

        // Only the translation of the incoming transform is kept, so any scaling it carried is
        // replaced by scale.
        int tx = (int) oldT.getTranslateX();
        int ty = (int) oldT.getTranslateY();

        transf = new AffineTransform();
        transf.translate(x + tx, y + ty);
        transf.scale(scale, scale);

        g.setTransform(transf);
        g.setColor(color);
        renewFont();
        // Drawing at the origin puts the left end of the baseline at (x, y).
        g.drawString(text, 0, 0);

        // The previous context is saved first so that the bounds are computed on the first draw
        // that supplies a context.
        FontRenderContext afrc = frc;
        frc = g.getFontRenderContext();

        // If the frc is null we have to calculate the bounds
        if (afrc == null)
            updateBounds();

        if (liveEditing) {
            // t is in milliseconds; the cursor shows while t % 500 exceeds 250, so it blinks at
            // the rate the element is redrawn.
            long t = System.nanoTime() / 1000000;
            if (t % 500 > 250) {
                if (cursor > text.length()) {
                    cursor = text.length();
                }

                int cX = 0;

                // The cursor x is the width of the text before it; for example, cursor 2 in "Text"
                // measures "Te".
                if (cursor > 0 && text.length() > 0)
                    cX = font.getStringBounds(text.substring(0, cursor), frc).getBounds().width;

                Stroke tmp = g.getStroke();
                g.setStroke(cursorStroke);
                g.drawLine(cX, -14, cX, 2);
                g.setStroke(tmp);
            }
        }

        // Restores the caller's transform and color on the shared Graphics2D.
        g.setTransform(oldT);
        g.setColor(oldC);
    }

    @Override
    public boolean pick(int pX, int pY) {
        return bounds.contains(pX, pY);
    }

    @Override
    public void move(float pX, float pY) {
        x += pX;
        y += pY;
        // Moves bounds by adding the cached baseline offset again, without measuring the text
        // anew.
        bounds.setLocation(fontBounds.x + (int) x, fontBounds.y + (int) y);
    }

    @Override
    public void grow(float pW, float pH, boolean proportional) {
        // Only pW is used, as a font-size delta; pH and proportional are ignored.
        if (pW == 0) {
            return;
        }

        float newFontSize = getFontSize() + pW;

        // A size outside the range drops the whole step rather than clamping it, and the cast
        // truncates, so 22.7 becomes 22.
        if ((newFontSize >= MIN_SIZE) && (newFontSize <= MAX_SIZE)) {
            setFontSize((int) newFontSize); // Font grown proportionally
            updateBounds();

            // If this text is the element being edited, its font-size box is updated to show the
            // new size.
            if (getEditor() != null && getEditor().getTablePanel() != null) {
                EditHandler editHandler = getEditor().getTablePanel().getEditHandler();
                Element curElem = editHandler != null ? editHandler.getCurrentElement() : null;
                if (curElem != null && curElem.equals(this) && editHandler.getFontSizeBox() != null) {
                    editHandler.getFontSizeBox().setSelectedItem((int) newFontSize);
                }
            }
        }
    }

    public void grow(float pW, float pH) {
        grow(pW, pH, false);
    }

    public void updateBounds() {
        if (frc == null)
            return;
        // Empty text keeps the previous pixel bounds, because a TextLayout cannot be built from an
        // empty string.
        if (text.length() > 0) {
            TextLayout tl = new TextLayout(text, font, frc);
            fontBounds = tl.getPixelBounds(null, 0, 0);
        }
        bounds.x = fontBounds.x + (int) x;
        bounds.y = fontBounds.y + (int) y;
        bounds.setSize(fontBounds.width, fontBounds.height);
    }

    @Override
    public void kill() {
        parent = null;
        font = null;
        color = null;
        frc = null;
        bounds = null;
        cursorStroke = null;
        transf = null;
    }

    @Override
    public void setValue(String s) {
        setText(s);
    }

    public void setText(String s) {
        text = s;
        updateBounds();
    }

    public void setColor(Color pColor) {
        color = pColor;
        renewColor();
    }

    /**
     * new Color(rgb) ignores the alpha byte of the int that getColorRGB stores.
     */
    public void setColorRGB(int rgb) {
        setColor(new Color(rgb));
    }

    public void setFontSize(int pFontSize) {
        fontSize = pFontSize;
        renewFont();
    }

    public void setFontFamily(String pFontFamily) {
        fontFamily = pFontFamily;
        renewFont();
    }

    public void setLiveEditing(boolean pLiveEditing) {
        liveEditing = pLiveEditing;
    }

    public void setCursor(int pCursor) {
        cursor = pCursor;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getValue() {
        return text;
    }

    public Color getColor() {
        return color;
    }

    @XmlAttribute
    public int getColorRGB() {
        return color.getRGB();
    }

    @XmlAttribute
    public int getFontSize() {
        return fontSize;
    }

    @XmlAttribute
    public String getFontFamily() {
        return fontFamily;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getWidth() {
        // Uses logical string bounds, whereas getHeight uses pixel bounds, so the two values can
        // describe different boxes.
        return font.getStringBounds(text, frc).getBounds().width;
    }

    @Override
    public float getHeight() {
        return bounds.height;
    }

    private void renewFont() {
        // The font is always plain, and it is rebuilt on every size or family change and on every
        // draw.
        font = new Font(fontFamily, Font.PLAIN, fontSize);
        if (g != null) {
            g.setFont(font);
        }
        updateBounds();
    }

    private void renewColor() {
        if (g != null) {
            g.setColor(color);
        }
    }

}
