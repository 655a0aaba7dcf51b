/*
 * Borderless popup for one element linked to a SmartCheck: a button opens the device's web
 * interface in the desktop browser, a separator follows, and then either a table of job names and
 * states or an italic notice when no jobs apply. The constructor creates the resize listener
 * before initUi, because initJobStateTable attaches it to the scroll pane, and then attaches the
 * same listener to the frame. Dragging the right or bottom edge therefore resizes the window. A
 * focus listener disposes the frame as soon as it loses focus, so it behaves like a context menu.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.Tools;
import de.cyridex.smartvisu.data.Element;
import de.cyridex.smartvisu.data.JobStatus;
import de.cyridex.smartvisu.data.SmartCheck;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class SmartCheckContextFrame extends JFrame {
  private final Element element;
  private final SmartCheck smartcheck;
  
  /**
   * Disposes the frame on focus loss, so showing it again needs a new frame.
   */
  static class CloseWindowFocusListener implements WindowFocusListener {
    final SmartCheckContextFrame frame;
    
    public CloseWindowFocusListener(SmartCheckContextFrame frame) {
      this.frame = frame;
    }
    
    @Override
    public void windowGainedFocus(WindowEvent e) {
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
      frame.dispose();
    }
  }
  
  /**
   * A press decides which edges are grabbed, a drag sets the size from the pointer, and a release
   * ends the drag. Only the right and bottom edges are handled, so the frame's origin never moves.
   */
  static class ResizeMouseListener implements MouseListener, MouseMotionListener {
    /**
     * Tolerance in pixels on each side of an edge.
     */
    final static int BORDER_WIDTH = 6;
    final SmartCheckContextFrame frame;
    boolean isResizingHorizontally = false;
    boolean isResizingVertically = false;
    
    public ResizeMouseListener(SmartCheckContextFrame frame) {
      this.frame = frame;
    }
    
    private boolean canResizeHorizontally(int x) {
      // Coordinates are converted to the frame's from the component that reported the event. With a
      // width of 300, x from 295 to 305 counts as the edge.
      return Math.abs(frame.getWidth() - x) < BORDER_WIDTH;
    }
    
    private boolean canResizeVertically(int y) {
      return Math.abs(frame.getHeight() - y) < BORDER_WIDTH;
    }

    @Override
    public void mouseClicked(MouseEvent e) { 
      Tools.debug("clicked");
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Events can come from the scroll pane as well as the frame, so positions are converted into
      // frame coordinates before being compared with its size.
      e = SwingUtilities.convertMouseEvent(e.getComponent(), e, frame);
      isResizingHorizontally = canResizeHorizontally(e.getX());
      isResizingVertically = canResizeVertically(e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      frame.setCursor(Cursor.getDefaultCursor());
      isResizingHorizontally = false;
      isResizingVertically = false;
    }
    
    @Override
    public void mouseEntered(MouseEvent e) {
      
    }

    @Override
    public void mouseExited(MouseEvent e) {
      
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      e = SwingUtilities.convertMouseEvent(e.getComponent(), e, frame);
      final int MIN_WIDTH = 100;
      // The new size is the pointer position inside the frame, at least 100 px, so dragging to
      // x=40 gives a width of 100.
      int newWidth = Math.max(e.getX(), MIN_WIDTH);
      final int MIN_HEIGHT = 100;
      int newHeight = Math.max(e.getY(), MIN_HEIGHT);
      if(isResizingHorizontally) {
        if(isResizingVertically) {
          frame.setSize(newWidth, newHeight);
        } else {
          frame.setSize(newWidth, frame.getHeight());
        }
      } else {
        if(isResizingVertically) {
          frame.setSize(frame.getWidth(), newHeight);
        }
      }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
      e = SwingUtilities.convertMouseEvent(e.getComponent(), e, frame);
      // While a press near an edge is still registered, the cursor is left as it is.
      if(isResizingVertically || isResizingHorizontally) return;
      
      boolean currentlyResizingHorizontally = canResizeHorizontally(e.getX());
      boolean currentlyResizingVertically = canResizeVertically(e.getY());
      // The cursor shows which edges a press would grab; both edges give the corner cursor.
      if(currentlyResizingVertically) {
        if(currentlyResizingHorizontally) {
          frame.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
        } else {
          frame.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
        }
      } else if (currentlyResizingHorizontally){
        frame.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
      } else {
        frame.setCursor(Cursor.getDefaultCursor());
      }
    }
  }
  
  ResizeMouseListener mouseListener;
  
  /**
   * Builds an http URL from the given host; any failure, from URI parsing to an unsupported
   * desktop browse, is reported through Tools.error and a stack trace and is not rethrown.
   */
  public static void openWebInterface(String ip) {
    String link = "http://" + ip + "/";
    try {
      URI uri = new URI(link);
      Desktop.getDesktop().browse(uri);
    } catch (Exception ex) {
      Tools.error("Konnte '" + link + "' nicht öffnen");
      ex.printStackTrace();
    }
  }
  
  private void initWebButton() {
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Reacts only to the command set on the web button below.
        if (cmd.equals("open_webinterface")) {
          openWebInterface(smartcheck.getIP());
        }
      }
    };
    String webButtonText = Tools.loadText("smartcheckcontextframe.button.openwebinterface");
    JButton webButton = new JButton(webButtonText);
    webButton.setActionCommand("open_webinterface");
    webButton.addActionListener(actionListener);
    webButton.setBorder(new javax.swing.border.EmptyBorder(5, 10, 5, 10));
    webButton.setAlignmentX(LEFT_ALIGNMENT);
    add(webButton);
  }
  
  /**
   * Shows a state code as text on the colour that SmartCheck assigns to it, centred; the value
   * must be the Integer that initJobStateTable puts in column 1.
   */
  private static class JobStateRenderer extends DefaultTableCellRenderer {
    public void setValue(Object value) {
      int state = (Integer) value;
      String stateString = SmartCheck.getStateString(state);
      this.setText(stateString);
      Color stateColor = SmartCheck.getStateColor(state);
      setBackground(stateColor);
      setHorizontalAlignment(SwingConstants.CENTER);
  }
    
  }
  
  /**
   * Sets each column's width to its widest rendered cell plus 20 px padding, clamped to 20 to 300:
   * cells of 45 and 130 px give 150. The header text is not measured.
   */
  private void fitTableColumns(JTable table) {
    TableColumnModel model = table.getColumnModel();
    int columnCount = table.getColumnCount();
    int rowCount = table.getRowCount();
    for (int column = 0; column < columnCount; column++) {
      int minWidth = 20;
      int width = minWidth;
      for (int row = 0; row < rowCount; row++) {
        TableCellRenderer renderer = table.getCellRenderer(row, column);
        Component content = table.prepareRenderer(renderer, row, column);
        final int padding = 20;
        int cellWidth = content.getPreferredSize().width + padding;
        width = Math.max(width, cellWidth);
      }
      final int MAX_WIDTH = 300;
      width = Math.min(width, MAX_WIDTH);
      model.getColumn(column).setPreferredWidth(width);
    }
  }
  
  /**
   * Rows hold the name and then the integer state, so column 1 gets the state renderer. Disabling
   * the table makes it read-only and unselectable.
   */
  private void initJobStateTable(List<JobStatus> jobStates) {
    Vector<Vector<Object>> data = new Vector<Vector<Object>>();
    for(JobStatus jobState : jobStates) {
      Vector<Object> rowData = new Vector<Object>();
      String name = jobState.getName();
      rowData.add(name);
      int state = jobState.getState();
      rowData.add(state);
      data.add(rowData);
    }
    Vector<Object> columnNames = new Vector<Object>();
    columnNames.add(Tools.loadText("smartcheckcontextframe.column.jobname"));
    columnNames.add(Tools.loadText("smartcheckcontextframe.column.jobstate"));
    JTable table = new JTable(data, columnNames);
    table.setEnabled(false);
    table.setFillsViewportHeight(true);
    table.getColumnModel().getColumn(1).setCellRenderer(new JobStateRenderer());
    fitTableColumns(table);
    
    JScrollPane scroll = new JScrollPane(table);
    // Attached here too, so that edge drags that start over the scroll pane also reach the resize
    // listener.
    scroll.addMouseMotionListener(mouseListener);
    scroll.addMouseListener(mouseListener);
    scroll.setVisible(true);
    JTableHeader tableHeader = table.getTableHeader();
    scroll.setColumnHeaderView(tableHeader);
    final int MAX_HEIGHT = 256;
    Dimension prefSize = table.getPreferredSize();
    // Caps the visible height so long job lists scroll; a table 320 px high is shown 256 px high.
    int prefHeight = Math.min(prefSize.height, MAX_HEIGHT);
    table.setPreferredScrollableViewportSize(new Dimension(prefSize.width, prefHeight));
    scroll.setAlignmentX(LEFT_ALIGNMENT);
    scroll.setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
    add(scroll);
    
  }
  
  private JLabel makeItalic(JLabel label) {
    Font currentFont = label.getFont();
    // Keeps the existing style bits and adds italic.
    label.setFont(new Font(currentFont.getName(), currentFont.getStyle() | Font.ITALIC, currentFont.getSize()));
    return label;
  }

  private List<JobStatus> getJobStates() {
    List<JobStatus> jobStates = smartcheck.getJobStates();
    // if the associated element is not a SmartCheckLink, only the jobs with the element's ids
    // are returned. otherwise, all jobs are returned
    if(element.isSmartCheckLink()) {
      return jobStates;
    }
    
    List<JobStatus> filteredJobStates = new ArrayList<JobStatus>();
    List<String> jobIds = element.getJobIds();
    // if no ids have been defined, no job is returned
    if(jobIds == null) {
      return filteredJobStates;
    }
    
    for(JobStatus jobState : jobStates) {
      if(jobIds.contains(jobState.getId())) {
        filteredJobStates.add(jobState);
      }
    }
    return filteredJobStates;
  }
  
  private void initJobStateDisplay() {
    List<JobStatus> jobStates = getJobStates();
    if(jobStates.isEmpty()) {
      JLabel noAvailableLabel = new JLabel(Tools.loadText("smartcheckcontextframe.no_jobstates_available"));
      noAvailableLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
      add(makeItalic(noAvailableLabel));
    } else {
      initJobStateTable(jobStates);
    }
  }
  
  private void initUi() {
    // Must be called before pack makes the frame displayable. Calls to add on the frame go to this
    // panel, so components stack top to bottom in call order.
    setUndecorated(true);
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createRaisedBevelBorder());
    BoxLayout layout = new BoxLayout(panel, BoxLayout.PAGE_AXIS);
    panel.setLayout(layout);
    setContentPane(panel);
    
    initWebButton();
    
    JSeparator separator = new JSeparator();
    // Caps the separator's height so BoxLayout does not stretch it vertically.
    separator.setMaximumSize(new Dimension(Integer.MAX_VALUE, 5));
    add(separator);
    
    initJobStateDisplay();
    
    // Sizes the frame after all components exist.
    pack();
  }
  
  public SmartCheckContextFrame(Element element, SmartCheck smartcheck) {
    this.element = element;
    this.smartcheck = smartcheck;
    mouseListener = new ResizeMouseListener(this);
    initUi();
    CloseWindowFocusListener windowListener = new CloseWindowFocusListener(this);
    addWindowFocusListener(windowListener);
    addMouseMotionListener(mouseListener);
    addMouseListener(mouseListener);
  }
}
