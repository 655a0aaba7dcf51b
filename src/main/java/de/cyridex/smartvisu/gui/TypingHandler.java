/*
 * Handles keys for the edit panel. Once setActiveElement gives it a text element, keys move a
 * cursor and typed characters edit that element's text; with no element active, arrow keys move
 * the selected elements and Backspace or Delete removes them. While an element is active, a 250 ms
 * timer refreshes the selection rectangle. The handler keeps the cursor index and pushes it to the
 * element after each change.
 */
package de.cyridex.smartvisu.gui;

import de.cyridex.smartvisu.elements.VisuText;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Timer;

public class TypingHandler implements KeyListener {

	private TablePanelEdit parent;
	
	private VisuText txtElem;
	
	/**
	 * Insertion index into the active element's text, from 0 up to the text length.
	 */
	private int cursor = 0;

	private Timer cursorTimer;
	
	public TypingHandler(TablePanelEdit panel) {
		parent = panel;
		
		cursorTimer = new Timer(250, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A tick already queued when release clears the element lands here, so it is
				// skipped.
				if(txtElem != null) {
					parent.getSelectHandler().updateSelectRect();
				}
			}
		});
		
		
	}
	
	public void setActiveElement(VisuText element) {
		if(element == null) {
			release();
		} else {
			txtElem = element;
			txtElem.setLiveEditing(true);
			// Starts after the last character, e.g. "abc" gives cursor 3.
			cursor = txtElem.getText().length();
			txtElem.setCursor(cursor);
			
			// Timer for blinking cursor
			cursorTimer.start();
		}
	}
	
	public void release() {
		if(txtElem != null) {
			txtElem.setLiveEditing(false);
			// Whitespace-only text deletes the element, so ending an edit leaves no blank text
			// elements.
			if(txtElem.getText().trim().length() == 0) {
				txtElem.delete();
			}
		}
		txtElem = null;
		
		// Stop Timer for blinking Cursor
		cursorTimer.stop();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		int moveX = 0, moveY = 0;
		
		if(txtElem != null) {
			// Editing text element
			boolean upd = true;
			switch(keyCode) {
			case KeyEvent.VK_HOME:
				cursor = 0;
				break;
			case KeyEvent.VK_END:
				cursor = txtElem.getText().length();
				break;			
			case KeyEvent.VK_LEFT:
				if(cursor > 0) cursor--;
				break;
			case KeyEvent.VK_RIGHT:
				if(cursor < txtElem.getText().length()) cursor++;
				break;
			// Other keys change nothing, so nothing is refreshed; characters arrive through
			// keyTyped.
			default:
				upd = false;
			}
			if(upd) {
				txtElem.setCursor(cursor);
				parent.getSelectHandler().updateSelectRect();
			}
		} else {
			// Remove or move selected elements
			switch(keyCode) {
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_DELETE:
				parent.getSelectHandler().removeSelectedElements();
				break;
			case KeyEvent.VK_LEFT:
				moveX--;
				break;
			case KeyEvent.VK_RIGHT:
				moveX++;
				break;
			case KeyEvent.VK_UP:
				moveY--;
				break;
			case KeyEvent.VK_DOWN:
				moveY++;
				break;
			}
		}
		
		// Only reached with no active element. Alt wins over Ctrl: Alt+Left moves by -25,
		// Ctrl+Left by -10, Shift+Left by -1, a plain arrow by 5.
		if(moveX != 0 || moveY != 0) {
			if(e.isAltDown()) {
				moveX *= 25;
				moveY *= 25;
			} else if(e.isControlDown()) {
				moveX *= 10;
				moveY *= 10;
			} else if(!e.isShiftDown()) {
				moveX *= 5;
				moveY *= 5;
			}
			
			parent.getSelectHandler().moveSelectedElements(moveX, moveY);
		}
	}

	@Override
	public void keyReleased(KeyEvent arg0) {}

	@Override
	public void keyTyped(KeyEvent e) {
		if(txtElem == null) return;
		
		String txt = txtElem.getText();
		boolean upd = false;
		char c = e.getKeyChar();
		// AWT delivers Backspace as 0x08 and Delete as 0x7f. With "ab" and cursor 1, typing 'x'
		// gives "axb" and cursor 2.
		if(c >= 0x1f && c != 0x7f) {
			txt = txt.substring(0, cursor) + c + txt.substring(cursor, txt.length());
			cursor++;
			upd = true;
		} else {
			if(c == 0x08 && cursor > 0) {
				if(txt.length() == 1) {
					txt = "";
					cursor = 0;
				} else {
					// Removes the character before the cursor: "abc" with cursor 2 becomes "ac",
					// cursor 1.
					txt = txt.substring(0, cursor-1) + txt.substring(cursor, txt.length());
					cursor--;
				}
				upd = true;
			}
			if(c == 0x7f && cursor < txt.length()) {
				// Removes the character at the cursor; the cursor stays.
				txt = txt.substring(0, cursor) + txt.substring(cursor+1, txt.length());
				upd = true;
			}
		}
		if(upd) {
			txtElem.setText(txt);
			txtElem.setCursor(cursor);
			txtElem.onChange();
			parent.repaint();
			parent.getSelectHandler().updateSelectRect();
		}
	}

}
