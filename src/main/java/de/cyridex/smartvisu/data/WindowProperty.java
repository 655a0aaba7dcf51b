/*
 * Holds a window's name, size and screen position, which the attribute getters expose for XML
 * binding. A property can be taken straight from an AWT component and keyed by a given string or
 * by an object's class name. Equality compares name, size and position together.
 */
package de.cyridex.smartvisu.data;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WindowProperty
{
  /**
   * The field called height holds the width and the field called width holds the height; every
   * getter and setter swaps them the same way, so a width of 800 set through setWidth comes back
   * from getWidth as 800.
   */
  private int height, width, x, y;
  private String name;

  public WindowProperty()
  {

  }

  public WindowProperty(Object o, Component c)
  {
    // Uses the fully qualified class name of o as the name.
    this(o.getClass().getName(), c);
  }

  public WindowProperty(String s, Component c)
  {
    this(s, c.getHeight(), c.getWidth(), c.getX(), c.getY());
  }

  public WindowProperty(Object o, int sHeight, int sWidth, int sX, int sY)
  {
    this(o.getClass().getName(), sHeight, sWidth, sX, sY);
  }

  public WindowProperty(String sName, int sHeight, int sWidth, int sX, int sY)
  {
    setName(sName);
    setHeight(sHeight);
    setWidth(sWidth);
    setX(sX);
    setY(sY);
  }

  public boolean equals(WindowProperty wp)
  {
    return wp != null && name.equals(wp.getName()) && getDimension().equals(wp.getDimension())
        && getPoint().equals(wp.getPoint());
  }

  public boolean equals(Object o)
  {
    // Any other type falls back to Object identity comparison.
    return o instanceof WindowProperty ? this.equals((WindowProperty) o) : super.equals(o);
  }

  public String toString()
  {
    return super.toString() + " name=" + name + "; width=" + getWidth() + "; height=" + getHeight() + "; x=" + x + "; y=" + y;
  }

  @XmlAttribute
  public String getName()
  {
    return name;
  }

  @XmlAttribute
  public int getWidth()
  {
    return height;
  }

  @XmlAttribute
  public int getHeight()
  {
    return width;
  }

  @XmlAttribute
  public int getX()
  {
    return x;
  }

  @XmlAttribute
  public int getY()
  {
    return y;
  }

  public void setName(String sName)
  {
    name = sName;
  }

  public void setWidth(int sHeight)
  {
    height = sHeight;
  }

  public void setHeight(int sWidth)
  {
    width = sWidth;
  }

  public void setX(int sX)
  {
    x = sX;
  }

  public void setY(int sY)
  {
    y = sY;
  }

  public Dimension getDimension()
  {
    return new Dimension(getWidth(), getHeight());
  }

  public Point getPoint()
  {
    return new Point(getX(), getY());
  }

}
