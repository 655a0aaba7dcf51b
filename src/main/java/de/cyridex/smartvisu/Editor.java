package de.cyridex.smartvisu;

import de.cyridex.smartvisu.config.LanguageHandler;
import de.cyridex.smartvisu.config.OptionsHandler;
import de.cyridex.smartvisu.data.Config;
import de.cyridex.smartvisu.data.FileHistory;
import de.cyridex.smartvisu.data.FileHistoryEntry;
import de.cyridex.smartvisu.data.Language;
import de.cyridex.smartvisu.data.Options;
import de.cyridex.smartvisu.data.SmartCheck;
import de.cyridex.smartvisu.data.StatusUpdater;
import de.cyridex.smartvisu.data.Table;
import de.cyridex.smartvisu.elements.VisuEllipse;
import de.cyridex.smartvisu.elements.VisuImage;
import de.cyridex.smartvisu.elements.VisuRectangle;
import de.cyridex.smartvisu.elements.VisuText;
import de.cyridex.smartvisu.gui.GUIHelper;
import de.cyridex.smartvisu.gui.SmartCheckHandler;
import de.cyridex.smartvisu.gui.SplashScreen;
import de.cyridex.smartvisu.gui.TableHandler;
import de.cyridex.smartvisu.gui.TablePanelEdit;
import de.cyridex.smartvisu.gui.WindowClosingListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

/**
 * Diese Klasse ist die Steuerklasse für den Editor.
 * Sie initialisiert die Frames, die Menüleiste, die Symbolleiste und alles, was damit zu tun hat.
 * Außerdem ist sie für das Laden und Speichern von Config-Dateien zuständig.
 */
public class Editor {

    /**
     * Instanz der Hauptklasse
     */
    private SmartVisuSrv parent;

    /**
     * Instanz der Viewer-Klasse
     */
    private Viewer viewer;

    /**
     * Das Hauptfenster des Editors
     */
    private JFrame frame;

    /**
     * EinstellungenDialog
     */
    private OptionsFrame optionsFrame;

    /**
     * Über-Dialog
     */
    private AboutFrame aboutFrame;

    /**
     * Das Hauptpanel für das Hauptfenster
     * <p/>
     * Mit seinem Layout kann z.b. die Symbolleiste, das Editor-Table-Panel,
     * die Tabellenauswahl und die Schaltflächen der SmartChecks untergebracht werden.
     */
    private JPanel mainPanel;

    /**
     * Das Panel, auf welchem eine einzelne Tabelle gezeichnet wird.
     */
    private TablePanelEdit tablePanel;

    /**
     * Assoziatives Array für die die Buttons in der Symbolleiste
     */
    private HashMap<String, JButton> buttons;

    /**
     * Untermenü für die Liste der zuletzt verwendeten Dateien
     */
    private JMenu fileHistoryMenu;

    /**
     * Untermenü für die Sprachauswahl
     */
    private JMenu languageMenu;

    /**
     * Untermenü für das Aktualisierungsintervall
     */
    private JMenu updateIntervalMenu;

    /**
     * ActionListener für Menü- und Symbolleisteneinträge
     */
    private ActionListener listener;

    /**
     * Gibt an, ob der Editor geöffnet ist, oder nicht
     */
    private boolean opened;

    /**
     * Kontrollelement für das Table Frame
     */
    private TableHandler tableHandler;

    /**
     * Kontrollelement für das SmartCheck Frame
     */
    private SmartCheckHandler smartCheckHandler;

    /**
     * Kontrollelement für das Senden von Statusanfragen
     */
    private StatusUpdater statusUpdater;

    /**
     * Instanz von LanguageHandler
     */
    private LanguageHandler languageHandler;

    /**
     * Instanz von OptionsHandler
     */
    private OptionsHandler optionsHandler;

    /**
     * Aktuelle Optionen
     */
    private Options options;

    /**
     * Aktuell geöffnete Config
     */
    private Config config;

    /**
     * Speichern-Menüeintrag
     */
    private JMenuItem saveBtn;

    /**
     * Speichern unter-Menüeintrag
     */
    private JMenuItem saveAsBtn;

    /**
     * Speichern unter Symbolleistenschaltfläche
     */
    private JButton saveAsToolbarBtn;

    /**
     * Speichern Symbolleistenschaltfläche
     */
    private JButton saveToolbarBtn;

    /**
     * Konstruktor
     * <p/>
     * Setzt die Instanz der Hauptklasse (SmartVisuSrv) und initialisiert den Editor.
     *
     * @param pParent Instanz der Hauptklasse (SmartVisuSrv)
     */
    public Editor(SmartVisuSrv pParent) {
        parent = pParent;

        // parent is set first, so the helpers created in init can already reach the server through
        // getServer.
        init();
    }

    /**
     * Öffnet den Viewer.
     * <p/>
     * Das Editor-Fenster wird solange ausgeblendet.
     */
    public void openViewer() {
        // The editor frame stays hidden until the viewer calls onViewerClose.
        frame.setVisible(false);

        // Sub-windows are closed before the viewer opens, so no editor dialogs stay on screen in
        // view mode.
        closeSubFrames();

        viewer.open(config, options.getShowCurrentTable());
    }

    /**
     * Initialisiert den Editor.
     * <p/>
     * Baut alle grafischen Komponenten auf und erzeugt alle benötigten Hilfsinstanzen.
     */
    private void init() {

        // LanguageHandler/OptionsHandler holen
        languageHandler = LanguageHandler.getInstance();
        optionsHandler = OptionsHandler.getInstance();

        // Optionen holen
        options = optionsHandler.getOptions();

        // Standard-Werte setzen
        opened = false;

        // Buttons-Hashmap initialisieren
        buttons = new HashMap<String, JButton>();

        // Hauptfenster des Editor-s
        frame = new JFrame(Tools.loadText("editor.title"));
        frame.setSize(800, 600);

        // The fixed size is only a default. A stored window geometry for this editor replaces it.
        Tools.restoreWindowProperty(frame, this);

        Tools.setWindowIcon(frame);

        frame.addWindowListener(new WindowClosingListener() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        // Closing is left entirely to close(), which can be cancelled through the unsaved-changes
        // dialog. Any other close operation would hide or dispose the window even after a cancel.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        /**
         * Allgemeiner Listener für alle Funktionen des Editor-s
         */
        listener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                Object obj = e.getSource();

                // Aktuelle Config
                Config cfg = getConfig();

                // Aktuelle Tabelle
                Table tbl = tablePanel.getTable();

                if (cmd.equals("new")) {
                    if (confirmUnsavedConfig()) {
                        if (cfg != null) {
                            cfg.kill();
                        }

                        setConfig(new Config());

                        // alle Unterfenster schließen
                        closeSubFrames();
                    }
                } else if (cmd.equals("open")) {
                    onLoad();
                } else if (cmd.startsWith("openFile_")) {
                    // The limit of 2 splits only at the first underscore, so underscores inside
                    // the path survive. For example, "openFile_C:\my_dir\a.xml" yields
                    // "C:\my_dir\a.xml".
                    String filename = cmd.split("_", 2)[1];

                    if (confirmUnsavedConfig()) {
                        try {
                            loadConfig(Config.loadFromFile(new File(filename)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                } else if (cmd.startsWith("loadLanguage_")) {
                    String lang = cmd.split("_", 2)[1];

                    if (languageHandler.load(lang)) {
                        reloadLanguageMenu();
                    } else {
                        ((JCheckBoxMenuItem) obj).setSelected(true);
                    }
                } else if (cmd.startsWith("setUpdateInterval_")) {
                    // The suffix is the map key written in reloadUpdateIntervalMenu, so it always
                    // parses back to a long.
                    long interval = Long.parseLong(cmd.split("_", 2)[1]);

                    if (interval != options.getUpdateInterval()) {
                        options.setUpdateInterval(interval);

                        // The menu is rebuilt so that only the entry matching the stored interval
                        // is checked, because the clicked item toggled its own state.
                        reloadUpdateIntervalMenu();
                    } else {
                        ((JCheckBoxMenuItem) obj).setSelected(true);
                    }
                } else if (cmd.startsWith("clearFileHistory")) {
                    options.getFileHistory().clear();

                    reloadFileHistoryMenu();
                } else if (cmd.startsWith("importLanguageFile")) {
                    if (languageHandler.showLanguageImportDialog()) {
                        reloadLanguageMenu();
                    }
                } else if (cmd.startsWith("exportLanguageFile")) {
                    languageHandler.showLanguageExportDialog();
                }

                if (cmd.equals("save")) {
                    if (cfg != null) {
                        cfg.save();
                    }
                } else if (cmd.equals("save_as")) {
                    if (cfg != null) {
                        cfg.saveAs();
                    }
                } else if (cmd.equals("quit")) {
                    close();
                } else if (cmd.equals("viewer")) {
                    if (cfg != null) {
                        // The mode is kept in this option, and inViewMode and inEditMode read it.
                        // It must be set before the viewer opens so that status updates go to the
                        // viewer.
                        options.setStartInViewMode(true);

                        openViewer();
                    }
                } else if (cmd.equals("furtherOptions")) {
                    optionsFrame.open();
                } else if (cmd.equals("about")) {
                    aboutFrame.setVisible(true);
                }

                // Alle Befehle, die das Vorhandensein einer Tabelle zur Voraussetzung haben
                if (tbl != null) {
                    // Rechteck einfügen
                    if (cmd.equals("add_rect")) {
                        tbl.addElement(new VisuRectangle());
                    }

                    // Ellipse einfügen
                    if (cmd.equals("add_ellipse")) {
                        tbl.addElement(new VisuEllipse());
                    }

                    // Text einfügen
                    if (cmd.equals("add_text")) {
                        tbl.addElement(new VisuText());
                    }

                    // Image einfügen / editieren
                    if (cmd.equals("add_image")) {
                        VisuImage.loadImage(tablePanel);
                    }

                    if (cmd.startsWith("bring_")) {
                        // The command suffix names the layer operation, for example
                        // "bring_foreground" passes "foreground".
                        tablePanel.getSelectHandler().changeElementLayer(cmd.split("_", 2)[1]);
                    }
                }

                if (cmd.equals("close_about")) {
                    closeAbout();
                }

                // das Tablepanel repainted. Falls das Event zum Editieren gedient hat, ist das Element nun angepasst.
                tablePanel.repaint();
            }
        };

        // Menu erstellen
        JMenuBar bar = new JMenuBar();

        // "Datei"-Menü
        JMenu menu = new JMenu(Tools.loadText("editor.menu.file"));

        fileHistoryMenu = new JMenu(Tools.loadText("editor.menuitem.lastUsedFiles"));
        // The listener and options are already set at this point, because the history entries are
        // wired to the listener.
        reloadFileHistoryMenu();

        menu.add(GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.new"), "new", listener));
        menu.add(GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.open"), "open", listener));
        menu.add(fileHistoryMenu);
        menu.addSeparator();

        saveBtn = GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.save"), "save", listener);
        saveAsBtn = GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.saveAs"), "save_as", listener);

        // Wenn die Lizenz abgelaufen ist, sollen keine Änderungen mehr gespeichert werden können
        if (Tools.isExpired()) {
            saveBtn.setEnabled(false);
            saveAsBtn.setEnabled(false);
        }

        menu.add(saveBtn);
        menu.add(saveAsBtn);
        menu.addSeparator();

        menu.add(GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.quit"), "quit", listener));
        bar.add(menu);

        // "Optionen"-Menü
        menu = new JMenu(Tools.loadText("editor.menu.options"));

        for (Component comp : optionsHandler.getOptionMenuItems()) {
            menu.add(comp);
        }

        languageMenu = new JMenu(Tools.loadText("editor.menuitem.language"));
        reloadLanguageMenu();

        updateIntervalMenu = new JMenu(Tools.loadText("editor.menuitem.updateInterval"));
        reloadUpdateIntervalMenu();

        menu.add(languageMenu);
        menu.add(updateIntervalMenu);
        menu.add(GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.furtherOptions"), "furtherOptions", listener));
        bar.add(menu);

        // "Ansicht"-Menü
        menu = new JMenu(Tools.loadText("editor.menu.view"));
        menu.add(GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.startViewmode"), "viewer", listener));
        bar.add(menu);

        // "?"-Menü
        menu = new JMenu(Tools.loadText("editor.menu.questionmark"));
        menu.add(GUIHelper.createMenuItem(Tools.loadText("editor.menuitem.about"), "about", listener));
        bar.add(menu);

        // Menüleiste hinzufügen
        frame.setJMenuBar(bar);


        // mainPanel-Objekt erzeugen
        mainPanel = (JPanel) frame.getContentPane();
        mainPanel.setLayout(new BorderLayout());


        // Symbolleiste
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);

        // Rechteck einfügen
        toolbar.add(GUIHelper.createToolbarButton("draw-rectangle", Tools.loadText("editor.toolbar.addRectangle"), "add_rect", listener));

        // Ellipse einfügen
        toolbar.add(GUIHelper.createToolbarButton("draw-ellipse", Tools.loadText("editor.toolbar.addEllipse"), "add_ellipse", listener));

        // Text einfügen
        toolbar.add(GUIHelper.createToolbarButton("draw-text", Tools.loadText("editor.toolbar.addText"), "add_text", listener));

        // Image einfügen
        toolbar.add(GUIHelper.createToolbarButton("add-image", Tools.loadText("editor.toolbar.addImage"), "add_image", listener));

        toolbar.addSeparator();

        // Layer-Funktionen
        buttons.put("forward", GUIHelper.createToolbarButton("bring-forward", Tools.loadText("editor.toolbar.bringForward"), "bring_forward", listener));
        buttons.put("foreground", GUIHelper.createToolbarButton("bring-foreground", Tools.loadText("editor.toolbar.bringForeground"), "bring_foreground", listener));
        buttons.put("backward", GUIHelper.createToolbarButton("bring-backward", Tools.loadText("editor.toolbar.bringBackward"), "bring_backward", listener));
        buttons.put("background", GUIHelper.createToolbarButton("bring-background", Tools.loadText("editor.toolbar.bringBackground"), "bring_background", listener));

        toolbar.add(buttons.get("forward"));
        toolbar.add(buttons.get("foreground"));
        toolbar.add(buttons.get("backward"));
        toolbar.add(buttons.get("background"));

        toolbar.addSeparator();

        // Öffnen
        toolbar.add(GUIHelper.createToolbarButton("doc-open", Tools.loadText("editor.toolbar.open"), "open", listener));

        // Speichern
        saveToolbarBtn = GUIHelper.createToolbarButton("doc-save", Tools.loadText("editor.toolbar.save"), "save", listener);
        saveAsToolbarBtn = GUIHelper.createToolbarButton("doc-save-as", Tools.loadText("editor.toolbar.saveAs"), "save_as", listener);

        // Wenn die Lizenz abgelaufen ist, sollen keine Änderungen mehr gespeichert werden können
        if (Tools.isExpired()) {
            saveToolbarBtn.setEnabled(false);
            saveAsToolbarBtn.setEnabled(false);
        }

        toolbar.add(saveToolbarBtn);
        toolbar.add(saveAsToolbarBtn);

        toolbar.addSeparator();

        // Viewer-Modus
        toolbar.add(GUIHelper.createToolbarButton("mode-view", Tools.loadText("editor.toolbar.viewmode"), "viewer", listener));

        mainPanel.add(toolbar, BorderLayout.PAGE_START);

        // Editor-TablePanel
        tablePanel = new TablePanelEdit(this);

        // Scrollbalken einfügen
        JScrollPane scrollPane = new JScrollPane(tablePanel);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        // SmartCheck-Panel und Table-Panel
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        // Table-Handler
        tableHandler = new TableHandler(this);
        splitPane.setTopComponent(tableHandler.getComponent());
        splitPane.setBorder(new EmptyBorder(1, 1, 1, 1));

        // SmartCheck-Handler
        smartCheckHandler = new SmartCheckHandler(this);
        splitPane.setBottomComponent(smartCheckHandler.getComponent());

        mainPanel.add(splitPane, BorderLayout.EAST);

        // EinstellungenDialog erstellen
        optionsFrame = new OptionsFrame(this);

        // AboutFrame erstellen
        aboutFrame = new AboutFrame(frame);

        // Viewer-Objekt erzeugen
        viewer = new Viewer(this);

        // StatusUpdater erzeugen
        statusUpdater = new StatusUpdater(this);

        // Initiale Config erzeugen
        setConfig(new Config());
    }

    /**
     * Lädt die Menüeinträge der letzten verwendeten Dateien neu
     */
    public void reloadFileHistoryMenu() {
        // Menü leeren
        fileHistoryMenu.removeAll();

        // FileHistory
        FileHistory fileHistory = options.getFileHistory();

        // Wenn es Dateien in der FileHistory gibt
        if (fileHistory.size() > 0) {
            // Liste umdrehen (damit die neuen ganz oben stehen)
            Collections.reverse(fileHistory.getEntries());

            // Einträge abarbeiten
            for (FileHistoryEntry fhe : fileHistory.getEntries()) {
                JMenuItem item = new JMenuItem(fhe.toString());
                item.addActionListener(listener);
                // The absolute path is carried in the command and read back by the "openFile_"
                // branch of the listener.
                item.setActionCommand("openFile_" + fhe.getFile().getAbsolutePath());

                // Deaktivieren, falls die Datei nicht existiert
                item.setEnabled(Tools.checkFile(fhe.getFile()));

                // Tooltip anzeigen, wenn die Datei existiert
                if (Tools.checkFile(fhe.getFile())) {
                    // Letztes Mal geändert
                    Date date = new Date(fhe.getFile().lastModified());
                    String tooltip = Tools.loadText("editor.tooltip.lastModified") + ": " + DateFormat.getInstance().format(date);

                    // Zuletzt geladen
                    tooltip += "<br>" + Tools.loadText("editor.tooltip.lastLoaded") + ": " + DateFormat.getInstance().format(fhe.getDate());

                    item.setToolTipText("<html>" + tooltip + "</html>");
                }

                fileHistoryMenu.add(item);
            }

            // Liste wieder umdrehen
            Collections.reverse(fileHistory.getEntries());

            // Trennstrich einfügen
            fileHistoryMenu.add(new JSeparator());

            // Liste löschen
            JMenuItem item = new JMenuItem(Tools.loadText("editor.menuitem.clearFileHistory"));
            item.addActionListener(listener);
            item.setActionCommand("clearFileHistory");
            fileHistoryMenu.add(item);
        } else {
            // Keine Dateien in der Liste
            fileHistoryMenu.add(new JMenuItem("<" + Tools.loadText("editor.menuitem.fileHistoryEmpty") + ">"));
        }

        fileHistoryMenu.repaint();
    }

    /**
     * Lädt die Menüeinträge der Sprachauswahl
     */
    public void reloadLanguageMenu() {
        languageMenu.removeAll();

        // Alle Sprachen durchlaufen und zum Menü hinzufügen
        for (Language lang : languageHandler.getAllLanguages().values()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(lang.toString(), lang.getCode().equals(optionsHandler.getOptions().getCurrentLanguage()));
            item.addActionListener(listener);
            item.setActionCommand("loadLanguage_" + lang.getCode());

            languageMenu.add(item);
        }

        languageMenu.add(new JSeparator());

        // Sprachdateien importieren
        JMenuItem item = new JMenuItem(Tools.loadText("editor.menuitem.importLanguageFile"));
        item.addActionListener(listener);
        item.setActionCommand("importLanguageFile");
        languageMenu.add(item);

        // Sprachdateien exportieren
        item = new JMenuItem(Tools.loadText("editor.menuitem.exportLanguageFile"));
        item.addActionListener(listener);
        item.setActionCommand("exportLanguageFile");
        languageMenu.add(item);

        languageMenu.repaint();
    }

    /**
     * Lädt die Menüeinträge für das Aktualisierungsintervall
     */
    public void reloadUpdateIntervalMenu() {
        updateIntervalMenu.removeAll();

        for (Map.Entry<Long, String> entry : options.getAvailableUpdateIntervals().entrySet()) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(entry.getValue(), options.getUpdateInterval() == entry.getKey());
            item.addActionListener(listener);
            item.setActionCommand("setUpdateInterval_" + entry.getKey());

            updateIntervalMenu.add(item);
        }
    }

    /**
     * Get-Methode für tablePanel
     *
     * @return Instanz der Klasse in der das Tabellen-Panel verwaltet ist
     */
    public TablePanelEdit getTablePanel() {
        return tablePanel;
    }

    /**
     * Get-Methode für smartCheckHandler
     *
     * @return Instanz des Smart Check-Handlers.
     */
    public SmartCheckHandler getSmartCheckHandler() {

        return smartCheckHandler;
    }

    /**
     * Get-Methode für config
     *
     * @return Instanz der Config-Klasse (aktuell geöffnete Config)
     */
    public Config getConfig() {
        return config;
    }

    /**
     * Get-Methode für statusUpdater
     *
     * @return Instanz des StatusUpdaters
     */
    public StatusUpdater getStatusUpdater() {
        return statusUpdater;
    }

    /**
     * Setzt eine Config im Editor
     *
     * @param pConfig Neue Instanz der Config-Klasse, die im Editor verwaltet werden soll
     */
    public void setConfig(Config pConfig) {
        // A null config is ignored, and the current one stays in place.
        if (pConfig != null) {
            config = pConfig;
            // The editor is attached before the change notifications, so callbacks from the
            // config, such as onConfigTitleChanged, already reach this editor.
            config.setEditor(this);

            onConfigChanged();

            // Table-Frame über die neue Config benachrichtigen
            tableHandler.onNewConfig();
        }
    }

    /**
     * Get-Methode für parent
     *
     * @return Instanz von SmartVisuSrv
     */
    public SmartVisuSrv getServer() {
        return parent;
    }

    /**
     * Lädt eine vom Benutzer gewählte Config-Datei in den Editor
     */
    public void onLoad() {
        try {

            // Standard-Speicherort ist config-Ordner
            String path = Tools.getConfigsDir();

            // Ordner der zuletzt verwendeten Datei als Startordner verwenden
            File lastUsedFile = options.getLastUsedFile();

            // The file chooser starts in the folder of the last used file only if that file still
            // passes the check. Otherwise it starts in the configs folder.
            if (lastUsedFile != null && Tools.checkFile(lastUsedFile)) {
                path = lastUsedFile.getParent();
            }

            if (confirmUnsavedConfig()) {
                Config cfg = Config.load(path);
                loadConfig(cfg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lädt eine Config in den Editor
     *
     * @param cfg Objekt der zu ladenden Config
     */
    public void loadConfig(Config cfg) {
        Config acfg = getConfig();

        // A null config leaves the current config and all open windows untouched. The old config
        // is killed and the sub-windows are closed only when a replacement exists.
        if (cfg != null) {
            if (acfg != null) {
                acfg.kill();
            }

            // alle Unterfenster schließen
            closeSubFrames();

            setConfig(cfg);
        }
    }

    /**
     * Diese Methode wird aufgerufen, wenn sich die Config geändert hat.
     * Sie teilt allen anderen Dialogen/Frames (über ihre Handler) mit,
     * dass sich die Config geändert hat.
     */
    public void onConfigChanged() {
        // Table-Frame über die neue Config benachrichtigen
        tableHandler.onConfigChange(false);

        // SmartCheck-Frame über die neue Config benachrichtigen
        smartCheckHandler.onConfigChange();

        // Den Namen der momentanen Config als Fenstertitel übernehmen
        onConfigTitleChanged();
    }

    /**
     * Wenn der Dateiname der Config geändert wurde,
     * wird diese Funktion aus Config aufgerufen.
     */
    public void onConfigTitleChanged() {
        // config is never null after init, so the title can always be built.
        frame.setTitle(getConfig().getTitle() + " - " + Tools.loadText("editor.title"));
    }

    /**
     * Diese Methode wird aufgerufen, wenn eine Table gelöscht wurde
     *
     * @param tbl Die gelöschte Instanz der Table-Klasse
     */
    public void onDeleteTable(Table tbl) {
        config.onDeleteTable(tbl);

        // Wenn eine Tabelle gelöscht wurde, sind alle Abhängigkeiten zwischen Tabellen
        // nicht mehr gültig. Darum wird onConfigChanged aufgerufen.
        onConfigChanged();
    }

    /**
     * Wird aufgerufen, wenn ein SmartCheck gelöscht wurde
     *
     * @param sc Die gelöschte Instanz von SmartCheck
     */
    public void onDeleteSmartCheck(SmartCheck sc) {
        config.onDeleteSmartCheck(sc);

        // Wenn ein SmartCheck gelöscht wurde, sind alle Abhängigkeiten zwischen Tabellen
        // nicht mehr gültig. Darum wird onConfigChanged aufgerufen.
        onConfigChanged();
    }

    /**
     * Wird aufgerufen, wenn ein SmartCheck durch ein anderes ersetzt wurde
     *
     * @param sc      Die ersetzte Instanz von SmartCheck
     * @param replace Die neue Instanz von SmartCheck
     */
    public void onReplaceSmartCheck(SmartCheck sc, SmartCheck replace) {
        config.onReplaceSmartCheck(sc, replace);

        // Wenn ein SmartCheck ersetzt wurde, sind alle Abhängigkeiten zwischen Tabellen
        // nicht mehr gültig. Darum wird onConfigChanged aufgerufen.
        onConfigChanged();
    }

    /**
     * Wenn der Viewer geschlossen wurde
     * Hier muss u.a. das Hauptfenster wieder dargestellt werden
     */
    public void onViewerClose() {
        // Wir speichern die aktuelle Tabelle als die in dieser Session zuletzt
        // verwendete Tabelle ab
        if (tablePanel.getTable() != null) {
            // The table that was last shown is kept on the config for this session.
            config.setLastUsedTableId(tablePanel.getTable().getId());
        }

        frame.setVisible(true);
        setOpened(true);
    }

    /**
     * Methode, um den Editor auf ein Update des Status der Ziele des Servers vorzubereiten
     */
    public void onStatusUpdate() {
        // Editor sichtbar oder Viewer sichtbar?
        if (inViewMode()) {
            // Only the active view is updated. In view mode, the editor's table panel is not
            // repainted.
            viewer.onUpdate();
        } else {
            smartCheckHandler.onUpdate();

            // Sobald ein Status geändert wurde, könnte ein neues Objekt angezeigt werden.
            // Darum wird das Panel repainted.
            tablePanel.repaint();
        }
    }

    /**
     * Handelt den "ungespeicherte Änderungen"-Dialog
     * Fragt den Benutzer, ob er Speichern will, nicht speichern will oder
     * zur Bearbeitung zurückkehren will.
     *
     * @return True wenn etwas ausgeführt wird oder die Config nicht geändert wurde, sonst false
     */
    public boolean confirmUnsavedConfig() {
        boolean doIt = true;

        // Config holen
        Config cfg = getConfig();

        // Existiert die Config und wurde sie geändert?
        if (cfg != null && cfg.hasChanged()) {
            // Dialog öffnen, welcher Optionen zum Speichern anbietet
            int choice = JOptionPane.showConfirmDialog(frame, Tools.loadText("editor.msg.doYouWantToSaveTheChanges"), Tools.loadText("editor.title.saveChanges"), JOptionPane.YES_NO_CANCEL_OPTION);

            // Je nach Antwort des Benutzers...
            if (choice == JOptionPane.YES_OPTION) {
                // Config speichern, dann nur ausführen, wenn gespeichert wurde
                cfg.save();
                doIt = !cfg.hasChanged();
            } else if (choice == JOptionPane.NO_OPTION) {
                // Änderungen verwerfen, dann ausführen
                cfg.discardChanges();
            } else {
                // Ausführung abbrechen
                doIt = false;
            }
        }

        return doIt;
    }

    /**
     * Öffnet den Editor
     */
    public void open() {
        // A second call only raises the visible window. It does not reload the last file or
        // restart the updater.
        if (isOpen()) {
            Tools.debug("bring to front");
            bringToFront();
        } else {
            Tools.debug("open");

            // Wenn der SplashScreen läuft, warten
            SplashScreen.join();

            // Die zuletzt geöffnete Datei
            File lastUsedFile = options.getLastUsedFile();

            // Beginne mit dem Senden regelmäßiger Anfragen an den Server
            statusUpdater.start();

            // If loading fails, the stack trace is printed and the initial empty config created in
            // init stays active.
            if (options.getLoadLastUsedFile() && lastUsedFile != null && Tools.checkFile(lastUsedFile)) {
                try {
                    setConfig(Config.loadFromFile(lastUsedFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Beim Start soll die Config im Viewer-Modus angezeigt werden
            if (options.getStartInViewMode()) {
                Tools.debug("open in view mode");

                // In view mode, only the viewer is shown and the editor frame stays hidden until
                // onViewerClose.
                frame.setVisible(false);

                viewer.open(config, options.getShowLastUsedTable());
            } else {
                Tools.debug("open in edit mode");

                frame.setVisible(true);
            }

            // The editor counts as open in both modes. inViewMode and inEditMode are told apart
            // only by the start-in-view-mode option.
            opened = true;
        }
    }

    /**
     * Schließt alle offenen Unterfenster
     */
    public void closeSubFrames() {
        // Table-Panel Dialoge schließen
        tablePanel.getEditHandler().close();

        // Table-Handler schließen
        tableHandler.close();

        // SmartCheck-scanner close
        smartCheckHandler.getSmartCheckScanner().close();

        // OptionsFrame schließen
        optionsFrame.close();

        // AboutFrame schließen
        closeAbout();
    }

    /**
     * Methode zum verwerfen des Editors, die gegebenenfalls eine Speicher-Abfrage startet.
     *
     * @return Boolischen Wert, ob der Editor verworfen wurde oder nicht
     */
    public boolean close() {
        // Every path below runs only after the user has saved, discarded or left the config
        // unchanged.
        boolean doClose = confirmUnsavedConfig();

        if (doClose) {
            // Editor-WindowProperty speichern
            saveEditorWindowProperty();

            // Wenn der Server noch läuft, die Anwendung nicht beenden
            if (parent.isServerStarted()) {
                // Wenn die Sprache geändert wurde, Editor verwerfen und neuinitialisieren lassen
                if (LanguageHandler.getInstance().hasLanguageChanged()) {
                    closeSubFrames();

                    frame.dispose();

                    statusUpdater.stop();

                    // Editor verwerfen und neuinitialisieren lassen
                    SmartVisuSrv.getInstance().resetEditor();
                } else {
                    // Nur ausblenden
                    closeSubFrames();

                    frame.setVisible(false);
                }
            } else {
                // With no server running, closing the editor ends the whole application.
                statusUpdater.stop();

                System.exit(0);
            }

            // This is reached only on the two paths where the server is still running, since
            // System.exit does not return.
            opened = false;
        }

        return doClose;
    }

    /**
     * Methode, um die Fenstereigenschaften aller Fenster zu speichern.
     */
    public void saveAllWindowProperties() {
        smartCheckHandler.getSmartCheckScanner().saveWindowProperty();
        tableHandler.saveWindowProperty();
        tablePanel.getEditHandler().saveWindowProperty();
        viewer.saveWindowProperty();
        optionsFrame.saveWindowProperty();

        // Editor-WindowProperty speichern
        saveEditorWindowProperty();

        // About-WindowProperty speichern
        saveAboutWindowProperty();
    }

    /**
     * Methode, um den Dialog "Über..." zu schließen
     */
    public void closeAbout() {
        // Fenstereigenschaften für AboutFrame speichern
        saveAboutWindowProperty();

        aboutFrame.setVisible(false);
    }

    /**
     * True wenn der Editor geöffnet ist, sonst false
     *
     * @return Bool, welches angibt, ob der Editor geöffnet ist oder nicht
     */
    public boolean isOpen() {
        return opened;
    }

    /**
     * Setzt, ob der Editor geöffnet ist oder nicht
     *
     * @param opened Angabe, ob der Editor geöffnet ist oder nicht
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /**
     * True wenn der Editor im Edit-Modus ist, sonst false
     *
     * @return True - wenn der Editor in der Bearbeitungsansicht ist, sonst false
     */
    public boolean inEditMode() {
        return isOpen() && !(options.getStartInViewMode());
    }

    /**
     * True wenn der Editor im View-Modus ist, sonst false
     *
     * @return True - wenn der Editor in der Vorschauansicht ist, sonst false
     */
    public boolean inViewMode() {
        return isOpen() && options.getStartInViewMode();
    }

    /**
     * Bringt das Editor-Fenster bzw. das Viewer-Fenster in den Vordergrund,
     * wenn der Editor geöffnet ist
     */
    public void bringToFront() {
        if (opened) {
            // Editor sichtbar
            if (frame.isVisible()) {
                Tools.bringToFront(frame);
            } else {
                // Viewer nach vorne holen
                viewer.bringToFront();
            }
        }
    }

    /**
     * Get-Methode für Buttons
     *
     * @param btnName Name des Buttons
     * @return Instanz des JButtons
     */
    public JButton getButton(String btnName) {
        // The keys are stored in lower case, so the lookup ignores the caller's case. Unknown
        // names return null.
        return buttons.get(btnName.toLowerCase());
    }

    /**
     * Methode, um die WindowProperty des Editor zu speichern
     */
    private void saveEditorWindowProperty() {
        Tools.addWindowProperty(this, frame);
    }

    /**
     * Methode, um die WindowProperty der Options zu speichern
     */
    private void saveOptionsWindowProperty() {
        Tools.addWindowProperty(optionsFrame, optionsFrame);
    }

    /**
     * Methode, um die WindowProperty des About-Frames zu speichern
     */
    private void saveAboutWindowProperty() {
        Tools.addWindowProperty(aboutFrame, aboutFrame);
    }

    /**
     * Methode wird bei der Lizenzüberprüfung aufgerufen.
     * Sie aktiviert die Speicher-Optionen.
     */
    public void onActivation() {
        // This undoes the disabling of the save controls that init applies when the licence is
        // expired.
        saveBtn.setEnabled(true);
        saveAsBtn.setEnabled(true);

        saveToolbarBtn.setEnabled(true);
        saveAsToolbarBtn.setEnabled(true);

        // Text im AboutFrame ändern
        aboutFrame.setRegistration(Tools.getRegistration());

        // Starte das Senden regelmäßiger Statusanfragen an den Server
        statusUpdater.start();
    }

    /**
     * Get-Methode für frame
     *
     * @return Das Hauptfenster des Editors
     */
    public JFrame getFrame() {
        return frame;
    }
}
