package de.cyridex.smartvisu.elements;

import de.cyridex.smartvisu.data.Element;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Element representing a rectangle filled in its status colour
 */
@XmlType(name = "rect")
@XmlAccessorType(XmlAccessType.NONE)
public class VisuRectangle extends Element {

    @XmlAttribute
    private float x = 10.0f;

    @XmlAttribute
    private float y = 10.0f;

    @XmlAttribute
    private float width = 100.0f;

    @XmlAttribute
    private float height = 60.0f;

    /**
     * The shape drawn and picked; subclasses return another one with the same bounds.
     */
    protected Shape getShape() {
        return new Rectangle2D.Float(x, y, width, height);
    }

    @Override
    public void draw(Graphics2D g) {
        setStatusColor(g);
        g.fill(getShape());
    }

    @Override
    public boolean pick(int pX, int pY) {
        return getShape().contains(pX, pY);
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
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public Rectangle getBounds() {
        return new Rectangle((int) x, (int) y, (int) width, (int) height);
    }

    @Override
    public void grow(float pW, float pH, boolean proportional) {
        // As with images, no side goes below MIN_SIZE, and in proportional mode both sides change
        // or neither does.
        boolean widthOk = (width + pW >= MIN_SIZE), heightOk = (height + pH >= MIN_SIZE);
        if (widthOk && (!proportional || heightOk))
            width += pW;
        if (heightOk && (!proportional || widthOk))
            height += pH;
    }

    @Override
    public void move(float pX, float pY) {
        x += pX;
        y += pY;
    }
}
