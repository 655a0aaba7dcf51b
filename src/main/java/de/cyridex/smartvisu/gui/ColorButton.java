/*
 * Shows a swatch of the current color and opens a non-modal color chooser dialog when clicked.
 * Each opening loads the chooser with the swatch color. OK copies a non-null choice back through
 * setColor, and Cancel resets the chooser to the button's color. A custom preview shows the
 * committed color beside the one being picked.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorButton extends JComponent {
    private static final long serialVersionUID = 6856223867891625028L;
    private Color color;
    private JColorChooser colorChooser;
    private JDialog colorDialog;
    /**
     * Component passed to createDialog as the dialog's parent.
     */
    private Component parent;

    public ColorButton(Component parentComp) {
        parent = parentComp;
        setPreferredSize(new Dimension(25, 25));
        initColorChooser();
        initColorDialog();

        // Only mouseClicked acts; the other methods are required by MouseListener and are left
        // empty.
        addMouseListener(new MouseListener() {
            @Override
            public void mouseReleased(MouseEvent arg0) {
            }

            @Override
            public void mousePressed(MouseEvent arg0) {
            }

            @Override
            public void mouseExited(MouseEvent arg0) {
            }

            @Override
            public void mouseEntered(MouseEvent arg0) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Loading the chooser first makes the dialog open on the button's color, not on
                // the last pick.
                colorChooser.setColor(color);
                colorDialog.setVisible(true);
            }
        });
    }

    public void setColor(Color c) {
        color = c;
        // The button is painted at once through getGraphics rather than through a queued repaint,
        // unless it is not displayable yet and has no graphics.
        Graphics g = getGraphics();
        if (g != null) {
            paint(g);
            g.dispose();
        }
    }

    public JColorChooser getColorChooser() {
        return colorChooser;
    }

    public JDialog getColorDialog() {
        return colorDialog;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public void paint(Graphics g) {
        // Paints only the filled rectangle, with no border or background.
        g.setColor(color);
        g.fillRect(3, 3, 25, 20);
    }

    private void initColorChooser() {
        colorChooser = new JColorChooser();

        // Preview showing the current color beside the newly selected one
        final class MyPreviewPanel extends JComponent {
            private static final long serialVersionUID = 1L;
            /**
             * Color most recently selected in the chooser, updated by the listener below.
             */
            Color curColor;

            public MyPreviewPanel(JColorChooser chooser) {
                curColor = chooser.getColor();
                ColorSelectionModel model = chooser.getSelectionModel();
                model.addChangeListener(new ChangeListener() {
                    @Override
                    public void stateChanged(ChangeEvent evt) {
                        ColorSelectionModel model = (ColorSelectionModel) evt.getSource();
                        curColor = model.getSelectedColor();
                    }
                });
                setPreferredSize(new Dimension(100, 50));
            }

            @Override
            public void paint(Graphics g) {
                // The left half shows the enclosing button's committed color and the right half
                // the chooser's current pick, so the two can be compared.
                g.setColor(color);
                g.fillRect(0, 0, getWidth() / 2, getHeight());
                g.setColor(curColor);
                g.fillRect(getWidth() / 2, 0, getWidth() / 2, getHeight());

            }
        }

        MyPreviewPanel previewPanel = new MyPreviewPanel(colorChooser);
        previewPanel.setSize(previewPanel.getPreferredSize());
        // Leaves one empty pixel below the preview.
        previewPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
        colorChooser.setPreviewPanel(previewPanel);
    }

    /**
     * The dialog is non-modal, so a click returns at once and the new color reaches the button
     * only through the OK listener.
     */
    private void initColorDialog() {
        // Create 'OK'-Listener of color-chooser
        ActionListener okListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (colorChooser.getColor() != null) {
                    setColor(colorChooser.getColor());
                    Tools.addWindowProperty(colorChooser, colorDialog);
                }
            }
        };

        // Create 'Cancel'-Listener of color-chooser
        ActionListener cancelListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel discards the pick by putting the committed color back into the chooser.
                if (getColor() != null) {
                    colorChooser.setColor(getColor());
                    Tools.addWindowProperty(colorChooser, colorDialog);
                }
            }
        };

        //Create color-chooser dialog
        colorDialog = JColorChooser.createDialog(parent, Tools.loadText("colorChooser.title"), false, colorChooser,
                okListener, cancelListener);
    }
}
