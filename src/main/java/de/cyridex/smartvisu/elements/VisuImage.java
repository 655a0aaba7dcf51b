package de.cyridex.smartvisu.elements;

import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.Options;
import de.cyridex.smartvisu.gui.TablePanelEdit;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a VisuImage
 */
@XmlType(name = "image")
@XmlAccessorType(XmlAccessType.NONE)
public class VisuImage extends Element {

    @XmlAttribute
    private float x;

    @XmlAttribute
    private float y;

    @XmlAttribute
    private float width;

    @XmlAttribute
    private float height;

    private int imgWidth;

    private int imgHeight;

    private Image image;

    @XmlAttribute(name = "src")
    private String imgName;

    private String imgEnding;

    /**
     * Load a image file and create a VisuImage
     *
     * @param tablePanel EditPanel which before was clicked
     */
    public static void loadImage(TablePanelEdit tablePanel) {

        VisuImage img;
        Options options = OptionsHandler.getInstance().getOptions();
        JFileChooser fc = new JFileChooser();
        if (options.getLastImageDir() != null) {
            fc.setCurrentDirectory(options.getLastImageDir());
        }
        fc.setMultiSelectionEnabled(false);
        int ret = fc.showOpenDialog(tablePanel);

        if (ret == JFileChooser.APPROVE_OPTION) {
            try {
                File f = fc.getSelectedFile();
                // The directory is remembered before reading, so it is kept even when the file
                // cannot be read.
                options.setLastImageDir(f.getParentFile());
                img = new VisuImage(f);
                tablePanel.getTable().addElement(img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For JAXB - No use!
     */
    public VisuImage() {
    }

    /**
     * Constructor
     *
     * @param imgFile File object to image
     * @throws IOException
     */
    public VisuImage(File imgFile)
            throws IOException {
        image = ImageIO.read(imgFile);
        imgWidth = image.getWidth(null);
        imgHeight = image.getHeight(null);
        imgName = imgFile.getName();
        // The format name is the text after the last dot, lowercased, e.g. "Logo.PNG" gives "png",
        // and saveImage passes it to ImageIO.write. A name without a dot yields the whole name,
        // since lastIndexOf returns -1.
        imgEnding = imgName.substring(imgName.lastIndexOf(".") + 1, imgName.length()).toLowerCase();
        // The displayed size starts at the pixel size of the file.
        width = imgWidth;
        height = imgHeight;
        x = 10.0f;
        y = 10.0f;
    }

    /**
     * Save image to a file
     *
     * @param path path to save image
     * @throws IOException
     */
    public void saveImage(String path)
            throws IOException {
        ImageIO.write((RenderedImage) image, imgEnding, new File(path + imgName));
    }

    /**
     * Load a existing image
     *
     * @param path path to load image
     * @throws IOException
     */
    public void loadImage(String path)
            throws IOException {
        // Only an element without pixels, as left by the JAXB constructor, reads from disk. An
        // image that is already loaded is kept.
        if (image != null) {
            return;
        }

        // The file is path plus the bare name, so path must end with a separator.
        File imgFile = new File(path + imgName);
        image = ImageIO.read(imgFile);
        imgWidth = image.getWidth(null);
        imgHeight = image.getHeight(null);
        imgName = imgFile.getName();
        imgEnding = imgName.substring(imgName.lastIndexOf(".") + 1, imgName.length()).toLowerCase();
    }

    @Override
    public void draw(Graphics2D g) {
        g.drawImage(image, (int) x, (int) y, (int) width, (int) height, null);
    }

    @Override
    public boolean pick(int pX, int pY) {
        if (pX >= x && pX <= x + width &&
                pY > y && pY < y + height)
            return true;
        return false;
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
        // Each side stays at least MIN_SIZE. In proportional mode both sides change or neither does, so
        // the aspect ratio is never distorted. E.g. width 12 with pW -5 would give 7, which also
        // blocks the height change.
        boolean widthOk = (width + pW >= MIN_SIZE), heightOk = (height + pH >= MIN_SIZE);
        if (widthOk && (!proportional || heightOk))
            width += pW;
        if (heightOk && (!proportional || widthOk))
            height += pH;
    }

    public void grow(float pW, float pH) {
        grow(pW, pH, false);
    }

    @Override
    public void move(float pX, float pY) {
        x += pX;
        y += pY;
    }

}
