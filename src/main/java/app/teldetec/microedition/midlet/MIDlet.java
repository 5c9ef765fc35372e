/*
 * Entry class that publishes the single instance, its display and the timer form through static
 * fields for other classes to use; `clears` empties them again.
 */
package app.teldetec.microedition.midlet;

import app.Static;
import app.teldetec.microedition.lcdui.TimerForm;

import lib.Display;

public class MIDlet extends lib.MIDlet
{
   public static lib.MIDlet Midlet;
   public static Display display;
   public static TimerForm timerForm;
   static{Static.regClass(0);cinitclone();}
   protected void startApp(){}
   protected void pauseApp(){}
   protected void destroyApp(boolean unconditional){}
   public MIDlet()
   {
	Midlet = this;
        // The display is set before the form is built, because the form's constructor uses it.
        display = Display.getDisplay(this);
	timerForm = new TimerForm();
    }
  public static void cinitclone()
  {
  }
  public static void clears()
  {
                Midlet=null;
                display=null;
                timerForm=null;
  }
}
