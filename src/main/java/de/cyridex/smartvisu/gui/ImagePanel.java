/*
 * Shows a fixed picture loaded from the class path and sizes the panel to it, so layouts give it
 * exactly the room the picture needs.
 */
package de.cyridex.smartvisu.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Panel that paints an image from the resources and takes its size.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Image image;

	public ImagePanel(String resName) {
		image = new ImageIcon(ImagePanel.class.getResource(resName)).getImage();
		// ImageIcon loads the picture completely before returning, so width and height are known
		// here instead of -1.
		Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
		setPreferredSize(size);
		setSize(size);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, null);
	}
}
