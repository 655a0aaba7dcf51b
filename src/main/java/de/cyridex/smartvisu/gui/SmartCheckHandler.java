/*
 * Shows the devices of the current configuration as a list under a toolbar with add, delete and
 * edit buttons, and hands every change to a SmartCheckScanner window. The list model is rebuilt
 * from the editor's configuration in onConfigChange, while onUpdate only repaints it. Button
 * states follow the list selection. Add, edit and double-click open the scanner window. Delete,
 * whether from the button or the keyboard, passes each selected entry to the scanner, which in
 * turn asks the editor to remove it.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.SmartCheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles the list of all mainSources of a configuration
 */
public class SmartCheckHandler
{

    /**
     * Source of the configuration and the status updater; the same editor is handed to the scanner
     * window.
     */
    private Editor parent;
    private SmartCheckScanner scanner;

    private JPanel panel;
    /**
     * Holds SmartCheck objects taken from the configuration in name order; it is filled only by
     * onConfigChange.
     */
    private DefaultListModel model;
    private JList list;

    private JButton delButton;
    private JButton editButton;

    /**
         * default constructor
         *
     * @param pParent
         *            the parent window
         */
    public SmartCheckHandler(Editor pParent)
        {
                parent = pParent;

        scanner = new SmartCheckScanner(parent);

        this.init();
        }

        /**
         * initialize the handler
         */
    private void init()
        {
                panel = new JPanel(new BorderLayout());
        panel.setPreferredSize(new Dimension(250, 100));

        // toolbar for buttons etc.
        final JLabel label = new JLabel(Tools.loadText("smartCheckHandler.title.devices"));
        label.setBorder(new EmptyBorder(0, 5, 0, 0));

        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                String cmd = e.getActionCommand();

                // Add needs no selection; delete and edit return early when no entry is selected.
                if (cmd.equals("add")) {
                    scanner.open();
                } else {
                    SmartCheck sc = (SmartCheck) list.getSelectedValue();
                    if (sc == null) {
                        return;
                    }

                    // Delete acts on every selected entry, not only on the first selected value
                    // held in sc.
                    if (cmd.equals("del")) {
                        deleteSelectedSmartChecks();
                    }
                    if (cmd.equals("edit")) {
                        scanner.open(sc);
                    }
                }
            }
        };

        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(label);
        bar.add(Box.createHorizontalGlue());
        bar.add(GUIHelper.createToolbarButton("add", Tools.loadText("smartCheckHandler.tooltip.add"), "add", listener));
        bar.add(delButton = GUIHelper.createToolbarButton("del", Tools.loadText("smartCheckHandler.tooltip.delete"), "del", listener));
        bar.add(editButton = GUIHelper.createToolbarButton("edit", Tools.loadText("smartCheckHandler.tooltip.edit"), "edit", listener));
        // Both start disabled because nothing is selected yet; the selection listener below
        // switches them on.
        editButton.setEnabled(false);
        delButton.setEnabled(false);
        panel.add(bar, BorderLayout.NORTH);

        // list of all mainSources of the configuration
        this.model = new DefaultListModel();
        this.list = new JList(model);
        this.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.list.setCellRenderer(new IconListRenderer());
        this.list.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                SmartCheck sc = (SmartCheck) list.getSelectedValue();

                // More than one selected entry allows delete but not edit, since the scanner edits
                // one device at a time; no selection disables both; exactly one enables both.
                if (list.getSelectedValues().length > 1) {
                    delButton.setEnabled(true);
                    editButton.setEnabled(false);
                } else if (sc == null) {
                    delButton.setEnabled(false);
                    editButton.setEnabled(false);
                } else {
                    delButton.setEnabled(true);
                    editButton.setEnabled(true);
                }

            }
        });
        this.list.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e)
            {
                int k = e.getKeyCode();
                // With nothing selected the selected-values array is empty, so the delete loop
                // does nothing.
                if (k == KeyEvent.VK_BACK_SPACE || k == KeyEvent.VK_DELETE) {
                    deleteSelectedSmartChecks();
                }
            }
        });
        this.list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double click opens the scanner in edit mode for the selected entry.
                if (e.getClickCount() > 1) {
                    scanner.open((SmartCheck) list.getSelectedValue());
                }
            }
        });
        this.panel.add(new JScrollPane(this.list), BorderLayout.CENTER);
    }

    /**
         * get the handler component
     * 
     * @return the panel with the mainSources list
         */
    public JComponent getComponent()
        {
        return this.panel;
    }

    /**
     * configuration change event handler
     */
    public void onConfigChange()
    {
        // The list is emptied first, so a missing configuration leaves an empty list rather than
        // stale entries.
        this.model.removeAllElements();

        Config config = parent.getConfig();
        if (config == null) {
            return;
        }

        this.parent.getStatusUpdater().updateNow();

        for (SmartCheck sc : config.getSourcesSortedByName()) {
            this.model.addElement(sc);
        }
    }

    /**
         * @return the add mainSources window
         */
    public SmartCheckScanner getSmartCheckScanner()
        {
                return this.scanner;
    }

    /**
     * update the component
     */
    public void onUpdate()
    {
        // Only repaints; entries are neither added nor removed, so changed fields of the existing
        // objects become visible.
        this.list.revalidate();
        this.list.repaint();
    }

    /**
     * delete mainSources command handler
     */
    private void deleteSelectedSmartChecks()
    {
        // Each entry goes through the scanner so that a device found by an earlier scan can return
        // to its table before the editor removes it.
        for (Object smartcheck : this.list.getSelectedValues()) {
            this.scanner.onDeleteSmartCheck((SmartCheck) smartcheck);
        }
    }

}
