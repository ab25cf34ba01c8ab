/*
 * Receives a confirmed message box's parent screen, flag and parameter.
 */
package Interfaces;

import javax.microedition.lcdui.Displayable;

public interface IConfirm
{
	void confirmEvent(Displayable parent, boolean isNotEdit, int param);
}
