package de.cyridex.smartvisu.elements;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Element representing an ellipse; it differs from the rectangle only in its shape
 */
@XmlType(name = "ellipse")
@XmlAccessorType(XmlAccessType.NONE)
public class VisuEllipse extends VisuRectangle {

    @Override
    protected Shape getShape() {
        return new Ellipse2D.Float(getX(), getY(), getWidth(), getHeight());
    }
}
