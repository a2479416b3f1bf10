/*
 * Asks for a password in a non-modal dialog while the calling thread polls a shared flag every 200
 * ms. OK, Enter in the field, Cancel and closing the window all set the static finished flag. Only
 * OK and Enter also set confirmed, so inputPassword returns the typed text or null. Because
 * finished is static, only one dialog at a time can be waited on. inputPassword must run off the
 * event dispatch thread, or the button and key events that end the loop could not be delivered.
 */
package com.galberio.swing;

import com.galberio.awt.Framer;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements WindowListener {
	final JPasswordField pw;

	/**
	 * Static and volatile so that a write on the event thread is seen by the polling thread; each
	 * inputPassword resets it before building its dialog.
	 */
	static volatile boolean finished=false;
	/**
	 * Set by OK and Enter only, so Cancel and closing the window answer null.
	 */
	boolean confirmed=false;
	public PasswordDialog(Frame f) {
		super (f,false);
		addWindowListener(this);
		getContentPane().setLayout(null);
		Framer.center (this,245,140);

		JLabel l=new JLabel (ResourceBundle.getBundle("i18n/ups").getString("Password"));
		l.setBounds (10,20,60,20);
		getContentPane().add(l);

		pw=new JPasswordField ();
		pw.setBounds (70,20,150,20);
		getContentPane().add(pw);
		// listener alla APPLY
		pw.addKeyListener (new KeyListener() {
				public void keyReleased(KeyEvent e) {
				}
				public void keyTyped(KeyEvent e) {
					// keyTyped reports Enter as the char value of VK_ENTER, so this comparison
					// catches Enter typed in the field.
					if (e.getKeyChar()==KeyEvent.VK_ENTER)
						submit();
				}
				public void keyPressed(KeyEvent e) {
				}
			});

		JButton b;
		getContentPane().add(b=new JButton(ResourceBundle.getBundle("i18n/ups").getString("OK")));
		b.setBounds (10,80,80,20);
		b.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed (ActionEvent e) {
					submit();
				}
			});
		getContentPane().add(b=new JButton(ResourceBundle.getBundle("i18n/ups").getString("Cancel")));
		b.setBounds (140,80,80,20);
		b.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed (ActionEvent e) {
					// Cancel ends the wait like OK, and inputPassword returns null.
					finished=true;
				}
			});
		setVisible(true);
	}

	public PasswordDialog(Frame f,String s) {
		// Owned by a newly created Frame rather than f; the label shows the caller's text s, and
		// the buttons use fixed English labels.
		super (new Frame(),false);
		addWindowListener(this);
		getContentPane().setLayout(null);
		Framer.center (this,245,140);

		JLabel l=new JLabel (s);
		l.setBounds (10,20,160,20);
		getContentPane().add(l);

		pw=new JPasswordField ();
		pw.setBounds (170,20,50,20);
		getContentPane().add(pw);
		// listener alla APPLY
		pw.addKeyListener (new KeyListener() {
				public void keyReleased(KeyEvent e) {
				}
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar()==KeyEvent.VK_ENTER)
						submit();
				}
				public void keyPressed(KeyEvent e) {
				}
			});

		JButton b;
		getContentPane().add(b=new JButton("OK"));
		b.setBounds (10,80,80,20);
		b.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed (ActionEvent e) {
					submit();
				}
			});
		getContentPane().add(b=new JButton("Cancel"));
		b.setBounds (140,80,80,20);
		b.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed (ActionEvent e) {
					finished=true;
				}
			});
		setVisible(true);
	}

	public static String inputPassword (Frame f) {
		// Reset before the dialog exists so a flag left by an earlier dialog cannot end this wait
		// at once.
		finished=false;
		PasswordDialog dialog=new PasswordDialog(f);
		while (!finished) {
			try {
				Thread.sleep (200);
			} catch (InterruptedException ie) {
				// ignoro tutti gli InterruptedException
			}
		}
		dialog.dispose ();
		return dialog.confirmed ? dialog.pw.getText() : null;
	}

	public static String inputPassword (Container f,String ml) {
		finished=false;
		// The second constructor does not use its Frame argument, so null is passed; f is not used
		// here.
		PasswordDialog dialog=new PasswordDialog(null,ml);
		while (!finished) {
			try {
				Thread.sleep (200);
			} catch (InterruptedException ie) {
				// ignoro tutti gli InterruptedException
			}
		}
		dialog.dispose ();
		return dialog.confirmed ? dialog.pw.getText() : null;
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowClosing(WindowEvent e) {
		finished=true;
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	/**
	 * confirmed is written before the volatile finished, so once the polling thread sees finished
	 * it also sees confirmed.
	 */
	void submit() {
		confirmed=true;
		finished=true;
	}
}
