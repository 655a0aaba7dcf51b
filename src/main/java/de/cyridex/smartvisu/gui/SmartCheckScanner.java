/*
 * Runs one window that adds devices found by a network scan or entered by hand, and edits an
 * existing device. Three lists are shared: devices holds the table rows, useDevices holds the
 * check flag read for each row index, and scannedDevices keeps every device of the last scan keyed
 * by normalized IP, so a device deleted from the configuration can be offered again. A scan is
 * started by creating a SmartCheckScan with this scanner, and onScanStart, addSmartCheck and
 * onScanEnd are its public hooks. Each open or open(sc) places its content in the frame and must
 * be followed by close, which takes that content out again; onClickOkay decides between adding
 * checked rows and validating the form.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Editor;
import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.Options;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.service.SmartCheckScan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * provides a window for adding mainSources
 */
public class SmartCheckScanner
{

    /**
     * Supplies the configuration that every check, add and change goes through.
     */
    private Editor parent;
    /**
     * When true, the next open() starts a scan and restores the window location; later opens only
     * reset the check flags. firstOpen() sets it again.
     */
    private boolean firstOpen = true;
    /**
     * A non-null value means edit mode: set by open(sc), cleared by open().
     */
    private SmartCheck editDevice;
    /**
     * Shared by the table and all text fields, so Enter acts like the OK button.
     */
    private KeyListener enterListener;

    // user interface components
    private SmartCheckScan smartCheckScan;
    /**
     * Rows of the table; the table model reads a row index into both this list and useDevices.
     */
    private LinkedList<SmartCheck> devices;
    /**
     * Also tells onAddManualDevice whether the edited device came from a scan, through its old IP.
     */
    private HashMap<String, SmartCheck> scannedDevices; // devices from the last
                                                    // scan
    private LinkedList<Boolean> useDevices;
    private JFrame frame; // main window
    private JTabbedPane tabs; // contains two panels: search devices and add
                              // manually
    private JButton refreshButton;
    private JPanel editPanel;
    private SmartCheckTableModel tableModel;
    private JTextField txtName;
    private JTextField txtIP;
    private JLabel lblError;
    private Color errorColor = new Color(255, 160, 160);
    /**
     * Normalized IP of the device being edited, null in add mode; it lets validation skip the
     * duplicate check when the IP is unchanged.
     */
    String oldIP;
    private JPasswordField txtPassword;
    private JTextField txtUsername;

    /**
     * default constructor
     * 
     * @param pParent
     *            parent window frame
     */
    public SmartCheckScanner(Editor pParent)
    {
        this.parent = pParent;

        this.devices = new LinkedList<SmartCheck>();
        this.useDevices = new LinkedList<Boolean>();
        this.scannedDevices = new HashMap<String, SmartCheck>();

        this.init();
    }

    /**
     * table model for the device list
     */
    public class SmartCheckTableModel extends AbstractTableModel
    {

        private static final long serialVersionUID = 7389445534587166518L;
        /**
         * The first header is empty because that column only shows check boxes.
         */
        private String[] columnNames = { "",
                Tools.loadText("smartCheckScanner.table.name"),
                Tools.loadText("smartCheckScanner.table.ipAddress") };

        @Override
        public String getColumnName(int col)
        {
            return this.columnNames[col];
        }

        @Override
        public int getRowCount()
        {
            return devices.size();
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Object ret;

            switch (columnIndex) {
            case 0:
                // Column 0 returns the Boolean flag; getColumnClass reports Boolean for it, so
                // JTable renders and edits it as a check box.
                ret = useDevices.get(rowIndex);
                break;
            case 1:
                ret = devices.get(rowIndex).getName();
                break;
            case 2:
                ret = devices.get(rowIndex).getIP();
                break;
            default:
                ret = null;
            }

            return ret;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // Only column 0 is written, matching isCellEditable.
            if (columnIndex == 0) {
                useDevices.set(rowIndex, (Boolean) aValue);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            if (columnIndex == 0) {
                return Boolean.class;
            } else {
                return String.class;
            }
        }
    }

    private void init()
    {
        this.frame = new JFrame(
                Tools.loadText("smartCheckScanner.title.addDevices"));
        Tools.setWindowIcon(this.frame);
        // Closing through the title bar runs the same close() as Cancel, so position is saved and
        // the tabs are taken down.
        this.frame.addWindowListener(new WindowClosingListener() {

            @Override
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
        this.enterListener = new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e)
            {
                // nothing to do here
            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // nothing to do here
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    onClickOkay();
                }
            }
        };

        final JPanel panel = (JPanel) this.frame.getContentPane();
        final SmartCheckScanner scanner = this;

        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                String cmd = e.getActionCommand();

                if (cmd.equals("ok")) {
                    onClickOkay();
                }

                if (cmd.equals("abort")) {
                    close();
                }

                if (cmd.equals("refresh")) {
                    // Refresh replaces the scan object with a new one built on this scanner.
                    smartCheckScan = new SmartCheckScan(scanner);
                }
            }
        };

        // search devices tab
        JPanel searchPanel = new JPanel(new BorderLayout());

        // tool bar
        final JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(new JLabel(Tools
                .loadText("smartCheckScanner.label.networkDevices")));
        bar.add(Box.createHorizontalGlue());
        this.refreshButton = GUIHelper.createToolbarButton("refresh",
                Tools.loadText("smartCheckScanner.tooltip.refresh"), "refresh",
                listener);
        bar.add(this.refreshButton);
        searchPanel.add(bar, BorderLayout.PAGE_START);

        // table
        this.tableModel = new SmartCheckTableModel();
        JTable table = new JTable(tableModel);
        table.addKeyListener(enterListener);
        table.setFillsViewportHeight(true);
        table.getTableHeader().setReorderingAllowed(false);
        TableColumn col = table.getColumnModel().getColumn(0);
        // Keeps the check box column narrow.
        col.setMaxWidth(30);
        JScrollPane scroll = new JScrollPane(table);
        searchPanel.add(scroll, BorderLayout.CENTER);

        // edit devices component
        FocusListener fListener = new FocusListener() {

            @Override
            public void focusLost(FocusEvent fe)
            {
                // nothing todo here
            }

            @Override
            public void focusGained(FocusEvent fe)
            {
                ((JComponent) fe.getSource()).setBackground(Color.white);
            }
        };
        this.editPanel = new JPanel(new GridBagLayout());
        this.editPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.txtName = new JTextField(25);
        this.txtName.addFocusListener(fListener);
        this.txtName.addKeyListener(enterListener);
        this.editPanel.add(
                new JLabel(Tools.loadText("smartCheckScanner.label.name") + ":"),
                GUIHelper.con_left);
        this.editPanel.add(this.txtName, GUIHelper.con_middle);
        // Each form row is a label, a field and an empty Container placed with the left, middle
        // and right constraints.
        this.editPanel.add(new Container(), GUIHelper.con_right);
        this.txtIP = new JTextField(25);
        this.txtIP.addFocusListener(fListener);
        this.txtIP.addKeyListener(enterListener);
        this.editPanel
                .add(new JLabel(Tools.loadText("smartCheckScanner.label.ip")
                        + ":"), GUIHelper.con_left);
        this.editPanel.add(this.txtIP, GUIHelper.con_middle);
        this.editPanel.add(new Container(), GUIHelper.con_right);
        this.txtUsername = new JTextField();
        this.txtPassword = new JPasswordField();
        this.txtUsername.addKeyListener(enterListener);
        this.txtUsername.addFocusListener(fListener);
        this.txtPassword.addKeyListener(enterListener);
        this.txtPassword.addFocusListener(fListener);
        this.editPanel
                .add(new JLabel(Tools.loadText("smartCheckScanner.label.user")
                        + ":"), GUIHelper.con_left);
        this.editPanel.add(this.txtUsername, GUIHelper.con_middle);
        this.editPanel.add(new Container(), GUIHelper.con_right);
        this.editPanel
                .add(new JLabel(Tools.loadText("smartCheckScanner.label.pass")
                        + ":"), GUIHelper.con_left);
        this.editPanel.add(this.txtPassword, GUIHelper.con_middle);
        this.editPanel.add(new Container(), GUIHelper.con_right);
        // A single space, used here and by setError as the cleared state, keeps the label's row in
        // the layout.
        this.lblError = new JLabel(" ");
        this.lblError.setForeground(new Color(255, 50, 50));
        this.editPanel.add(this.lblError, GUIHelper.con_single);
        this.editPanel.add(new Container(), GUIHelper.con_end);

        // tabs
        this.tabs = new JTabbedPane();
        this.tabs.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.tabs.setPreferredSize(new Dimension(450, 200));
        // Only the search tab is added here; the manual tab is added by open() and removed again
        // by close().
        this.tabs.addTab(
                Tools.loadText("smartCheckScanner.tabTitle.searchForDevices"),
                searchPanel);

        // okay and cancel button
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton button = new JButton(
                Tools.loadText("smartCheckScanner.button.ok"));
        button.setActionCommand("ok");
        button.addActionListener(listener);
        buttonPanel.add(button);
        button = new JButton(
                Tools.loadText("smartCheckScanner.button.cancel"));
        button.setActionCommand("abort");
        button.addActionListener(listener);
        buttonPanel.add(button);

        // compose
        panel.add(buttonPanel, BorderLayout.PAGE_END);

        // final window operations
        this.frame.setResizable(false);
        this.frame.pack();
        // Reuses a stored position for this window, if one was saved.
        Tools.restoreWindowLocation(this.frame, this);
    }

    /**
     * add new mainSources
     * 
     * @param sc
     *            mainSources
     */
    public void addSmartCheck(SmartCheck sc)
    {
        // A flag is appended for every reported device, but the device becomes a row only if the
        // configuration has none at its IP. Every device is recorded in scannedDevices, so it can
        // be offered again after deletion.
        this.useDevices.add(new Boolean(false));
        if (this.parent.getConfig().getSmartCheckByNormalizedIP(sc.getIP()) == null) {
            this.devices.add(sc);
        }
        this.scannedDevices.put(sc.getNormalizedIP(), sc);
        this.tableModel.fireTableDataChanged();
    }

    /**
     * actions on scan start
     */
    public void onScanStart()
    {
        // Refresh stays disabled until onScanEnd, so no second scan is started from the button
        // while one runs; results of the previous scan are dropped.
        this.refreshButton.setEnabled(false);
        this.useDevices.clear();
        this.devices.clear();
        this.scannedDevices.clear();
    }

    /**
     * actions on scan end
     */
    public void onScanEnd()
    {
        this.refreshButton.setEnabled(true);
    }

    /**
     * add searched a scanned mainSources to configuration
     */
    public void onAddScannedDevices()
    {
        Config cfg = this.parent.getConfig();
        boolean added = false;

        // if there any new mainSources, add it
        for (int i = 0; i < this.devices.size(); i++) {
            // Only checked rows whose IP is not yet in the configuration are added. The
            // configuration is marked changed only when something was added, yet the editor is
            // notified either way.
            if (this.useDevices.get(i) == true
                    && cfg.getSmartCheckByIP(this.devices.get(i).getIP()) == null) {
                cfg.addSmartCheck(this.devices.get(i));
                added = true;
            }
        }

        // Rows whose device is now in the configuration leave the table.
        this.removeAddedDevicesFromTable();
        parent.onConfigChanged();

        if (added) {
            cfg.onChange(); // mark config changed
        }
    }

    /**
     * add or edit manual a mainSources
     * 
     * @return true if everything was ok, otherwise false
     */
    public boolean onAddManualDevice()
    {
        // get inputs
        this.clearErrors();
        boolean ret = true;
        // Name and IP are trimmed, but username and password are kept as typed.
        String name = txtName.getText().trim();
        String ip = txtIP.getText().trim();
        String normIp = Tools.getNormalizedIP(ip);
        String username = this.txtUsername.getText();
        String passwd = new String(txtPassword.getPassword());

        // check inputs
        if (name.length() == 0) {
            txtName.setBackground(errorColor);
            ret = false;
        }
        if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            txtIP.setBackground(errorColor);
            ret = false;
        }
        if (this.oldIP == null || !this.oldIP.equals(normIp)){
            if (this.parent.getConfig().getSmartCheckByNormalizedIP(normIp) != null) {
                this.setError(
                        Tools.loadText("smartCheckScanner.error.deviceAlreadyExists"));
                ret = false;
            }
        }

        // Three cases follow: a new device is created; an edited device whose old IP came from the
        // last scan is replaced by a new object; any other edited device is changed in place.
        if (ret == true) {
            this.setError(" ");
            Tools.debug("save device...");
            if (this.editDevice == null) {
                Tools.debug("new");
                SmartCheck sc = new SmartCheck(name, normIp);
                sc.setUsername(username);
                sc.setUserpass(passwd);
                this.parent.getConfig().addSmartCheck(sc);
                this.parent.onConfigChanged();
            } else if (this.oldIP != null
                    && this.scannedDevices.containsKey(this.oldIP)) {
                // mainSources has been a scanned device and change to a manual
                // added one
                Tools.debug("changed to scanned");
                SmartCheck sc = new SmartCheck(name, normIp);
                sc.setUsername(username);
                sc.setUserpass(passwd);

                this.parent.getConfig().addSmartCheck(sc);
                this.parent.onConfigChanged();
                // Replacement also offers the scanned device at the old IP back in the table.
                this.onReplaceSmartCheck(this.editDevice, sc);
            } else {
                // change manual mainSources
                Tools.debug("changed to manual");
                if (this.oldIP != null && !this.oldIP.equals(normIp)) {
                    // Changing the IP first offers any scanned device at the old IP back in the
                    // table.
                    this.onDeleteIp(this.oldIP);
                }
                this.editDevice.setName(name);
                this.editDevice.setIP(normIp);
                this.editDevice.setUsername(username);
                this.editDevice.setUserpass(passwd);
                this.parent.onConfigChanged();
            }
            // Rows now present in the configuration are removed before the configuration is marked
            // changed.
            this.removeAddedDevicesFromTable();
            this.parent.getConfig().onChange();
        }

        return ret;
    }

    /**
     * delete device by mainSources
     * 
     * @param sc
     *            the mainSources
     */
    public void onDeleteSmartCheck(SmartCheck sc)
    {
        // The scanned device at this IP is put back into the table first, then the editor removes
        // the device.
        this.onDeleteIp(sc.getNormalizedIP());
        this.parent.onDeleteSmartCheck(sc);
    }

    /**
     * replace a mainSources inside the configuration
     * 
     * @param sc
     *            old mainSources
     * @param replace
     *            new mainSources
     */
    public void onReplaceSmartCheck(SmartCheck sc, SmartCheck replace)
    {
        this.onDeleteIp(sc.getNormalizedIP());
        this.parent.onReplaceSmartCheck(sc, replace);
    }

    /**
     * delete a device by ip
     * 
     * @param ip
     *            the ip
     */
    public void onDeleteIp(String ip)
    {
        SmartCheck scannedDevice = null;
        // Keys are already normalized, so each one is compared with the normalized form of ip.
        for (String scIP : this.scannedDevices.keySet()) {
            if (scIP.equals(Tools.getNormalizedIP(ip))) {
                scannedDevice = this.scannedDevices.get(scIP);
                break;
            }
        }

        if (scannedDevice != null) {
            // The row is added without a matching flag in useDevices; the next open() rebuilds the
            // flags to match the rows.
            this.devices.add(scannedDevice);
            this.tableModel.fireTableDataChanged();
        }
    }

    /**
     * open window
     */
    public void open()
    {
        // Add mode: errors are cleared, edit mode is left, the manual tab is appended and the tab
        // pane is placed in the frame, which close() undoes.
        this.initOpening();
        this.editDevice = null;
        this.tabs.addTab(
                Tools.loadText("smartCheckScanner.tabTitle.addDevicesManually"),
                this.editPanel);

        this.frame.setTitle(
                Tools.loadText("smartCheckScanner.title.addDevices"));
        this.frame.getContentPane().add(this.tabs, BorderLayout.CENTER);
        this.oldIP = null;
        
        // standard user and password
        Options options = OptionsHandler.getInstance().getOptions(); 
        // Name and IP start empty, while username and password start from the standard values in
        // the options.
        this.txtName.setText("");
        this.txtIP.setText("");
        this.txtUsername.setText(options.getStandardUser()); 
        this.txtPassword.setText(options.getStandardPassword());

        if (firstOpen) {
            this.smartCheckScan = new SmartCheckScan(this);
            this.scannedDevices.clear();
            Tools.restoreWindowLocation(this.frame, this);
        } else {
            // On later opens the rows from earlier scans are kept, and each gets a new false flag
            // so nothing starts checked.
            this.useDevices.clear();
            for (int i = 0; i < devices.size(); i++) {
                this.useDevices.add(false);
            }
        }
        this.firstOpen = false;
        this.finishOpening();
    }

    /**
     * open window for a edit operation
     * 
     * @param sc
     *            mainSources object
     */
    public void open(SmartCheck sc)
    {
        this.initOpening();
        // Edit mode shows only the edit panel, without tabs, filled from the device.
        this.editDevice = sc;
        this.txtName.setText(sc.getName());
        this.txtIP.setText(sc.getIP());
        this.txtUsername.setText(sc.getUsername());
        this.txtPassword.setText(sc.getUserpass());
        // Kept normalized, so validation compares it with the normalized input.
        this.oldIP = new String(sc.getNormalizedIP());

        this.frame.setTitle(Tools.loadText("smartCheckScanner.title.editDevice"));
        this.frame.getContentPane().add(this.editPanel, BorderLayout.CENTER);

        this.finishOpening();
    }

    /**
     * close window event handler
     */
    public void close()
    {
        // Saves position and size before hiding, then removes the manual tab (index 1) and
        // detaches both possible center contents, so the next open can add whichever it needs.
        this.saveWindowProperty();
        this.frame.setVisible(false);
        this.setError(" ");
        if (this.tabs.getTabCount() > 1) {
            // remove the edit panel if exists
            this.tabs.remove(1);
        }
        final JPanel panel = (JPanel) this.frame.getContentPane();
        panel.remove(this.tabs);
        panel.remove(this.editPanel);
    }

    /**
     * save window position and dimension
     */
    public void saveWindowProperty()
    {
        Tools.addWindowProperty(this, this.frame);
    }

    /**
     * set an internal flag for the first open event
     */
    public void firstOpen()
    {
        // The next open() then starts a fresh scan.
        this.firstOpen = true;
    }

    /**
     * @return the parent editor window object
     */
    public Editor getEditor()
    {
        return parent;
    }

    /**
     * @return the smartCheckScan object
     */
    public SmartCheckScan getSmartCheckScan()
    {
        return smartCheckScan;
    }

    /**
     * clear all error signals
     */
    private void clearErrors()
    {
        this.txtName.setBackground(Color.white);
        this.txtIP.setBackground(Color.white);
        this.txtUsername.setBackground(Color.white);
        this.txtPassword.setBackground(Color.white);
        this.setError(" ");
    }

    /**
     * actions before opening the window
     */
    private void initOpening()
    {
        this.clearErrors();
    }

    /**
     * finalise all window operations and open it
     */
    private void finishOpening()
    {
        // Packs after the center content is chosen, so the window size fits the tabs or the edit
        // panel.
        this.frame.pack();
        this.frame.setVisible(true);
    }

    /**
     * 'okay' button or key event handler
     */
    private void onClickOkay()
    {
        // In edit mode and on the manual tab the window closes only after validation passes; on
        // the search tab the checked rows are added and the window always closes.
        if (this.editDevice != null) {
            // edit only mode
            if (this.onAddManualDevice() == true) {
                this.close();
            }
        } else if (this.tabs.getSelectedIndex() == 0) {
            this.onAddScannedDevices();
            this.close();
        } else if (this.onAddManualDevice()) {
            this.close();
        }
    }

    /**
     * print out an error signal
     * 
     * @param errorText
     *            the text
     */
    private void setError(String errorText)
    {
        this.lblError.setText(errorText);
    }

    /**
     * remove added devices from table
     */
    private void removeAddedDevicesFromTable()
    {
        // Iterates over a copy so that rows can be removed from devices during the loop without a
        // ConcurrentModificationException.
        LinkedList<SmartCheck> tmpDevices = new LinkedList<SmartCheck>(
                this.devices);
        for (SmartCheck sc : tmpDevices) {
            if (this.parent.getConfig().getSmartCheckByNormalizedIP(sc.getIP()) != null) {
                this.devices.remove(sc);
            }
        }
        this.tableModel.fireTableDataChanged();
    }
}
