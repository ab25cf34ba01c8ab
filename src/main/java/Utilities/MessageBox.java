/*
 * Shows a text in an Alert with an OK command and routes the answer back to the caller. Each show
 * call replaces the stored parent, listener and parameter, so only the latest box's values are
 * passed on to confirmEvent.
 */
package Utilities;

import Interfaces.IConfirm;
import Main.CityGuideMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows a text with an OK command and passes the confirmation to an IConfirm listener.
 */
public class MessageBox implements CommandListener
{
	private CityGuideMIDlet	myMidlet;
	private Displayable		parent;
	private IConfirm		listener;
	private int				param;
	private Command			okCommand	= new Command("OK", Command.OK, 1);

	public MessageBox(CityGuideMIDlet midlet)
	{
		myMidlet = midlet;
	}

	public void show(Displayable parent, IConfirm listener, String text, int param, AlertType type, int timeout)
	{
		this.parent = parent;
		this.listener = listener;
		this.param = param;
		Alert alert = new Alert(null, text, null, type);
		// A timeout of 0 means the box stays until the user confirms.
		alert.setTimeout((timeout == 0) ? Alert.FOREVER : timeout);
		alert.addCommand(okCommand);
		alert.setCommandListener(this);
		myMidlet.SwitchDisplayable(null, alert);
	}

	public void commandAction(Command command, Displayable disp)
	{
		// Any command on the alert confirms, and the flag is always true.
		listener.confirmEvent(parent, true, param);
	}
}
