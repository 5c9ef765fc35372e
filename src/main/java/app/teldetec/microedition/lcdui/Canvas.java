package app.teldetec.microedition.lcdui;

import app.teldetec.microedition.midlet.MIDlet;

import javax.microedition.lcdui.Graphics;

public class Canvas extends lib.Canvas
{
	// the '*' key opens the timer form, every other key goes to KeyPressed
	protected void leyPressed(int key)
	{
		if(key==KEY_STAR)
		{
			MIDlet.timerForm.renew();
			MIDlet.display.setCurrent(MIDlet.timerForm);
		}
		else
		    KeyPressed(key);
	}
	
	/**
	 * Empty hook that subclasses override; it receives every key except '*'.
	 */
	protected void KeyPressed(int key)
	{
	}
	protected void PAINT(Graphics graphics)
	{
	}
}
